/*
 * Sends a Facebook sign-in request to the server and turns the reply into login and profile
 * objects for SignInActivity. execute suspends while the network call runs under
 * Constants.REQUEST_TIMEOUT, storing the response in the shared responseRef, and then finishes on
 * the main thread. A status code of "000" builds a UserLoginResponse and a MyProfileResponse and
 * passes them to onLoginSuccessAPI; any other outcome, including a timeout or exception that
 * leaves no body, goes to onError.
 */
package com.garlevio.bojafarmstayhotel.signin

import android.content.ContentValues.TAG
import android.util.Log

import com.garlevio.bojafarmstayhotel.model.login.MyProfileResponse
import com.garlevio.bojafarmstayhotel.model.login.PasswordResponse
import com.garlevio.bojafarmstayhotel.model.login.UserLoginResponse
import com.garlevio.bojafarmstayhotel.util.Constants

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import kotlin.jvm.internal.Ref

import okhttp3.RequestBody

import retrofit2.Response

class PostFacebookBlock(
    private val activity: SignInActivity,
    private val responseRef: Ref.ObjectRef<Response<PasswordResponse>?>,
    private val requestBody: RequestBody
) {
    suspend fun execute() {
        // The timeout cancels the call and its result is discarded, so responseRef is the only
        // record of the reply; on a timeout or exception it keeps whatever it held before.
        withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
            try {
                responseRef.element = activity.api.postFacebook(requestBody)
            } catch (e: Exception) {
                Log.d(TAG, "catch postGoogle: ${e.message}")
            }
        }

        // The SignInActivity callbacks below run on the main thread.
        withContext(Dispatchers.Main) {
            val status = responseRef.element?.body()?.status
            Log.e("TAG", "Status Code : " + status?.statusCode.toString())
            // toString turns a missing status or code into the text "null", so a timed-out call
            // with no body fails this check and takes the else branch.
            if (status?.statusCode.toString() == "000") {
                withContext(Dispatchers.Main) {
                    val userResponse = UserLoginResponse()
                    val responseUserLogin = responseRef.element?.body()?.payload?.userLogin
                    // Each absent field becomes the literal text "null" through toString, while
                    // expired below stays nullable.
                    userResponse.userId = responseUserLogin?.userId.toString()
                    userResponse.accessToken = responseUserLogin?.accessToken.toString()
                    userResponse.expired = responseUserLogin?.expired

                    val userProfile = MyProfileResponse()
                    val responseMyProfile = responseRef.element?.body()?.payload?.myProfile
                    userProfile.userId = responseMyProfile?.userId.toString()
                    userProfile.name = responseMyProfile?.name.toString()
                    userProfile.email = responseMyProfile?.email.toString()
                    userProfile.statusEmail = responseMyProfile?.statusEmail.toString()
                    userProfile.phoneNumber = responseMyProfile?.phoneNumber.toString()
                    userProfile.statusPhoneNumber = responseMyProfile?.statusPhoneNumber.toString()
                    userProfile.address = responseMyProfile?.address.toString()
                    userProfile.birthdayPlace = responseMyProfile?.birthdayPlace.toString()
                    userProfile.birthdayDate = responseMyProfile?.birthdayDate.toString()

                    activity.onLoginSuccessAPI(userResponse, userProfile)
                }
            } else {
                withContext(Dispatchers.Main) {
                    // A failed, timed-out or refused sign-in is reported, not left silent
                    activity.onError(status?.statusDesc ?: "Can't connect to the server. Please try again")
                }
            }
        }
    }
}
