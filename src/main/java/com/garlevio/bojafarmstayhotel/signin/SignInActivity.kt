package com.garlevio.bojafarmstayhotel.signin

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

class SignInActivity {
    suspend fun postGoogle(responseRef: Ref.ObjectRef<Response<PasswordResponse>>, requestBody: RequestBody) {
        // Gives up on the request after 50 seconds, leaving the response unset
        withTimeoutOrNull(50000) {
            try {
                // Exceptions are logged and swallowed, so a network failure looks the same as a
                // timeout to the code below.
                responseRef.element = api.postGoogle(requestBody)
            } catch (e: Exception) {
                Log.d(TAG, "catch postGoogle: ${e.message}")
            }
        }

        // Switches to the main thread before building the results, since onLoginSuccessAPI runs
        // from here.
        withContext(Dispatchers.Main) {
            // Kotlin's toString() on a null gives the text "null", so a missing response, body or
            // status yields "null" here and never matches "000".
            val statusCode = responseRef.element?.body()?.status?.statusCode.toString()
            Log.e("TAG", "Status Code : $statusCode")
            // Only "000" counts as success; any other code, a timeout or a caught exception leaves
            // responseRef unset or failed and falls to the else branch.
            if(statusCode == "000") {
            withContext(Dispatchers.Main) {
                val userLoginResponse = UserLoginResponse().apply {
                    // A missing field becomes the string "null" rather than an empty value, so
                    // readers of these objects cannot tell absent fields by null checks.
                    userId = responseRef.element?.body()?.payload?.userLogin?.userId.toString()
                    accessToken = responseRef.element?.body()?.payload?.userLogin?.accessToken.toString()
                    expired = responseRef.element?.body()?.payload?.userLogin?.expired.toString()
                }
                val myProfileResponse = MyProfileResponse().apply {
                    userId = responseRef.element?.body()?.payload?.myProfile?.userId.toString()
                    name = responseRef.element?.body()?.payload?.myProfile?.name.toString()
                    email = responseRef.element?.body()?.payload?.myProfile?.email.toString()
                    statusEmail = responseRef.element?.body()?.payload?.myProfile?.statusEmail.toString()
                    phoneNumber = responseRef.element?.body()?.payload?.myProfile?.phoneNumber.toString()
                    statusPhoneNumber =responseRef.element?.body()?.payload?.myProfile?.statusPhoneNumber.toString()
                    address = responseRef.element?.body()?.payload?.myProfile?.address.toString()
                    birthdayPlace = responseRef.element?.body()?.payload?.myProfile?.birthdayPlace.toString()
                    birthdayDate = responseRef.element?.body()?.payload?.myProfile?.birthdayDate.toString()
                }
                onLoginSuccessAPI(userLoginResponse,myProfileResponse)
            }
        }else {
            withContext(Dispatchers.Main) {
            }
        }
        }
    }

}
