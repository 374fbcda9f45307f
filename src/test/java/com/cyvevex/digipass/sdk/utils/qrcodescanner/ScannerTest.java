/*
 * Tests the QR scanner activity and the payload reader under Robolectric. The first test creates
 * the activity without resuming it and expects it to finish at once with result code 2 and a
 * QRCodeScannerSDKException of code -4503 in its result intent. The second passes
 * QRCodeScannerSDKJNIWrapper.extractPayload buffers whose length headers have the high bit set, so
 * a signed read would give a negative length.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import strings.StringTable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScannerTest {

    @Test
    public void scannerWithoutCameraAccessFinishesWithItsError() {
        // A device skips onResume for an activity that finished in onCreate: create only.
        Activity activity = Robolectric.buildActivity(QRCodeScannerSDKActivity.class).create().get();
        ShadowActivity shadow = org.robolectric.Shadows.shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(2, shadow.getResultCode());
        QRCodeScannerSDKException error = (QRCodeScannerSDKException) shadow.getResultIntent()
                .getSerializableExtra(StringTable.get(4));
        assertEquals(-4503, error.getErrorCode());
    }

    @Test
    public void payloadLengthHeadersAreUnsigned() {
        // Header 0x90 read unsigned is 144, so one header byte plus 144 payload bytes fill the
        // 0x91-byte buffer exactly.
        byte[] oneByteHeader = new byte[0x91];
        oneByteHeader[0] = (byte) 0x90;
        Arrays.fill(oneByteHeader, 1, 0x91, (byte) 7);
        byte[] payload = QRCodeScannerSDKJNIWrapper.extractPayload(oneByteHeader, 25);
        assertEquals(0x90, payload.length);
        assertEquals(7, payload[0x8f]);

        // The two-byte header 0x0003 gives three bytes; the trailing 4 lies past that length and
        // is left out.
        byte[] twoByteHeader = new byte[] { 0x00, 0x03, 1, 2, 3, 4 };
        assertArrayEquals(new byte[] { 1, 2, 3 }, QRCodeScannerSDKJNIWrapper.extractPayload(twoByteHeader, 40));
        // High byte 0x80 must give 0x8001, which is 32769, rather than a negative length.
        byte[] longHeader = new byte[2 + 0x8001];
        longHeader[0] = (byte) 0x80;
        longHeader[1] = 0x01;
        assertEquals(0x8001, QRCodeScannerSDKJNIWrapper.extractPayload(longHeader, 40).length);
    }
}
