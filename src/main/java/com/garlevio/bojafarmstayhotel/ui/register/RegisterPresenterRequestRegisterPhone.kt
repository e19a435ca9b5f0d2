/*
 * Calls the phone registration API and records the outcome in refs that registerPhoneFlow reads
 * afterwards. On any exception, an error dialog is shown and progress is hidden on the main
 * thread.
 */
package com.garlevio.bojafarmstayhotel.ui.register

import android.content.ContentValues
import android.util.Log
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody
import retrofit2.Response

internal suspend fun RegisterPresenter.requestRegisterPhone(
    response: Ref.ObjectRef<Response<out Any?>?>,
    requestBody: RequestBody,
    haveRespon: Ref.BooleanRef,
) {
    try {
        response.element = api.postRegisterByPhoneNumber(requestBody)
        // This runs only after the call returns, so a thrown call never marks a response.
        haveRespon.element = true
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            mView?.dialogError("Can't connect to the server. Please try again")
            haveRespon.element = false
            mView?.hideProgress()
            Log.d(ContentValues.TAG, "catch doLogin: ${e.message}")
        }
    }
}
