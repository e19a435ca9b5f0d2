/*
 * Reads the create-user reply left in the response holder. Status "000" shows the success dialog
 * and signs the new guest in with the returned session and profile. Any other status shows the
 * error dialog, and the progress view is hidden either way.
 */
package com.garlevio.bojafarmstayhotel.ui.register

import com.garlevio.bojafarmstayhotel.model.login.MyProfileResponse
import com.garlevio.bojafarmstayhotel.model.login.PasswordResponse
import com.garlevio.bojafarmstayhotel.model.login.UserLoginResponse
import kotlin.jvm.internal.Ref
import retrofit2.Response

internal fun RegisterPresenter.showCreateUserResult(
    response: Ref.ObjectRef<Response<out Any?>?>,
) {
    // A missing body makes data null; its status then reads as "null", which takes the error
    // branch.
    val data = response.element?.body() as PasswordResponse?

    if (data?.status?.statusCode.toString() == "000") {
        mView?.dialogSukses(data?.status?.statusDesc.toString())

        val userLogin = UserLoginResponse()
        // toString turns each absent value into the text "null", so every field is set even when
        // the payload lacks it; expired is copied as it is.
        userLogin.userId = data?.payload?.userLogin?.userId.toString()
        userLogin.accessToken = data?.payload?.userLogin?.accessToken.toString()
        userLogin.expired = data?.payload?.userLogin?.expired

        val profile = MyProfileResponse()
        profile.userId = data?.payload?.myProfile?.userId.toString()
        profile.name = data?.payload?.myProfile?.name.toString()
        profile.email = data?.payload?.myProfile?.email.toString()
        profile.statusEmail = data?.payload?.myProfile?.statusEmail.toString()
        profile.phoneNumber = data?.payload?.myProfile?.phoneNumber.toString()
        profile.statusPhoneNumber = data?.payload?.myProfile?.statusPhoneNumber.toString()
        profile.address = data?.payload?.myProfile?.address.toString()
        profile.birthdayPlace = data?.payload?.myProfile?.birthdayPlace.toString()
        profile.birthdayDate = data?.payload?.myProfile?.birthdayDate.toString()

        mView?.autoLogin(userLogin, profile)
    } else {
        mView?.dialogError(data?.status?.statusDesc.toString())
    }

    mView?.hideProgress()
}
