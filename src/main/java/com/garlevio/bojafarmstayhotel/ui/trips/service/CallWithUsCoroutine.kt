/*
 * Requests call-with-us data under a time limit into the caller's shared response holder, then, on
 * the main thread, picks by status code between storing payload.noTelp in the fragment's
 * numberCall and showing an error dialog.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service

import android.util.Log
import com.garlevio.bojafarmstayhotel.model.room.RoomResponse
import com.garlevio.bojafarmstayhotel.util.Constants
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody
import retrofit2.Response

internal class CallWithUsCoroutine(
    private val fragment: ServiceTripsFragment,
    private val response: Ref.ObjectRef<Response<RoomResponse>?>,
    private val accessToken: String,
    private val requestBody: RequestBody,
) {
    suspend operator fun invoke() {
        // A timeout leaves response.element holding the value it had before.
        withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
            try {
                this@CallWithUsCoroutine.response.element =
                    fragment.api.getCallWithUs(accessToken, requestBody)
            } catch (e: Exception) {
                // Failures are only logged, and the status check below still runs.
                Log.d("ContentValues", "catch get call with us: ${e.message}")
            }
        }

        // get extra information
        withContext(Dispatchers.Main) {
            val roomResponse = response.element?.body()
            val statusCode =  roomResponse?.status?.statusCode
            Log.e("TAG", "Status Code : " + statusCode.toString())
            // A null reply or a null status becomes the string "null" and takes the error branch.
            if (statusCode.toString() == "000") {
                withContext(Dispatchers.Main) {
                    // A success without noTelp keeps the old numberCall and shows no dialog.
                    response.element?.body()?.payload?.noTelp?.let { it ->
                        fragment.numberCall = it
                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    fragment.dialogError("Failed to get call with us. Please try again")
                }
            }
        }
    }
}
