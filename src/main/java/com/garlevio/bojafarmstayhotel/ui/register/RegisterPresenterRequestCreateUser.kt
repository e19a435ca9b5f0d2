/*
 * Sends the sign-up request and reports back through two holders the caller passes in: response
 * receives the server's reply, and haveRespon tells whether a reply came.
 */
package com.garlevio.bojafarmstayhotel.ui.register

import android.content.ContentValues
import android.util.Log
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody
import retrofit2.Response

internal suspend fun RegisterPresenter.requestCreateUser(
    response: Ref.ObjectRef<Response<out Any?>?>,
    requestBody: RequestBody,
    haveRespon: Ref.BooleanRef,
) {
    try {
        // haveRespon turns true only after postCreateUser returns, whatever status the reply
        // carries.
        response.element = api.postCreateUser(requestBody)
        haveRespon.element = true
    } catch (e: Exception) {
        // haveRespon is set false so the caller skips the result step.
        withContext(Dispatchers.Main) {
            // The error dialog and the progress view are touched only inside the Main context.
            mView?.dialogError(e.message.toString())
            haveRespon.element = false
            mView?.hideProgress()
            Log.d(ContentValues.TAG, "catch doLogin: ${e.message}")
        }
    }
}
