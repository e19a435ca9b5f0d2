/*
 * Reads the point-member response from the shared holder and either stores the point value on the
 * fragment or shows an error dialog.
 */
package com.garlevio.bojafarmstayhotel.book

import android.util.Log
import com.garlevio.bojafarmstayhotel.model.room.RoomResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

@Suppress("CanBeVal")
internal suspend fun BookFragment.handlePoinMemberResponse(response: Ref.ObjectRef<Response<*>>) {
    // A null response, body or status makes toString() yield "null", so those cases also reach the
    // error dialog.
    val statusCode =
        (response.element?.body() as RoomResponse?)?.status?.statusCode.toString()
    Log.e("TAG", "Status Code : $statusCode")

    if (statusCode == "000") {
        withContext(Dispatchers.Main) {
            val poinMember = (response.element?.body() as RoomResponse?)?.payload?.poinMember
            // A successful status without a point-member payload keeps the fragment's previous
            // pointMember value.
            if (poinMember != null) {
                pointMember = poinMember
            }
        }
    } else {
        withContext(Dispatchers.Main) {
            dialogError("Failed to get point member. Please try again")
        }
    }
}
