package com.garlevio.bojafarmstayhotel.ui.trips.service

import android.content.ContentValues.TAG
import android.util.Log
import com.garlevio.bojafarmstayhotel.model.room.RoomResponse
import com.garlevio.bojafarmstayhotel.util.Constants
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody
import retrofit2.Response

/**
 * After 50 seconds, or on a network failure, the call is abandoned and response.element keeps its
 * previous value.
 * handleCallWithUs (CallWithUs.kt) still runs on the main thread; a null response shows its error
 * dialog.
 */
suspend fun ServiceTripsActivity.getCallWithUs(response: Ref.ObjectRef<Response<RoomResponse>?>, accessToken: String, requestBody: RequestBody){
    withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
        try {
            response.element = api.getCallWithUs(
                accessToken,requestBody
            )
        } catch (e: Exception) {
            Log.d(TAG, "catch get call with us: ${e.message}")
        }
    }

    withContext(Dispatchers.Main){
        handleCallWithUs(response.element)
    }
}
