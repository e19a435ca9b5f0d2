/*
 * Lists the session operations SessionManager implements: logout, a login flag, and a setter and
 * getter for each stored field.
 */
package com.garlevio.bojafarmstayhotel.util

abstract class SessionManagerContract {
    abstract fun logout()

    abstract fun setLogin(status: Boolean)

    abstract fun setToken(token: String)

    abstract fun setNama(nama: String)

    abstract fun setEmail(email: String)

    abstract fun setPhoneNumber(phoneNumber: String)

    abstract fun setAddress(address: String)

    abstract fun setBirthPlace(birthplace: String)

    abstract fun setBirthDate(birthdate: String)

    /**
     * Getters return plain non-null values, so an implementation must supply a default for keys
     * never stored.
     */
    abstract fun isLogin(): Boolean

    abstract fun getToken(): String

    abstract fun getNama(): String

    abstract fun getEmail(): String

    abstract fun getPhoneNumber(): String

    abstract fun getAddress(): String

    abstract fun getBirthPlace(): String

    abstract fun getBirthDate(): String
}
