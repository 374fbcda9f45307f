package compat;

import android.content.Context;
import android.os.Process;

/**
 * Checks a runtime permission of this process.
 */
public final class PermissionChecker {

	private PermissionChecker() {
	}

	/**
	 * @return {@link android.content.pm.PackageManager#PERMISSION_GRANTED} or
	 *         {@link android.content.pm.PackageManager#PERMISSION_DENIED}
	 */
	public static int check(Context context, String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}
