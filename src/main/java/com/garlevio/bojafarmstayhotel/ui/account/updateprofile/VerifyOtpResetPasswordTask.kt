package com.garlevio.bojafarmstayhotel.ui.account.updateprofile

import android.util.Log
import com.garlevio.bojafarmstayhotel.model.login.ValidateOTPVerifyMobileReponse
import com.garlevio.bojafarmstayhotel.util.Constants
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody
import retrofit2.Response

/**
 * Shows progress on Main, runs the request for at most 100 seconds, then handles the result on
 * Main only if a response arrived.
 */
internal suspend fun UpdateProfilePresenter.executeVerifyOtpResetPasswordTask(
    response: Ref.ObjectRef<Response<*>?>,
    requestBody: RequestBody,
    haveResponse: Ref.BooleanRef
) {
    withContext(Dispatchers.Main) {
        prepareVerifyOtpResetPassword()
    }
    // Gives up on the request after 100 seconds; a timeout drops the response, and the finish
    // step reports it like a failed call.
    withTimeoutOrNull(Constants.REQUEST_TIMEOUT_EMAIL) {
        requestVerifyOtpResetPassword(response, requestBody, haveResponse)
    } ?: run { response.element = null; haveResponse.element = true }
    // haveResponse is true after the call returned or timed out. A thrown call clears it, and its
    // catch has already shown an error.
    if (haveResponse.element) {
        withContext(Dispatchers.Main) {
            finishVerifyOtpResetPassword(response)
        }
    }
}

private suspend fun UpdateProfilePresenter.requestVerifyOtpResetPassword(
    response: Ref.ObjectRef<Response<*>?>,
    requestBody: RequestBody,
    haveResponse: Ref.BooleanRef
) {
    try {
        response.element = api.postFPverifyOTP(requestBody)
        // Set after the assignment, so a true flag always means response holds the call's result.
        haveResponse.element = true
    } catch (e: Exception) {
        // The view is touched here, so the error path switches to Main itself.
        withContext(Dispatchers.Main) {
            mView?.dialogError("Can't connect to the server. Please try again")
            haveResponse.element = false
            Log.d("ContentValues", "catch verifyOTPResetPassword: " + e.message)
        }
    }
}

private suspend fun UpdateProfilePresenter.prepareVerifyOtpResetPassword() {
    mView?.showProgress()
}

private suspend fun UpdateProfilePresenter.finishVerifyOtpResetPassword(
    response: Ref.ObjectRef<Response<*>?>
) {
    // A null response or a non-2xx status is reported as a connection error.
    if (response.element?.isSuccessful == true) {
        onSuccessVerify(response)
    } else {
        mView?.dialogError("Can't connect to the server. Please try again")
    }
    // Progress is hidden on both branches.
    mView?.hideProgress()
}

private suspend fun UpdateProfilePresenter.onSuccessVerify(
    response: Ref.ObjectRef<Response<*>?>
) {
    // statusCode "000" is the only success value; any other code shows the server's statusDesc as
    // the error.
    if (
        response.element
            ?.body() is ValidateOTPVerifyMobileReponse &&
        (response.element?.body() as ValidateOTPVerifyMobileReponse).status?.statusCode ==
        "000"
    ) {
        mView?.openDialogResetPassword()
        val successMessage =
            (response.element?.body() as ValidateOTPVerifyMobileReponse).status!!.statusDesc
                .toString()
        mView?.dialogSukses(successMessage)
    } else {
        // A null, empty or other body has no such status: its message is the text "null".
        val errorMessage =
            (response.element?.body() as? ValidateOTPVerifyMobileReponse)?.status?.statusDesc
                .toString()
        mView?.dialogError(errorMessage)
    }
}
