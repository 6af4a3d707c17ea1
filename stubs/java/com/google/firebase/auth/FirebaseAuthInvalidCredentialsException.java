// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth): it is not served by
// the registry, and phone sign-in needs Google Play services and Google's servers. Every phone
// sign-in attempt fails; nothing is faked as a success.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/**
 * A credential (phone number or code) was malformed or wrong.
 */
public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        // The errorCode is dropped, while Firebase keeps it for getErrorCode.
        super(message);
    }
}
