package app.signinresult;

import app.common.AccountReply;
import app.playservices.StatusInfo;

/**
 * The sign-in service's reply: the result and, when it succeeded, the account reply.
 */
public class SignInReply {
	private final StatusInfo connectionResult;
	private final AccountReply accountReply;

	public SignInReply(StatusInfo connectionResult, AccountReply accountReply) {
		this.connectionResult = connectionResult;
		this.accountReply = accountReply;
	}

	public StatusInfo getConnectionResult() {
		return connectionResult;
	}

	public AccountReply getAccountReply() {
		return accountReply;
	}
}
