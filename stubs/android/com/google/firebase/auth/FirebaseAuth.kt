// Stand-in for com.google.firebase:firebase-auth (no version is served here, and there is no
// Firebase sign-in service to reach): nobody is ever signed in to Firebase, so currentUser is
// always null. Only the members the app calls.
package com.google.firebase.auth

class FirebaseAuth private constructor() {

    /** The user signed in to Firebase: always null, as no one can sign in here. */
    val currentUser: FirebaseUser?
        get() = null

    companion object {
        private val instance = FirebaseAuth()

        /**
         * Never throws here, unlike Firebase, which throws when the default FirebaseApp is not
         * initialized.
         */
        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
