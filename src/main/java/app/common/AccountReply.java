package app.common;

import android.accounts.Account;

import app.playservices.StatusInfo;

/**
 * The account part of a sign-in reply: its own result and, on success, the account.
 */
public class AccountReply {
	private final StatusInfo connectionResult;
	private final Account account;

	public AccountReply(StatusInfo connectionResult, Account account) {
		this.connectionResult = connectionResult;
		this.account = account;
	}

	public StatusInfo getConnectionResult() {
		return connectionResult;
	}

	public Account getAccount() {
		return account;
	}
}
