/*
 * Updates ServiceTripsFragment's request count from the my-request response, based on its status
 * code as a string. "000" shows the count, and "001" runs a cleanup task. Any other code hides the
 * count and shows an error dialog.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service

import android.util.Log
import android.view.View
import com.garlevio.bojafarmstayhotel.model.myrequest.MyRequestResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

internal suspend fun ServiceTripsFragment.handleMyRequestStatus(
    response: Ref.ObjectRef<Response<MyRequestResponse>?>
) {
    // The safe-call chain gives null when the response, body, status or code is missing. A null
    // code matches neither known value, so it falls to the error branch.
    val statusCode = response.element?.body()?.status?.statusCode?.toString()
    Log.e("TAG", "Status Code : $statusCode")
    if (statusCode == "000") {
        withContext(Dispatchers.Main) {
            Log.e("TAG", "SIZEEE 0: ${response.element?.body()?.payload?.size}")
            // A missing payload also counts as non-empty here
            if (response.element?.body()?.payload?.size != 0) {
                txtTotalRequest.visibility = View.VISIBLE
                Log.e("TAG", "SIZEEE 1: ${response.element?.body()?.payload?.size}")
                // Only the first payload item's jumlahMyRequest is shown. An empty list never
                // reaches this line, but a null payload assigns null as the text.
                txtTotalRequest.text = response.element?.body()?.payload?.get(0)?.jumlahMyRequest
                Log.e("TAG", "SIZEEE 2: ${response.element?.body()?.payload?.size}")
            }
        }
    } else if (statusCode == "001") {
        withContext(Dispatchers.Main) {
            GetMyRequestCleanupTask()()
        }
    } else {
        withContext(Dispatchers.Main) {
            txtTotalRequest.visibility = View.INVISIBLE
            dialogError("Failed to get my request. Please try again")
        }
    }
}
