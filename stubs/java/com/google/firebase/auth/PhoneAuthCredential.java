// Stand-in for Firebase Auth's PhoneAuthCredential (Firebase is not served).
package com.google.firebase.auth;

public class PhoneAuthCredential {
    PhoneAuthCredential() {}
}
