// Stand-in for Firebase's Instance ID (com.google.firebase:firebase-iid), which no registry here serves.
// It hands out this install's push token, made once and kept for the life of the process, until deleteInstanceId.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * This stub hands out a token from the start and never gives null, unlike Firebase, which
     * gives null until a token is generated.
     */
    public String getToken() {
        return token;
    }

    // drops the instance and its token; the next token is a new one (the platform then tells the app by INSTANCE_ID_EVENT)
    public void deleteInstanceId() throws IOException {
        token = UUID.randomUUID().toString();
    }
}
