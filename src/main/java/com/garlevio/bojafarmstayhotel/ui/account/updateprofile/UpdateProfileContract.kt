/*
 * Defines the view and presenter contract for the profile update screen. It covers updating the
 * name, verifying a password, sending and checking an OTP, changing the email, and resetting a
 * password by OTP. The View exposes loading toggles, local value setters, and success, error or
 * next-step dialogs for these steps.
 */
package com.garlevio.bojafarmstayhotel.ui.account.updateprofile

import com.garlevio.bojafarmstayhotel.BasePresenter
import com.garlevio.bojafarmstayhotel.BaseView
import com.garlevio.bojafarmstayhotel.model.PayloadResponse
import com.garlevio.bojafarmstayhotel.model.SessionResponse
import org.json.JSONException

interface UpdateProfileContract {

    /**
     * Screen side of the contract, bound to this Presenter type through BaseView.
     */
    interface View: BaseView<Presenter> {

        fun loadingOn()
        fun loadingOff()

        fun setPhoneNumberText(phoneNumber: String)

        fun setLocalPhoneNumber(phoneNumber: String)
        fun setLocalEmail(email: String)
        /**
         * Takes the address, birthplace and birthdate along with the name.
         */
        fun setLocalName(name: String, address: String, birthplace: String, birthdate: String)

        fun dialogSukses(msg: String)
        fun dialogError(msg: String)
        fun onError(msg: String)

        fun showVerifyOTP()
        fun showChangeEmail()
        fun openDialogVerifyOTP()
        fun openDialogResetPassword()

        fun sessionDialogError(msg: String)
        fun sessionDialogSuccess(name: String, email: String, phoneNumber: String, address: String, msg: String)
        fun sessionDialogSuccessOTP(msg: String)
        fun showError(msg: String)
        fun InvalidOTPField()
        fun dialogSuccessFPverifyOTP(msg: String)
        fun dialogErrorFPverifyOTP(msg: String)
        /**
         * showInputPassword receives a user id, and the verify-password error callback carries the
         * name, email and phone along with its message.
         */
        fun showInputPassword(userId: String)
        fun showUpdateData(name: String, email: String, phoneNumber: String)
        fun showDialogErrorVerifyPassword(msg: String, name: String, email: String, phoneNumber: String)
        fun showInputOTP()
    }

    /**
     * The first five operations each take a payload, an access token and the current session.
     */
    interface Presenter: BasePresenter {
        fun doUpdateName(payload: PayloadResponse, accessToken: String, sessionModel: SessionResponse)
        fun verifyPassword(payload: PayloadResponse, accessToken: String, sessionModel: SessionResponse)
        fun verifyOTP(payload: PayloadResponse, accessToken: String, sessionModel: SessionResponse)
        fun sendEmail(payload: PayloadResponse, accessToken: String, sessionModel: SessionResponse)
        fun sendOTP(payload: PayloadResponse, accessToken: String, sessionModel: SessionResponse)
        /**
         * The reset-password operations work from a raw email or phone string and an OTP instead
         * of a session.
         */
        fun sendVerify(emailOrTelp: String)
        @Throws(JSONException::class)
        fun FPverifyOTP(phoneNumber:String, otp: String)
        fun verifyOTPResetPassword(emailOrTelp: String, otp: String)
        fun resetPassword(userId: String, otp: String, newPassword: String, confirmPassword: String)
    }
}
