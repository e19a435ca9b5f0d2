// Routes of the hotel backend stand-in (see HotelBackend) for sign-in and register: identify the
// guest, password and OTP login, forgot password, Google/Facebook sign-in, register by phone.
package com.garlevio.bojafarmstayhotel.stubs

import com.google.gson.JsonObject

/** The payload a successful sign-in answers: a new session and the guest's profile. */
fun HotelBackend.loginPayload(user: HotelBackend.User): JsonObject = JsonObject().apply {
    add("userLogin", JsonObject().apply {
        addProperty("userId", user.userId)
        addProperty("accessToken", signIn(user))
        addProperty("expired", expiry())
    })
    add("myProfile", JsonObject().apply {
        addProperty("userId", user.userId); addProperty("name", user.name); addProperty("email", user.email)
        addProperty("statusEmail", user.statusEmail); addProperty("phoneNumber", user.phoneNumber)
        addProperty("statusPhoneNumber", user.statusPhoneNumber); addProperty("address", user.address)
        addProperty("birthdayPlace", user.birthdayPlace); addProperty("birthdayDate", user.birthdayDate)
    })
}

/** Takes the OTP issued to [to] if [otp] matches it: an OTP counts once. */
private fun HotelBackend.takeOtp(to: String?, otp: String?): Boolean =
    to != null && otp != null && otp.isNotEmpty() && otpInbox.remove(to, otp)

fun HotelBackend.signInRoutes() {
    route("postLogin") { call ->
        val id = call.str("emailOrTelp")?.trim()
        val user = findUser(id) ?: return@route fail("Phone Number or Email is not registered")
        // An account with a password signs in with it; one without, with an OTP sent to its phone.
        ok(JsonObject().apply { addProperty("requiredPassword", (user.password != null).toString()) })
    }
    route("postLoginPassword") { call ->
        val id = call.str("emailOrTelp")?.trim()
        val user = findUser(id) ?: return@route fail("Phone Number or Email is not registered")
        if (call.payload.get("requiredPassword")?.asBoolean == false) {
            val phone = user.phoneNumber ?: return@route fail("No phone number to send the OTP to")
            issueOtp(phone)
            return@route ok(desc = "OTP has been sent to $phone")
        }
        if (user.password == null || call.str("password") != user.password) return@route fail("Wrong password")
        ok(loginPayload(user), "Login success")
    }
    route("loginVerifyOTP") { call ->
        val phone = call.str("phoneNumber")?.trim()
        if (!takeOtp(phone, call.str("otp"))) return@route fail("Invalid OTP code")
        val user = findUser(phone) ?: return@route fail("Phone Number is not registered")
        user.statusPhoneNumber = "1"
        ok(loginPayload(user), "Login success")
    }
    route("postSendVerif") { call ->
        val id = call.str("emailOrTelp")?.trim()
        val user = findUser(id) ?: return@route fail("Phone Number or Email is not registered")
        val byEmail = id == user.email
        issueOtp(id!!)
        ok(JsonObject().apply { addProperty("type", if (byEmail) "email" else "telp") },
            if (byEmail) "A reset link has been sent to $id" else "OTP has been sent to $id")
    }
    route("postFPverifyOTP") { call ->
        val id = call.str("phoneNumber")?.trim()
        val otp = call.str("otp")
        val user = findUser(id)
        if (user == null || !takeOtp(id, otp)) return@route fail("Invalid OTP code")
        resetGrants[user.userId] = otp!!
        ok(desc = "OTP verified").apply {
            add("session", JsonObject().apply { addProperty("userId", user.userId) })
        }
    }
    route("resetPassword") { call ->
        val userId = call.str("userId")
        val user = userId?.let { users[it] }
        if (user == null || resetGrants[userId] != call.str("otp")) return@route fail("Invalid OTP code")
        val password = call.str("newPassword")
        if (password.isNullOrEmpty() || password != call.str("confirmPassword")) return@route fail("Your password not match")
        user.password = password
        resetGrants.remove(userId)
        ok(desc = "Your password has been changed")
    }
    fun social(call: HotelBackend.Call, flag: String): Any {
        if (call.payload.get(flag)?.asBoolean != true) return fail("Invalid request")
        val email = call.str("email") ?: return fail("Email is empty")
        val user = findUser(email) ?: addUser(call.str("name"), email, null, null)
        user.statusEmail = "1"
        return ok(loginPayload(user), "Login success")
    }
    route("postGoogle") { social(it, "validationGoogleFromFe") }
    route("postFacebook") { social(it, "validationFbFromFe") }

    route("postRegisterByPhoneNumber") { call ->
        val phone = call.str("phoneNumber")?.trim()
        if (phone.isNullOrEmpty()) return@route fail("Phone Number is empty")
        if (findUser(phone) != null) return@route fail("Phone Number is already registered")
        issueOtp(phone)
        ok(desc = "OTP has been sent to $phone")
    }
    route("postVerifyOTPRegister") { call ->
        val phone = call.str("phoneNumber")?.trim()
        if (!takeOtp(phone, call.str("otp"))) return@route fail("Invalid OTP code")
        verifiedPhones += phone!!
        ok(desc = "Phone Number verified")
    }
    route("postCreateUser") { call ->
        val phone = call.str("phoneNumber")?.trim()
        if (phone == null || phone !in verifiedPhones) return@route fail("Phone Number is not verified")
        val name = call.str("fullName")
        val password = call.str("password")
        if (name.isNullOrEmpty() || password.isNullOrEmpty()) return@route fail("Fullname or Password is empty")
        if (password != call.str("confirmPassword")) return@route fail("Your password not match")
        val email = call.str("email")?.takeIf { it.isNotEmpty() }
        if (email != null && findUser(email) != null) return@route fail("Email is already registered")
        val user = addUser(name, email, phone, password)
        user.statusPhoneNumber = "1"
        verifiedPhones -= phone
        ok(loginPayload(user), "Your account has been created")
    }
}
