/*
 * Sends the password check with the access token and stores its outcome in caller-owned holders,
 * which a later step reads.
 */
package com.garlevio.bojafarmstayhotel.ui.account.updateprofile

import android.util.Log
import com.garlevio.bojafarmstayhotel.model.updateprofile.VerifyPasswordResponse
import kotlin.jvm.internal.Ref
import okhttp3.RequestBody
import retrofit2.Response

private const val TAG = "ContentValues"

internal suspend fun UpdateProfilePresenter.requestVerifyPassword(
    response: Ref.ObjectRef<Response<VerifyPasswordResponse>?>,
    accessToken: String,
    requestBody: RequestBody,
    haveResponse: Ref.BooleanRef
) {
    try {
        // If the call throws, response.element keeps its earlier value.
        response.element = api.verifyPassword(accessToken, requestBody)
        haveResponse.element = true
    } catch (e: Exception) {
        mView?.dialogError("Can't connect to the server. Please try again")
        // False tells the caller that no response arrived, and this catch has already shown the
        // error and hidden progress.
        haveResponse.element = false
        mView?.hideProgress()
        Log.d(TAG, "catch doLogin: " + e.message)
    }
}
