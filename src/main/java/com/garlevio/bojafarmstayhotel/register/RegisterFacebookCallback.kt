/*
 * Facebook login callback for the registration screen. After a successful login it asks the Graph
 * API for the user's email and first name. When both are present, it passes them to
 * activity.postFacebook. Cancel and error only log.
 */
package com.garlevio.bojafarmstayhotel.register

import android.os.Bundle
import android.util.Log

import com.facebook.AccessToken
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginResult

import org.json.JSONException

class RegisterFacebookCallback(private val activity: RegisterActivity): FacebookCallback<LoginResult>{
    override fun onSuccess(loginResult: LoginResult) {
        val request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken()
        ) { jsonData, response ->
            try {
                // getString throws JSONException when a field is absent, for example when no email
                // was granted, so postFacebook is skipped.
                val name: String? = jsonData?.getString("first_name")
                val email: String? = jsonData?.getString("email")

                if (name != null && email != null) {
                    activity.postFacebook(email,name)
                }

            } catch (e: JSONException) {
                e.printStackTrace()
                Log.i("errorFb", e.localizedMessage)

            }
        }
        val parameters = Bundle()
        // Requests only the two fields read in the callback above.
        parameters.putString("fields", "email,first_name")
        request.parameters = parameters
        // Runs in the background; the callback fires later, after onSuccess has returned.
        request.executeAsync()
    }

    override fun onCancel() {
        println("On Cancel Facebook")
    }

    override fun onError(exception: FacebookException) {
        Log.i("successfb", exception.localizedMessage)
    }
}
