// Stand-in for firebase-auth's FirebaseAuth (com.google.firebase.auth, not served): phone sign-in
// checks the code against the one PhoneAuthProvider sent.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * This returns an already finished task checked against codes kept in PhoneAuthProvider,
     * whereas Firebase verifies with its server and completes later.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String phoneNumber = credential instanceof PhoneAuthCredential
                ? PhoneAuthProvider.getInstance().verify((PhoneAuthCredential) credential) : null;
        if (phoneNumber == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_VERIFICATION_CODE", "The verification code is invalid."));
        }
        return Tasks.forResult(new AuthResult(phoneNumber));
    }
}
