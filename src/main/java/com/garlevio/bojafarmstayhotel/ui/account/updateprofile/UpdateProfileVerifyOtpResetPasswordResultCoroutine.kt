/*
 * Turns a reset-password response into dialogs. Status code "000" opens the reset dialog and then
 * shows the success text. Any other result shows the returned description.
 */
package com.garlevio.bojafarmstayhotel.ui.account.updateprofile

import com.garlevio.bojafarmstayhotel.model.ResetPasswordResponse
import retrofit2.Response

internal fun UpdateProfilePresenter.verifyOTPResetPasswordResultCoroutine(response: Response<ResetPasswordResponse>?) {
    if(response?.body()?.status?.statusCode.toString() == "000") {
        mView?.openDialogResetPassword()
        mView?.dialogSukses(response?.body()?.status?.statusDesc.toString())
    } else {
        mView?.dialogError(response?.body()?.status?.statusDesc.toString())
    }
}
