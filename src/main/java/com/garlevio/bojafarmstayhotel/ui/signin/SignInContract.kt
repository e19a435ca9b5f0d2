/*
 * Declares the two-way contract for sign-in: the presenter offers login, password reset and OTP
 * actions, and the view offers input getters, navigation, loading and dialog callbacks for
 * reporting results.
 */
package com.garlevio.bojafarmstayhotel.ui.signin

import com.garlevio.bojafarmstayhotel.BasePresenter
import com.garlevio.bojafarmstayhotel.BaseView
import com.garlevio.bojafarmstayhotel.model.login.MyProfileResponse
import com.garlevio.bojafarmstayhotel.model.login.UserLoginResponse

interface SignInContract {

    interface View : BaseView<Presenter> {


        fun getEmail(): String
        fun getPassword(): String

        fun goToPassword()

        fun goToSignIn()

        fun onError(msg: String)

        /**
         * Takes both the login result and the profile, so a caller must have both before calling
         * it.
         */
        fun onLoginSuccess(userlogin: UserLoginResponse, profile: MyProfileResponse)

        fun loadingOn()
        fun loadingOff()
        fun showVerifyOTP()

        fun goVerifyOTP()

        fun dialogSuccess(msg : String)
        fun showChangePassword(userId : String)

        fun dialogError(msg: String)

        fun hideSoftKeyboard()
    }

    interface Presenter : BasePresenter {
        fun doLogin(emailOrTelp: String)

        fun doLoginPassword(emailOrTelp: String , pass : String,loginType : String)

        /**
         * Both the new password and its confirmation are passed, so any matching check belongs to
         * the implementation.
         */
        fun resetPassword(userId: String, otp : String, newPassword : String, confirmPassword : String)

        fun sendVerif(emailOrTelp: String)
        fun verifyOTP(phoneNumber : String,otp : String)
    }

}
