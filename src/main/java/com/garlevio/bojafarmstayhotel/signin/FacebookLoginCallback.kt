/*
 * Handles the Facebook login result: on success it asynchronously asks the Graph API for the
 * user's email and first name, and FacebookMeRequestCallback passes the reply back to the activity
 * held here; cancel and error are only logged.
 */
package com.garlevio.bojafarmstayhotel.signin

import android.os.Bundle
import android.util.Log

import com.facebook.AccessToken
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginResult

class FacebookLoginCallback(
    val activity: SignInActivity
) : FacebookCallback<LoginResult> {

    override fun onSuccess(loginResult: LoginResult) {
        val request =
            GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), FacebookMeRequestCallback(this))
        val param = Bundle()
        // These field names must match the keys FacebookMeRequestCallback reads.
        param.putString("fields", "email,first_name")
        request.parameters = param
        request.executeAsync()
    }

    override fun onCancel() {
        println("On Cancel Facebook")
    }

    override fun onError(error: FacebookException) {
        Log.i("successfb", error.localizedMessage)

    }
}
