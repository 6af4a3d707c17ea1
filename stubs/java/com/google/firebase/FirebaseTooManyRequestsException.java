// Stand-in for Firebase's com.google.firebase.FirebaseTooManyRequestsException: firebase-common's
// classes here come only from the served basement jar, which lacks it (FirebaseException itself
// is the real one).
package com.google.firebase;

/**
 * A Firebase request was refused because too many were made.
 */
public class FirebaseTooManyRequestsException extends FirebaseException {

    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
