/*
 * Asks the server for the guest's active trips and records whether a booking is ongoing, setting
 * the fragment's haveRoom flag and the wifi tile background. The request runs on IO under a
 * timeout and stores its result in the caller's shared Ref, so the caller can read it afterwards.
 * Back on Main it reads the status and the booking list, and it changes the views only when the
 * status code is "000".
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service

import android.content.ContentValues.TAG
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.model.room.RoomResponse
import com.garlevio.bojafarmstayhotel.util.Constants
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody
import retrofit2.Response

@Suppress("NAME_SHADOWING")
fun checkOnGoing(
    fragment: ServiceTripsFragment,
    response: Ref.ObjectRef<Response<*>?>,
    accessToken: String,
    requestBody: RequestBody,
) {
    // The work runs on the IO dispatcher, and only the view updates switch to Main. It is tied to
    // the fragment's view, so it stops when the view is destroyed and the context is gone.
    fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
        // This Main block is empty, so it only switches threads before the request starts.
        withContext(Dispatchers.Main) {
        }

        // On a timeout the block yields null and response.element keeps whatever it held before,
        // which the Main step below then reads.
        withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
            try {
                response.element = fragment.api.ActiveTrips(accessToken, requestBody)
            } catch (exception: java.lang.Exception) {
                Log.d(TAG, "catch loadActiveTrips: ${exception.message}")
            }
        }

        withContext(Dispatchers.Main) {
            // A missing response, body or status makes the chain null, and null.toString() gives
            // "null", which fails the check below, so nothing changes.
            val statusCode = (response.element?.body() as RoomResponse?)?.status?.statusCode.toString()
            Log.e("TAG", "Status Code : $statusCode")

            if (statusCode == "000") {

                withContext(Dispatchers.Main) {
                    // No ongoing booking: show the plain wifi background
                    if ((response.element?.body() as RoomResponse?)?.payload?.bookingOngoing?.listBookingOngoing?.size == 0) {
                        fragment.haveRoom = false
                        fragment.rlWifi.setBackgroundDrawable(
                            ContextCompat.getDrawable(fragment.context!!, R.drawable.bg_wifi)
                        )
                    } else {
                        // This branch also runs when the payload or booking list is null, since
                        // null == 0 is false, so haveRoom becomes true then too.
                        fragment.haveRoom = true
                        fragment.rlWifi.background =
                            ContextCompat.getDrawable(
                                fragment.context!!,
                                R.drawable.button_number
                            )
                    }
                }
            }
        }
    }
}
