/*
 * Reads the point-member response stored in the fetch and, on the main thread, either copies the
 * points into the activity or shows an error dialog.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.active.ongoing

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PoinMemberUpdate(private val fetch: PoinMemberFetch) {
    suspend fun run() {
        val responseData = fetch.response.element?.body()
        val code = responseData?.status?.statusCode
        Log.e("TAG", "Status Code : $code")
        // A null code becomes "null" here, so a missing body or status takes the error branch.
        if(code.toString() == "000") withContext(Dispatchers.Main) {
            // With a "000" status but no poinMember, pointMember stays as it was.
            responseData?.payload?.poinMember?.let {
                fetch.activity.pointMember = fetch.response.element?.body()?.payload?.poinMember!!
            }
        }else withContext(Dispatchers.Main) { fetch.activity.dialogError("Failed to get point member. Please try again")
        }
    }
}
