/*
 * Defines the contract between a registration view and its presenter. The view supplies form input
 * through getters and handles loading, dialogs and navigation. The presenter receives the phone
 * number, OTP and account fields as plain string arguments.
 */
package com.garlevio.bojafarmstayhotel.ui.register

import com.garlevio.bojafarmstayhotel.BasePresenter
import com.garlevio.bojafarmstayhotel.BaseView
import com.garlevio.bojafarmstayhotel.model.login.MyProfileResponse
import com.garlevio.bojafarmstayhotel.model.login.UserLoginResponse

interface RegisterContract {


    interface View : BaseView<Presenter>{

        fun dialogError(msg :String)

        fun loadingOn()
        fun loadingOff()

        fun getPhoneNumber(): String
        fun getFullname(): String
        fun getEmail(): String
        fun getPassword(): String
        fun getOTP(): String
        fun getConfirmPassword(): String

        fun goToOTP()
        fun goToCreateUser()
        fun onError(msg : String)

        /**
         * Takes both the login response and the profile response, so the caller must have both
         * before calling.
         */
        fun autoLogin(userlogin: UserLoginResponse, profile: MyProfileResponse)
        fun runTimerResendOTP()
        fun goSignIn()

        fun dialogSukses(msg : String)

        fun hideSoftKeyboard()

    }

    interface Presenter : BasePresenter{

        fun doRegisterPhoneNumber(phoneNumber: String)

        fun doVerifyOTP(otp: String, phoneNumber: String)

        fun resendOTP(phoneNumber: String)

        /**
         * Takes the password and its confirmation as separate values, so comparing them is up to
         * the implementation.
         */
        fun doCreateUser(phoneNumber : String, fullname: String, email: String,
                         password: String, confirmPassword:String)

    }
}
