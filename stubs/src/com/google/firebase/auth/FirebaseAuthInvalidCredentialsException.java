// Stand-in for firebase-auth's FirebaseAuthInvalidCredentialsException (not served): a bad phone
// number or verification code.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {

    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super(errorCode, message);
    }
}
