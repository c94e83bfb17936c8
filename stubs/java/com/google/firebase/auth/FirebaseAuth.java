// Stand-in for Firebase Auth's FirebaseAuth (sign-in service, not served): never signs anyone in.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() { return INSTANCE; }

    /**
     * Ignores the credential and returns a task that always fails, unlike Firebase, which checks
     * the credential.
     */
    public Task signInWithCredential(PhoneAuthCredential credential) { return new Task(); }

    public interface OnCompleteListener { void onComplete(Task task); }

    public static class Task {
        public boolean isSuccessful() { return false; }

        public Exception getException() { return new FirebaseException("Phone sign-in is not available"); }

        public Task addOnCompleteListener(OnCompleteListener listener) {
            listener.onComplete(this);
            return this;
        }
    }
}
