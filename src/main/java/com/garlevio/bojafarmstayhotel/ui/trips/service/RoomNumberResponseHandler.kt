/*
 * Passes the payload to onGetRoomNumber when the status code is "000", otherwise shows an error
 * dialog.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service

import android.util.Log
import com.garlevio.bojafarmstayhotel.model.room.getRoomNumberResponse
import kotlin.jvm.internal.Ref
import retrofit2.Response

fun ServiceTripsActivity.handleRoomNumberResponse(
    response: Ref.ObjectRef<Response<getRoomNumberResponse>?>
) {
    // A missing response, body or status becomes the string "null", which takes the error branch.
    val status = response.element?.body()?.status?.statusCode.toString()
    Log.e("TAG", "Status Code : $status")

    if (status == "000") {
        val guest = response.element?.body()?.payload
        // A null payload with success status does nothing.
        guest?.let(this::onGetRoomNumber)
    } else {
        dialogError("Failed to get room number. Please try again")
    }
}
