/*
 * Reads the first name and email from the Graph API reply and, when both are present, forwards
 * them to the activity's postFacebook; a missing key makes getString throw, which is logged and
 * reported through onError.
 */
package com.garlevio.bojafarmstayhotel.signin

import android.util.Log

import com.facebook.GraphRequest
import com.facebook.GraphResponse

import org.json.JSONException
import org.json.JSONObject

class FacebookMeRequestCallback(
    private val loginCallback: FacebookLoginCallback
) : GraphRequest.GraphJSONObjectCallback {

    override fun onCompleted(jsonData: JSONObject?, response: GraphResponse?) {
        // If jsonData is null, both stay null, so neither postFacebook nor onError is called.
        var name: String? = null
        var email: String? = null

        try {
            name = jsonData?.getString("first_name")
            email= jsonData?.getString("email")

            if (email != null && name != null) {
                loginCallback.activity.postFacebook(email, name)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            Log.i("errorFb", e.localizedMessage)
            // e.g. no email shared: the guest is told instead of left waiting
            loginCallback.activity.onError("Facebook did not share your name and email. Please sign in another way")
        }
    }

}
