package app.signinresult;

import app.common.AccountReply;
import com.google.android.gms.common.ConnectionResult;

/**
 * The sign-in service's reply: the result and, when it succeeded, the account reply.
 */
public class SignInReply {
	private final ConnectionResult connectionResult;
	private final AccountReply accountReply;

	public SignInReply(ConnectionResult connectionResult, AccountReply accountReply) {
		this.connectionResult = connectionResult;
		this.accountReply = accountReply;
	}

	public ConnectionResult getConnectionResult() {
		return connectionResult;
	}

	public AccountReply getAccountReply() {
		return accountReply;
	}
}
