package com.garlevio.bojafarmstayhotel.ui.trips.active.ongoing

import android.util.Log
import com.bumptech.glide.Glide
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.model.service.DetailUpComingResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Runs off the main thread and switches to Dispatchers.Main only to touch views; a null response
 * or body yields the string "null", which takes the error-dialog branch.
 */
suspend fun DetailOnGoingActivity.updateDetailUpComing(response: Response<DetailUpComingResponse>?) {
    val statusCode = response?.body()?.status?.statusCode.toString()
    Log.e("TAG", "Status Code : $statusCode")
    // The status code is compared as text, so only the exact string "000" counts as success.
    if (statusCode == "000") {
        withContext(Dispatchers.Main) {
            // Room & Bed: the room text holds "<room name> - <bed category>"
            if (response?.body()?.payload?.upComing?.room != null) {
                val lenRoom = response.body()?.payload?.upComing?.room.toString().length
                val strRoom = response.body()?.payload?.upComing?.room.toString()
                // Only the first "-" matters. With "Deluxe - Twin", the index is 7, so the bed
                // category is "Twin" (from 9) and the room name is "Deluxe" (up to 6); this relies
                // on one space on each side of the dash. Without a dash the whole text is the room
                // name and the bed category is empty.
                val dashIndexes = strRoom.indexesOf("-", ignoreCase = true)
                val dashIndex = dashIndexes.firstOrNull() ?: (lenRoom + 1)

                txtCategoriBed.text =
                    response.body()?.payload?.upComing?.room.toString().substring(minOf(dashIndex + 2, lenRoom), lenRoom)
                txtRoomName.text =
                    response.body()?.payload?.upComing?.room.toString().substring(0, dashIndex - 1)
            }

            // Id Room
            if (response?.body()?.payload?.upComing?.id != null) {
                idRoom = response.body()?.payload?.upComing?.id.toString()
            }

            // Guest
            if (response?.body()?.payload?.guest != null) {
                txtGuestSum.text = response.body()?.payload?.guest
            }

            // Price
            if (response?.body()?.payload?.total != null) {
                val price = setCurrencyFormat(response.body()?.payload?.total.toString())
                // The last two characters of the formatted total are cut and "-" is appended, so
                // the text reads like "Rp. 1.500.000,-" when the formatted value ends in two
                // trailing characters.
                txtTotalPriceRoom.text = "Rp. " + price?.substring(0, price.length - 2) + "-"
            }

            // Complete Name
            if (response?.body()?.payload?.upComing?.guestInformation?.name != null) {
                txtFullname.text = response.body()?.payload?.upComing?.guestInformation?.name
            }

            // Phone Number
            if (response?.body()?.payload?.upComing?.guestInformation?.noTelp != null) {
                txtPhoneNumber.text = response.body()?.payload?.upComing?.guestInformation?.noTelp
            }

            // Email
            if (response?.body()?.payload?.upComing?.guestInformation?.email != null) {
                txtEmail.text = response.body()?.payload?.upComing?.guestInformation?.email
            }

            // Address
            if (response?.body()?.payload?.upComing?.guestInformation?.address != null) {
                txtAddress.text = response.body()?.payload?.upComing?.guestInformation?.address
            }

            // Period
            if (response?.body()?.payload?.upComing?.period != null) {
                txtPeriod.text = response.body()?.payload?.upComing?.period
            }

            // Confirmation Number
            if (response?.body()?.payload?.upComing?.reservationCode != null) {
                txtConfirmationNumber.text = "Confirmation Number : " +
                        response.body()?.payload?.upComing?.reservationCode.toString()
            }

            // Image
            if (response?.body()?.payload?.upComing?.img != null) {
                // applicationContext ties the image load to the app rather than this activity's
                // lifecycle.
                Glide.with(applicationContext)
                    .load(response.body()?.payload?.upComing?.img)
                    .fitCenter()
                    .into(rlBackgroundRoomImage)
            } else {
                // Fall back to the default room photo
                rlBackgroundRoomImage.setImageResource(R.mipmap.example_room)
            }

            // Sumary of The Charges
            if (response?.body()?.payload?.summaryOfCharges != null) {
                // The value is read again into a local so the smart cast to non-null holds before
                // it is passed on.
                val dataSummary = response.body()?.payload?.summaryOfCharges
                if (dataSummary != null) {
                    onGetDataSummary(dataSummary)
                }
            }

            // Your Hotel Preference
            if (response?.body()?.payload?.include != null) {
                val dataInclude = response.body()?.payload?.include
                if (dataInclude != null) {
                    onGetDataPreference(dataInclude)
                }
            }
        }
    } else {
        withContext(Dispatchers.Main) {
            dialogError("Failed to get detail upcoming. Please try again")
        }
    }
}
