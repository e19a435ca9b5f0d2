/*
 * Decides whether the update-password panel is visible from the login response, comparing both the
 * status code and the requiredPassword flag as strings.
 */
package com.garlevio.bojafarmstayhotel.book

import android.util.Log
import android.view.View
import com.garlevio.bojafarmstayhotel.model.login.UsernameResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

@Suppress("CanBeVal")
internal suspend fun BookFragment.handleStatusPasswordResponse(response: Ref.ObjectRef<Response<*>>) {

    val statusCode =
            (response.element?.body() as UsernameResponse?)?.status?.statusCode.toString()
    // Becomes "null" when the payload or flag is missing, so the panel is hidden on a successful
    // status.
    val requiredPassword =
            (response.element?.body() as UsernameResponse?)?.payload?.requiredPassword.toString()
    Log.e("TAG", "Status Code : $statusCode")

    // Example: "000" with requiredPassword false shows rlUpdatePassword, "000" with true hides it,
    // and any other status, including "null", shows it.
    if (statusCode == "000") {
        withContext(Dispatchers.Main) {
            if (requiredPassword == "false") {
                rlUpdatePassword.visibility = View.VISIBLE
            } else {
                rlUpdatePassword.visibility = View.GONE
            }
        }
    } else {
        withContext(Dispatchers.Main) {
            rlUpdatePassword.visibility = View.VISIBLE
        }
    }
}
