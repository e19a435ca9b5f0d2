package com.garlevio.bojafarmstayhotel.register

import android.content.ContentValues.TAG
import android.util.Log

import com.garlevio.bojafarmstayhotel.model.login.MyProfileResponse
import com.garlevio.bojafarmstayhotel.model.login.PasswordResponse
import com.garlevio.bojafarmstayhotel.model.login.UserLoginResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import kotlin.jvm.internal.Ref

import okhttp3.RequestBody

import retrofit2.Response

/**
 * The result is written into responseRef so it can be read after the timeout block ends, even when
 * that block returns null.
 */
suspend fun RegisterActivity.postFacebookRequest(
        responseRef: Ref.ObjectRef<Response<*>?>,
        requestBody: RequestBody
) {
    // ini untuk timeout saat request post facebook
    withTimeoutOrNull(50000){
        // On timeout or exception, responseRef.element keeps its earlier value, often null, and
        // the status check below then sees "null".
        try {
            // api.postFacebook is a suspend call, so withTimeoutOrNull can cancel it after 50000
            // ms, which is 50 s.
            responseRef.element = api.postFacebook(requestBody)
        } catch (e: Exception){
            Log.d(TAG, "catch postGoogle: ${e.message}")
        }
    }

    // Result handling and onLoginSuccess run on the main thread.
    withContext(Dispatchers.Main){
        // read status code
        val dataKey = (responseRef.element?.body() as PasswordResponse?)?.status?.statusCode
        // A null status becomes the text "null", never "000", so a missing body never counts as
        // success.
        val key = dataKey.toString()
        Log.e("TAG", "Status Code : ${key}")
        // "000" is the only status code treated as success.
        if(key == "000"){
            withContext(Dispatchers.Main){
                val responseLogin = UserLoginResponse()
                val statusCode = (responseRef.element?.body() as PasswordResponse?)?.payload?.userLogin?.userId
                // toString on a null field stores the literal text "null" instead of leaving the
                // field empty.
                responseLogin.userId = statusCode.toString()
                val statusText = (responseRef.element?.body() as PasswordResponse?)?.payload?.userLogin?.accessToken
                responseLogin.accessToken = statusText.toString()
                val timestamp = (responseRef.element?.body() as PasswordResponse?)?.payload?.userLogin?.expired
                responseLogin.expired = timestamp

                val responseProfile = MyProfileResponse()
                val statusCodeProfile = (responseRef.element?.body() as PasswordResponse?)?.payload?.myProfile?.userId
                responseProfile.userId = statusCodeProfile.toString()
                val statusTextProfile = (responseRef.element?.body() as PasswordResponse?)?.payload?.myProfile?.name
                responseProfile.name = statusTextProfile.toString()
                val timestampProfile = (responseRef.element?.body() as PasswordResponse?)?.payload?.myProfile?.email
                responseProfile.email = timestampProfile.toString()
                val token = (responseRef.element?.body() as PasswordResponse?)?.payload?.myProfile?.statusEmail
                responseProfile.statusEmail = token.toString()
                val fullname = (responseRef.element?.body() as PasswordResponse?)?.payload?.myProfile?.phoneNumber
                responseProfile.phoneNumber = fullname.toString()
                val profilepic = (responseRef.element?.body() as PasswordResponse?)?.payload?.myProfile?.statusPhoneNumber
                responseProfile.statusPhoneNumber = profilepic.toString()
                val uniqueNo = (responseRef.element?.body() as PasswordResponse?)?.payload?.myProfile?.address
                responseProfile.address = uniqueNo.toString()
                val phoneNo = (responseRef.element?.body() as PasswordResponse?)?.payload?.myProfile?.birthdayPlace
                responseProfile.birthdayPlace = phoneNo.toString()
                val bday = (responseRef.element?.body() as PasswordResponse?)?.payload?.myProfile?.birthdayDate
                responseProfile.birthdayDate = bday.toString()


                // Receives both objects only after every field has been copied.
                onLoginSuccess(responseLogin,responseProfile)
            }
        } else {
            withContext(Dispatchers.Main){
                //for failure statusCode != 000
            }


        }
    }
}
