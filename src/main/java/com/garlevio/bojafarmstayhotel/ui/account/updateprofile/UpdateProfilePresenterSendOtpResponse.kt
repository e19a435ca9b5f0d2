/*
 * Turns an OTP send reply into view feedback, then hides the progress indicator, switching no
 * threads itself.
 */
package com.garlevio.bojafarmstayhotel.ui.account.updateprofile

import android.util.Log
import com.garlevio.bojafarmstayhotel.model.updateprofile.VerifyPasswordResponse
import kotlin.jvm.internal.Ref
import retrofit2.Response

internal fun UpdateProfilePresenter.handleOtpResponse(response: Ref.ObjectRef<Response<VerifyPasswordResponse>?>) {
    val verify = response.element
    val statusCode = verify?.body()?.status?.statusCode

    Log.e("Send Email", "Status Code : $statusCode")
    // Status "000" opens OTP entry, "001" shows the server's own message, and any other or missing
    // code shows a generic failure.
    when (statusCode) {
        "000" -> {
            mView?.showVerifyOTP()
            mView?.dialogSukses(verify?.body()?.status?.statusDesc.toString())
        }
        "001" -> {
            mView?.dialogError(verify?.body()?.status?.statusDesc.toString())
        }
        else -> mView?.dialogError("Failed to update phone number")
    }
    mView?.hideProgress()
}
