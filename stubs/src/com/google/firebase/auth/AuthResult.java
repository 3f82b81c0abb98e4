// Stand-in for firebase-auth's AuthResult (not served): the outcome of a sign-in, here the
// phone number signed in with.
package com.google.firebase.auth;

public class AuthResult {

    private final String phoneNumber;

    AuthResult(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
