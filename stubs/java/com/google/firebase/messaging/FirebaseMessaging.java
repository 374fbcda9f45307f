package com.google.firebase.messaging;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (Firebase's registration host can't be had here). The
 * registration token is made here for this installation: a random installation id, a colon, and the SHA-256 of that
 * id, both in URL-safe Base64, as the host would hand out one token per installation until it issues a new one.
 */
public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final String token;

    private FirebaseMessaging(String installationId) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(installationId.getBytes(StandardCharsets.UTF_8));
            token = installationId + ":" + encode(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            byte[] id = new byte[16];
            new SecureRandom().nextBytes(id);
            instance = new FirebaseMessaging(encode(id));
        }
        return instance;
    }

    /** The registration token of this installation, as a completed task. */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }

    private static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
