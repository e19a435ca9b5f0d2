// Stand-in for com.google.firebase:firebase-auth (not served here): the type of
// FirebaseAuth.currentUser. No instance exists, since nobody signs in to Firebase here.
package com.google.firebase.auth

abstract class FirebaseUser
