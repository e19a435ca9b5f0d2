package com.garlevio.bojafarmstayhotel.model.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The signed-in user's profile, stored in the "myProfile" preferences.
 */
class MyProfileResponse {
    @SerializedName("userId")
    @Expose
    var userId: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("statusEmail")
    @Expose
    var statusEmail: String? = null

    @SerializedName("phoneNumber")
    @Expose
    var phoneNumber: String? = null

    @SerializedName("statusPhoneNumber")
    @Expose
    var statusPhoneNumber: String? = null

    @SerializedName("address")
    @Expose
    var address: String? = null

    @SerializedName("birthdayPlace")
    @Expose
    var birthdayPlace: String? = null

    @SerializedName("birthdayDate")
    @Expose
    var birthdayDate: String? = null
}
