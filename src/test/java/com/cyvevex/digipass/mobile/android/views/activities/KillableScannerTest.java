/*
 * Tests the scanner activity and the page flow that opens it. Leaving the scanner finishes it with
 * a fixed result code. A scan page shown by DigipassActivity starts the scanner for a result, and
 * that result is written into input fields 12 and 15.
 */
package com.cyvevex.digipass.mobile.android.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import app.pages.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import strings.StringTable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KillableScannerTest {

    @Test
    public void leavingTheAppClosesTheScannerWithTheExitCode() {
        // userLeaving() simulates the user moving away from the screen, and the scanner is
        // expected to finish itself in response.
        Activity scanner = Robolectric.buildActivity(KillableQRCodeScannerSDKActivity.class).create().userLeaving().get();
        assertTrue(scanner.isFinishing());
        // The result set on leaving is expected to be 3.
        assertEquals(3, Shadows.shadowOf(scanner).getResultCode());
    }

    @Test
    public void aScanPageOpensTheScannerWhoseResultFillsFields12And15() {
        DigipassActivity activity = Robolectric.buildActivity(DigipassActivity.class).setup().get();
        Page scan = new Page();
        // A centered page with section id 1 is what this test uses to make showPage start the
        // scanner.
        scan.setCentered(true);
        scan.setSectionId(1);
        activity.showPage(scan);

        ShadowActivity shadow = Shadows.shadowOf(activity);
        // The scanner is started for a result, so the shadow records its intent, and that same
        // intent is used to deliver the result back.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(KillableQRCodeScannerSDKActivity.class.getName(), request.getComponent().getClassName());
        // The request carries an int extra under a table key, expected to be 2.
        assertEquals(2, request.getIntExtra(StringTable.get(2127), 0));

        // The result carries the scanned text and an int 2. The text lands unchanged in field 12,
        // and the 2 comes back as the string "1" in field 15.
        Intent result = new Intent().putExtra(StringTable.get(2163), "8765432").putExtra(StringTable.get(2164), 2);
        shadow.receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("8765432", activity.getInput(12));
        assertEquals("1", activity.getInput(15));
    }
}
