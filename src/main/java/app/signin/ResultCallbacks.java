/*
 * Abstract base for callbacks that carry a fixed status code, with hooks for running against a
 * client connection, connection results, exceptions and failure statuses. toStatus turns a
 * RemoteException into an INTERNAL_ERROR Status.
 */
package app.signin;

import android.os.DeadObjectException;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.util.PlatformVersion;
import strings.StringTable;

public abstract class ResultCallbacks
{
	private final int statusCode;

	public ResultCallbacks(int statusCode)
	{
		super();
		this.statusCode = statusCode;
	}

	public abstract void execute(ApiClientManager.ClientConnection<?> result) throws DeadObjectException;

	public abstract void onConnectionResult(PendingCallTracker data, boolean completed);

	public abstract void onException(RuntimeException exception);

	public abstract void onFailure(Status status);

	static Status toStatus(RemoteException e) 
	{
		StringBuilder sb = new StringBuilder();

		// The version check comes first because TransactionTooLargeException exists only from API
		// level 15; such exceptions get an extra prefix.
		if (PlatformVersion.isAtLeastIceCreamSandwichMR1() && e instanceof TransactionTooLargeException)
		{
			sb.append(StringTable.get(5229));
		}

		// A null localized message is appended as the text null.
		sb.append(e.getLocalizedMessage());
		return new Status(CommonStatusCodes.INTERNAL_ERROR, sb.toString());
	}
}
