package com.cyvevex.digipass.mobile.android.views.activities;

import com.cyvevex.digipass.sdk.utils.qrcodescanner.QRCodeScannerSDKActivity;

/**
 * The scanner as the app starts it. When the user leaves the app while scanning, the scanner
 * closes with {@link #RESULT_EXIT}, and {@link DigipassActivity} then exits or restarts the
 * session, as it does when the app goes to the background.
 */
public class KillableQRCodeScannerSDKActivity extends QRCodeScannerSDKActivity {

	/** The result code of a scanner closed because the user left the app. */
	public static final int RESULT_EXIT = 3;

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		setResult(RESULT_EXIT);
		finish();
	}
}
