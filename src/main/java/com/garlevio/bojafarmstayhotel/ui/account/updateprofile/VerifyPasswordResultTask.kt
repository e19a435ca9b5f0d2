/*
 * Turns a stored password-check response into either the change-email step with a success dialog
 * or a failure dialog, then hides progress.
 */
package com.garlevio.bojafarmstayhotel.ui.account.updateprofile

import android.util.Log
import com.garlevio.bojafarmstayhotel.model.updateprofile.VerifyPasswordResponse
import kotlin.jvm.internal.Ref
import retrofit2.Response

internal suspend fun UpdateProfilePresenter.handleVerifyPasswordResponse(
    response: Ref.ObjectRef<Response<VerifyPasswordResponse>?>
) {
    // A null response, body or status gives the text "null", which fails the check below.
    val statusCode = response.element?.body()?.status?.statusCode.toString()
    Log.e("TAG", "Status Code : $statusCode")
    if (statusCode == "000") {
        mView?.showChangeEmail()
        mView?.dialogSukses(response.element?.body()?.status?.statusDesc.toString())
    } else {
        mView?.dialogError("Failed to verify password")
    }
    mView?.hideProgress()
}
