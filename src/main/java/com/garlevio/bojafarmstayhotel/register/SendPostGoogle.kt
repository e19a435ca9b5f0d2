/*
 * Sends a sign-in request body through api.postGoogle with a time limit, storing the response in
 * the caller's responseRef. Then, on the main thread, it reads the status code from the body as a
 * PasswordResponse. Only a code of "000" leads to copying the payload's login and profile fields
 * into new objects that go to onLoginSuccess.
 */
package com.garlevio.bojafarmstayhotel.register

import android.util.Log
import com.garlevio.bojafarmstayhotel.model.login.MyProfileResponse
import com.garlevio.bojafarmstayhotel.model.login.PasswordResponse
import com.garlevio.bojafarmstayhotel.model.login.UserLoginResponse
import com.garlevio.bojafarmstayhotel.util.Constants
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody
import retrofit2.Response

suspend fun RegisterActivity.sendPostGoogle(responseRef: Ref.ObjectRef<Response<*>?>, requestBody: RequestBody) {
    // On timeout the block is cancelled and responseRef keeps whatever it held before; a thrown
    // exception is only logged, so the status check below still runs.
    withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
        try {
            responseRef.element = api.postGoogle(requestBody) // post data
        } catch (e: Exception) {
            Log.d("ContentValues", "catch postGoogle: " + e.message)
        }
    }

    withContext(Dispatchers.Main) {
        // A null response, body or status turns into the string "null" here and fails the "000"
        // check; a non-null body of another type throws ClassCastException at this cast.
        val statusCode = (responseRef.element?.body() as PasswordResponse?)?.status?.statusCode.toString()
        Log.e("TAG", "Status Code : " + statusCode)
        if (statusCode.equals("000")) {
            // The enclosing block already runs on Dispatchers.Main, so this inner switch keeps the
            // same dispatcher.
            withContext(Dispatchers.Main) {
                val userLoginResponse = UserLoginResponse()
                // A missing field becomes the four-letter string "null", not an empty string, here
                // and in every assignment below but expired.
                userLoginResponse.userId =
                    (responseRef.element?.body() as PasswordResponse?)?.payload?.userLogin?.userId.toString()
                userLoginResponse.accessToken =
                    (responseRef.element?.body() as PasswordResponse?)?.payload?.userLogin?.accessToken.toString()
                userLoginResponse.expired =
                    (responseRef.element?.body() as PasswordResponse?)?.payload?.userLogin?.expired

                // Each profile field reads responseRef.element again, so all of them come from the
                // response stored above.
                val myProfileResponse = MyProfileResponse()
                myProfileResponse.userId =
                    (responseRef.element?.body() as PasswordResponse?)?.payload?.myProfile?.userId.toString()
                myProfileResponse.name =
                    (responseRef.element?.body() as PasswordResponse?)?.payload?.myProfile?.name.toString()
                myProfileResponse.email =
                    (responseRef.element?.body() as PasswordResponse?)?.payload?.myProfile?.email.toString()
                myProfileResponse.statusEmail =
                    (responseRef.element?.body() as PasswordResponse?)?.payload?.myProfile?.statusEmail.toString()
                myProfileResponse.phoneNumber =
                    (responseRef.element?.body() as PasswordResponse?)?.payload?.myProfile?.phoneNumber.toString()
                myProfileResponse.statusPhoneNumber =
                    (responseRef.element?.body() as PasswordResponse?)?.payload?.myProfile?.statusPhoneNumber.toString()
                myProfileResponse.address =
                    (responseRef.element?.body() as PasswordResponse?)?.payload?.myProfile?.address.toString()
                myProfileResponse.birthdayPlace =
                    (responseRef.element?.body() as PasswordResponse?)?.payload?.myProfile?.birthdayPlace.toString()
                myProfileResponse.birthdayDate =
                    (responseRef.element?.body() as PasswordResponse?)?.payload?.myProfile?.birthdayDate.toString()
                // Reached only for status "000", with both objects built on the main thread.
                onLoginSuccess(userLoginResponse, myProfileResponse)
            }

        } else {
            // Other codes, including the "null" from a timeout or failure, get no handling beyond
            // the status log.
            withContext(Dispatchers.Main) {
            }
        }
    }
}
