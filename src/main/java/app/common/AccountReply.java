package app.common;

import android.accounts.Account;

import com.google.android.gms.common.ConnectionResult;

/**
 * The account part of a sign-in reply: its own result and, on success, the account.
 */
public class AccountReply {
	private final ConnectionResult connectionResult;
	private final Account account;

	public AccountReply(ConnectionResult connectionResult, Account account) {
		this.connectionResult = connectionResult;
		this.account = account;
	}

	public ConnectionResult getConnectionResult() {
		return connectionResult;
	}

	public Account getAccount() {
		return account;
	}
}
