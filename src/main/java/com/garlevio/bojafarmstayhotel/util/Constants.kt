package com.garlevio.bojafarmstayhotel.util

class Constants {
    companion object {
        /**
         * Settings: the system properties "hotel.baseUrl" and "hotel.chatUrl" point the app at
         * another server (a test's stand-in); without them the given addresses are used.
         */
        val BASE_URL: String get() = System.getProperty("hotel.baseUrl") ?: "https://mobileservice.example/"
        val BASE_URL_CHAT: String get() = System.getProperty("hotel.chatUrl") ?: "https://chat.example/"

        /**
         * Timeouts are in milliseconds; 50000L is 50 seconds, and email requests get double that.
         */
        const val REQUEST_TIMEOUT = 50000L
        const val REQUEST_TIMEOUT_EMAIL = 100000L

        const val BEACON_TIMEOUT = 20000L

        /**
         * Preference file name and keys must stay unchanged, or values saved under the old names
         * stop being read.
         */
        const val PREF_NAME = "UserManager"
        const val PRIVATE_MODE = 0
        const val KEY_IS_LOGIN = "isLogin"
        const val KEY_TOKEN = "token"
        const val KEY_NAMA = "nama"
        const val KEY_EMAIL = "email"
        const val KEY_PHONE_NUMBER = "phoneNumber"
        const val KEY_ADDRESS = "address"
        const val KEY_BIRTH_PLACE = "birthPlace"
        const val KEY_BIRTH_DATE = "birthDate"
    }
}
