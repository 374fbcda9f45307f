package com.cyvevex.dp4mobile.common.managers;

import android.os.Build;

/**
 * Tells whether the app runs on a build signed with test keys, which the client risk score
 * counts as an unsafe environment.
 */
public final class IntegrityManager {

    private static final IntegrityManager instance = new IntegrityManager();

    private IntegrityManager() {
    }

    public static IntegrityManager getInstance() {
        return instance;
    }

    public boolean isDetected() {
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }
}
