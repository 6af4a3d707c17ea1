// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth): it is not served by
// the registry, and phone sign-in needs Google Play services and Google's servers. Every phone
// sign-in attempt fails; nothing is faked as a success.
package com.google.firebase.auth;

/**
 * Credential made from a verification id and the SMS code the user typed. Sign-in never accepts
 * one here, so the values are not kept.
 */
public class PhoneAuthCredential {

    PhoneAuthCredential() {
    }
}
