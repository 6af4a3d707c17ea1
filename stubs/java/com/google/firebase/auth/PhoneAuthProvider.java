// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth): it is not served by
// the registry, and phone sign-in needs Google Play services and Google's servers. Every phone
// sign-in attempt fails; nothing is faked as a success.
package com.google.firebase.auth;

import android.app.Activity;

import com.google.firebase.FirebaseException;

import java.util.concurrent.TimeUnit;

/**
 * Phone number verification by SMS code.
 */
public class PhoneAuthProvider {

    static final String NOT_AVAILABLE = "Phone sign-in is not available";

    private static PhoneAuthProvider instance;

    /** Told how a verification went. */
    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    /** Lets a code be sent again for an earlier verification. */
    public static class ForceResendingToken {

        private ForceResendingToken() {
        }
    }

    private PhoneAuthProvider() {
    }

    public static synchronized PhoneAuthProvider getInstance() {
        if (instance == null) {
            instance = new PhoneAuthProvider();
        }
        return instance;
    }

    /**
     * Both arguments are ignored, while Firebase builds the credential from them.
     */
    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential();
    }

    /** No code can be sent: the callbacks are told at once that verification failed. */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks,
                                  ForceResendingToken forceResendingToken) {
        // Called before this returns, while Firebase reports later on the main thread.
        callbacks.onVerificationFailed(new FirebaseException(NOT_AVAILABLE));
    }
}
