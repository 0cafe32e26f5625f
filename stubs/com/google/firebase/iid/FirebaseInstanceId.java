// Stand-in for Firebase Instance ID: the app instance's id and messaging token, each made once
// and kept.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String id = UUID.randomUUID().toString();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getId() {
        return id;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = id + ":" + UUID.randomUUID();
        }
        return token;
    }
}
