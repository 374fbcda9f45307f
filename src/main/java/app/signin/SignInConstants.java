/*
 * Provides a shared INTERNAL_ERROR status whose message comes from the string table, and an empty
 * array of pending results.
 */
package app.signin;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import strings.StringTable;

public final class SignInConstants
{
	public static final Status INTERNAL_ERROR_STATUS = new Status(CommonStatusCodes.INTERNAL_ERROR, StringTable.get(5527));
	private static final BasePendingResult<?>[] EMPTY_RESULTS = new BasePendingResult[0];
}
