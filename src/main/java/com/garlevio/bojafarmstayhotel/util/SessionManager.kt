/*
 * Keeps the signed-in user's session in one SharedPreferences file named by Constants.PREF_NAME.
 * Each setter writes one key through the shared editor and commits at once, so the value is on
 * disk when the call returns. Getters read straight from the preferences and return false or an
 * empty string for keys never set. logout wipes every key, which also turns isLogin false.
 */
package com.garlevio.bojafarmstayhotel.util

import android.content.Context
import android.content.SharedPreferences
import com.garlevio.bojafarmstayhotel.util.Constants.Companion.KEY_ADDRESS
import com.garlevio.bojafarmstayhotel.util.Constants.Companion.KEY_BIRTH_DATE
import com.garlevio.bojafarmstayhotel.util.Constants.Companion.KEY_BIRTH_PLACE
import com.garlevio.bojafarmstayhotel.util.Constants.Companion.KEY_EMAIL
import com.garlevio.bojafarmstayhotel.util.Constants.Companion.KEY_IS_LOGIN
import com.garlevio.bojafarmstayhotel.util.Constants.Companion.KEY_NAMA
import com.garlevio.bojafarmstayhotel.util.Constants.Companion.KEY_PHONE_NUMBER
import com.garlevio.bojafarmstayhotel.util.Constants.Companion.KEY_TOKEN
import com.garlevio.bojafarmstayhotel.util.Constants.Companion.PREF_NAME
import com.garlevio.bojafarmstayhotel.util.Constants.Companion.PRIVATE_MODE

class SessionManager(context: Context) : SessionManagerContract() {
    var sp: SharedPreferences = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
    /**
     * Made once and reused by every setter; each commit saves all puts made on it so far.
     */
    var editor: SharedPreferences.Editor = sp.edit()

    override fun logout() {
        // clear removes every key in this file, the login flag and token included, so after logout
        // isLogin() returns false and getToken() returns an empty string.
        editor.clear()
        // commit writes on the calling thread before returning, unlike apply.
        editor.commit()
    }

    override fun setLogin(status: Boolean) {
        editor.putBoolean(KEY_IS_LOGIN, status)
        editor.commit()
    }

    override fun setToken(token: String) {
        editor.putString(KEY_TOKEN, token)
        editor.commit()
    }

    override fun setNama(nama: String) {
        editor.putString(KEY_NAMA, nama)
        editor.commit()
    }

    override fun setEmail(email: String) {
        editor.putString(KEY_EMAIL, email)
        editor.commit()
    }

    override fun setPhoneNumber(phoneNumber: String) {
        editor.putString(KEY_PHONE_NUMBER, phoneNumber)
        editor.commit()
    }

    override fun setAddress(address: String) {
        editor.putString(KEY_ADDRESS, address)
        editor.commit()
    }

    override fun setBirthPlace(birthplace: String) {
        editor.putString(KEY_BIRTH_PLACE, birthplace)
        editor.commit()
    }

    override fun setBirthDate(birthdate: String) {
        editor.putString(KEY_BIRTH_DATE, birthdate)
        editor.commit()
    }

    override fun isLogin(): Boolean {
        return sp.getBoolean(KEY_IS_LOGIN, false)
    }

    override fun getToken(): String {
        // The empty default plus the elvis keeps the result non-null, so a missing token reads as
        // an empty string.
        return sp.getString(KEY_TOKEN, "") ?: ""
    }

    override fun getNama(): String {
        return sp.getString(KEY_NAMA, "") ?: ""
    }

    override fun getEmail(): String {
        return sp.getString(KEY_EMAIL, "") ?: ""
    }

    override fun getPhoneNumber(): String {
        return sp.getString(KEY_PHONE_NUMBER, "") ?: ""
    }

    override fun getAddress(): String {
        return sp.getString(KEY_ADDRESS, "") ?: ""
    }

    override fun getBirthPlace(): String {
        return sp.getString(KEY_BIRTH_PLACE, "") ?: ""
    }

    override fun getBirthDate(): String {
        return sp.getString(KEY_BIRTH_DATE, "") ?: ""
    }
}
