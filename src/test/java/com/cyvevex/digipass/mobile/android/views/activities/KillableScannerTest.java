package com.cyvevex.digipass.mobile.android.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KillableScannerTest {

    @Test
    public void leavingTheAppClosesTheScannerWithTheExitCode() {
        Activity scanner = Robolectric.buildActivity(KillableQRCodeScannerSDKActivity.class).create().userLeaving().get();
        assertTrue(scanner.isFinishing());
        assertEquals(3, Shadows.shadowOf(scanner).getResultCode());
    }
}
