package com.google.firebase.iid;

/**
 * Stand-in for firebase-iid's InstanceIdResult (see FirebaseInstanceId): the install's FCM token.
 */
public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
