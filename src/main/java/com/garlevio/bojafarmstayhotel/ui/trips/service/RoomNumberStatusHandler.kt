/*
 * Routes the room-number response for ServiceTripsFragment. Status "000" hands the payload to
 * onGetRoomNumber on the main thread, and any other status, including a missing response or body,
 * shows an error dialog.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service

import android.util.Log
import com.garlevio.bojafarmstayhotel.model.room.getRoomNumberResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

internal suspend fun ServiceTripsFragment.handleRoomNumberStatus(
    response: Ref.ObjectRef<Response<getRoomNumberResponse>?>
) {
    val statusCode = response.element?.body()?.status?.statusCode?.toString()
    Log.e("TAG", "Status Code : $statusCode")
    if (statusCode == "000") {
        withContext(Dispatchers.Main) {
            // When the status is "000" but the payload is null, nothing happens and no error is
            // shown.
            response.element?.body()?.payload?.let {
                onGetRoomNumber(it)
            }
        }
    } else {
        withContext(Dispatchers.Main) {
            dialogError("Failed to get room number. Please try again")
        }
    }
}
