// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth): it is not served by
// the registry, and phone sign-in needs Google Play services and Google's servers. Every phone
// sign-in attempt fails; nothing is faked as a success.
package com.google.firebase.auth;

/**
 * Outcome of a successful sign-in.
 */
public interface AuthResult {
}
