package requests;

import android.app.Activity;

/**
 * Asks the user for runtime permissions; the answer comes back in the activity's
 * onRequestPermissionsResult.
 */
public final class PermissionRequester {

	private PermissionRequester() {
	}

	/** True when the user refused the permission before and may still be asked again. */
	public static boolean shouldShowRationale(Activity activity, String permission) {
		return activity.shouldShowRequestPermissionRationale(permission);
	}

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
