/*
 * Asks the server whether the hotel uses PMS and, if it does not, hides the room service and
 * related facility views on the fragment. The request runs on IO under a timeout and writes its
 * result into the caller's shared Ref, and the view changes then run on Main.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service

import android.content.ContentValues.TAG
import android.util.Log
import android.view.View
import com.garlevio.bojafarmstayhotel.model.ResponseChecking
import com.garlevio.bojafarmstayhotel.util.Constants
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import retrofit2.Response

@Suppress("NAME_SHADOWING")
fun checkPMS(
    fragment: ServiceTripsFragment,
    response: Ref.ObjectRef<Response<*>?>,
) {
    // This scope is created here rather than taken from the fragment, so the coroutine is not
    // cancelled with the fragment's view.
    CoroutineScope(Dispatchers.IO).launch {
        withContext(Dispatchers.Main) {
        }

        // A timeout or a caught exception leaves response.element as it was before the call.
        withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
            try {
                response.element = fragment.api.checkPMS(1)
            } catch (exception: java.lang.Exception) {
                Log.d(TAG, "catch checkPMS: ${exception.message}")
            }
        }

        withContext(Dispatchers.Main) {
            val statusCode = (response.element?.body() as ResponseChecking?)?.status?.statusCode.toString()
            Log.e("TAG", "Status Code : $statusCode")

            if (statusCode == "000") {

                // Without PMS the room service rows are hidden
                if (!(response.element?.body() as ResponseChecking?)?.status?.statusDesc.toString().equals("Using PMS")) {

                    // Inside the "000" branch the body is non-null, and a null statusDesc becomes
                    // "null", so it also hides these rows.
                    fragment.llRowServices.visibility = View.GONE
                    fragment.llRow2Services.visibility = View.GONE

                    fragment.llRow2Facilities.visibility = View.GONE
                    fragment.rlHeader2.visibility = View.GONE
                    // INVISIBLE keeps the layout space of these four tiles, unlike GONE above.
                    fragment.rlBedding.visibility = View.INVISIBLE
                    fragment.rlBath.visibility = View.INVISIBLE
                    fragment.rlTowel.visibility = View.INVISIBLE
                    fragment.rlHouseKeeping.visibility = View.INVISIBLE
                    fragment.titleRoomServices.visibility = View.GONE
                    fragment.btnMyRequest.visibility = View.GONE
                }

                Log.e(
                    "TAG",
                    "checkPMS - Status Desc : " + (response.element?.body() as ResponseChecking?)?.status?.statusDesc.toString()
                )
            }
        }
    }
}
