// Stand-in for firebase-auth's PhoneAuthProvider (com.google.firebase.auth, not served): phone
// sign-in without a Firebase service. A code is "sent" (kept here, see sentCode) and that code,
// given back for its verification id, verifies.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    public static final String PROVIDER_ID = "phone";

    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    private final SecureRandom random = new SecureRandom();
    // verification id -> {phone number, code}
    private final Map<String, String[]> pending = new HashMap<>();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
            OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    /**
     * A number of "+" and 7 to 15 digits gets a new six-digit code and verification id, reported
     * through onCodeSent, then onCodeAutoRetrievalTimeOut once the timeout has passed; any other
     * number fails.
     */
    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
            final OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]{7,15}")) {
            handler.post(() -> callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_PHONE_NUMBER", "Invalid phone number: " + phoneNumber)));
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        synchronized (pending) {
            pending.put(verificationId, new String[] {phoneNumber, code});
        }
        handler.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
        handler.postDelayed(() -> callbacks.onCodeAutoRetrievalTimeOut(verificationId), unit.toMillis(timeout));
    }

    /** The last code sent to phoneNumber that is still unused, or null. */
    public String sentCode(String phoneNumber) {
        String code = null;
        synchronized (pending) {
            for (String[] sent : pending.values()) {
                if (sent[0].equals(phoneNumber)) {
                    code = sent[1];
                }
            }
        }
        return code;
    }

    /** The phone number when the credential's code is the one sent for its id; it is used up. */
    String verify(PhoneAuthCredential credential) {
        synchronized (pending) {
            String[] sent = pending.get(credential.getVerificationId());
            if (sent == null || !sent[1].equals(credential.getSmsCode())) {
                return null;
            }
            pending.remove(credential.getVerificationId());
            return sent[0];
        }
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }
}
