/*
 * Fills the ongoing-stay detail screen from a Retrofit response held in a Ref.ObjectRef. It walks
 * the body, its payload and the onGoing entry, and treats status code "000" as success. On success
 * it switches to the main dispatcher, writes each non-null value into the activity's views and
 * fields, and passes the charge summary and the include list to activity callbacks. Any other code
 * shows an error dialog on the main thread instead. It must be called from a coroutine.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.active.ongoing

import android.util.Log
import android.view.View
import com.bumptech.glide.Glide
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.model.service.DetailOnGoingResponse
import com.garlevio.bojafarmstayhotel.model.service.OnGoingResponse
import com.garlevio.bojafarmstayhotel.model.service.PayloadDetailOnGoingResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import retrofit2.Response

suspend fun handleDetailOnGoingResponse(
    activity: DetailOnGoingActivity,
    response: Ref.ObjectRef<Response<DetailOnGoingResponse>?>
) {
    val detailResponse: DetailOnGoingResponse? = response.element?.body()
    val payload: PayloadDetailOnGoingResponse? = detailResponse?.payload
    val onGoing: OnGoingResponse? = payload?.onGoing
    // Kotlin's toString on a null value gives "null", so a missing response, body, status or code
    // all fall to the error branch.
    val code = detailResponse?.status?.statusCode.toString()
    Log.e("TAG", "Status Code : " + code)
    if (code == "000") {
        // View writes must happen on the main thread, whatever dispatcher the caller runs on.
        withContext(Dispatchers.Main) {
            val room = onGoing?.room
            if (room != null) {
                // room is split around its first "-": room name before it, bed category after it
                val length: Int = room.length
                // This assumes the room text holds " - " with a space on each side. For "Deluxe -
                // Twin" (length 13, dash at 7), the category is substring(9, 13) = "Twin" and the
                // name is substring(0, 6) = "Deluxe". Without a dash the whole text is the room
                // name and the bed category is empty.
                val dashIndex = with(activity) { room.indexesOf("-", true) }.firstOrNull() ?: (length + 1)
                activity.txtCategoriBed.text = room.substring(minOf(dashIndex + 2, length), length)
                activity.txtRoomName.text = room.substring(0, length - (length - dashIndex + 1))
            }
            val id = onGoing?.id
            if (id != null) {
                // The id is kept as text in idRoom for later use by the activity.
                activity.idRoom = id.toString()
            }
            val guest = payload?.guest
            // Each value below replaces its view's text only when it is present; a null leaves
            // whatever the view already showed.
            if (guest != null) {
                activity.txtGuestSum.text = guest
            }
            val total = payload?.total
            if (total != null) {
                // Two characters are cut from the end of the formatted text and "-" is added: if
                // setCurrencyFormat returned "150.000,00", the view would show "Rp. 150.000,-".
                val currency = activity.setCurrencyFormat(total.toString())
                activity.txtTotalPriceRoom.text = "Rp. " + currency?.substring(0, currency.length - 2) + "-"
            }
            val guestInformation = onGoing?.guestInformation
            val name = guestInformation?.name
            if (name != null) {
                activity.txtFullname.text = name
            }
            val noTelp = guestInformation?.noTelp
            if (noTelp != null) {
                activity.txtPhoneNumber.text = noTelp
            }
            val email = guestInformation?.email
            if (email != null) {
                activity.txtEmail.text = email
            }
            val address = guestInformation?.address
            if (address != null) {
                activity.txtAddress.text = address
            }
            val period = onGoing?.period
            if (period != null) {
                activity.txtPeriod.text = period
            }
            val registrationNumber = onGoing?.registrationNumber
            if (registrationNumber != null) {
                activity.txtConfirmationNumber.text = "Confirmation Number : " + registrationNumber
            }
            val img = onGoing?.img
            if (img != null) {
                // A present img is loaded with Glide through the application context; without one,
                // the bundled example_room mipmap is shown.
                Glide.with(activity.applicationContext).load(img).fitCenter().into(activity.rlBackgroundRoomImage)
            } else {
                activity.rlBackgroundRoomImage.setImageResource(R.mipmap.example_room)
            }
            val breakfast = onGoing?.breakfast
            // Breakfast is compared as the string "true", so null or any other value hides the
            // breakfast section.
            if (breakfast == "true") {
                activity.llBreakfast.visibility = View.VISIBLE
                val voucherBreakfast = onGoing?.voucherBreakfast
                // These values are stored through toString, so a missing voucher, pax or used
                // count is saved as the text "null".
                activity.voucherBreakfast = voucherBreakfast.toString()

                val pax = onGoing?.pax
                activity.pax = pax.toString()

                val usedBreakfast = onGoing?.usedBreakfast
                activity.usedBreakfast = usedBreakfast.toString()
            } else {
                activity.llBreakfast.visibility = View.GONE
            }
            val summaryOfCharges = payload?.summaryOfCharges
            if (summaryOfCharges != null) {
                // The activity callbacks run only when the payload carries these lists.
                activity.onGetDataSummary(summaryOfCharges)
            }
            val include = payload?.include
            if (include != null) {
                activity.onGetDataPreference(include)
            }
        }
    } else {
        withContext(Dispatchers.Main) {
            // Reached for every code other than "000", including when there was no response at
            // all.
            activity.dialogError("Failed to get detail ongoing. Please try again")
        }
    }
}
