// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth): it is not served by
// the registry, and phone sign-in needs Google Play services and Google's servers. Every phone
// sign-in attempt fails; nothing is faked as a success.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

/**
 * Sign-in entry point.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Always a failed task: phone sign-in is not available. */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        return Tasks.forException(new FirebaseException(PhoneAuthProvider.NOT_AVAILABLE));
    }
}
