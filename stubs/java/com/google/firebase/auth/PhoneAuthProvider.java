// Stand-in for Firebase Auth's PhoneAuthProvider (sign-in service, not served): every verification fails.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class PhoneAuthProvider {
    /**
     * Fails at once and sends no code, unlike Firebase, which texts a code and calls onCodeSent.
     */
    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        options.callbacks.onVerificationFailed(new FirebaseException("Phone verification is not available"));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential();
    }

    public static class ForceResendingToken {}

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {}
    }
}
