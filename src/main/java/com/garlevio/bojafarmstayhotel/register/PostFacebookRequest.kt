/*
 * Sends a Facebook sign-in request through the activity's api within a time limit, then reads the
 * response on the main thread. A body whose status code is "000" is copied field by field into a
 * login object and a profile object, which go to onLoginSuccess. The response travels through
 * responseRef, so a caller holding the same Ref can still read the raw response afterwards. A
 * timeout or a thrown exception leaves responseRef unassigned, and no success path runs.
 */
package com.garlevio.bojafarmstayhotel.register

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

/**
 * Must be called from a coroutine because it suspends for both the request and the thread switch.
 */
suspend fun RegisterActivity.postFacebookRequest(
        responseRef: Ref.ObjectRef<Response<*>?>,
        requestBody: RequestBody
) {
    // ini untuk timeout saat request post facebook
    withTimeoutOrNull(Constants.REQUEST_TIMEOUT){
        // A failed call, including one cut short by the timeout, is caught and logged here, so the
        // status check below sees no body instead of crashing.
        try {
            responseRef.element = api.postFacebook(requestBody)
        } catch (e: Exception){
            Log.d(TAG, "catch postGoogle: ${e.message}")
        }
    }

    // The mapping and the onLoginSuccess call run on the main thread, after the request has
    // finished or timed out.
    withContext(Dispatchers.Main){
        // read status code
        // A null status becomes the text "null", never "000", so a missing body never counts as
        // success.
        val statusCode = (responseRef.element?.body() as PasswordResponse?)?.status?.statusCode.toString()
        Log.e("TAG", "Status Code : ${statusCode}")
        if(statusCode == "000"){
            withContext(Dispatchers.Main){
                val responseLogin = UserLoginResponse()
                // toString turns a missing value into the text "null", so for example a payload
                // without a userLogin gives userId = "null" rather than null; expired keeps its
                // nullability.
                responseLogin.userId = (responseRef.element?.body() as PasswordResponse?)?.payload?.userLogin?.userId.toString()
                responseLogin.accessToken = (responseRef.element?.body() as PasswordResponse?)?.payload?.userLogin?.accessToken.toString()
                responseLogin.expired = (responseRef.element?.body() as PasswordResponse?)?.payload?.userLogin?.expired

                val responseProfile = MyProfileResponse()
                // Every profile field uses the same null-to-"null" conversion, so a field that is
                // absent in the payload arrives as the literal string.
                responseProfile.userId = (responseRef.element?.body() as PasswordResponse?)?.payload?.myProfile?.userId.toString()
                responseProfile.name = (responseRef.element?.body() as PasswordResponse?)?.payload?.myProfile?.name.toString()
                responseProfile.email = (responseRef.element?.body() as PasswordResponse?)?.payload?.myProfile?.email.toString()
                responseProfile.statusEmail = (responseRef.element?.body() as PasswordResponse?)?.payload?.myProfile?.statusEmail.toString()
                responseProfile.phoneNumber = (responseRef.element?.body() as PasswordResponse?)?.payload?.myProfile?.phoneNumber.toString()
                responseProfile.statusPhoneNumber = (responseRef.element?.body() as PasswordResponse?)?.payload?.myProfile?.statusPhoneNumber.toString()
                responseProfile.address = (responseRef.element?.body() as PasswordResponse?)?.payload?.myProfile?.address.toString()
                responseProfile.birthdayPlace = (responseRef.element?.body() as PasswordResponse?)?.payload?.myProfile?.birthdayPlace.toString()
                responseProfile.birthdayDate = (responseRef.element?.body() as PasswordResponse?)?.payload?.myProfile?.birthdayDate.toString()


                // Both objects are handed to the activity, which decides what a successful sign-in
                // does next.
                onLoginSuccess(responseLogin,responseProfile)
            }
        } else {
            withContext(Dispatchers.Main){
                //for failure statusCode != 000
            }


        }
    }
}
