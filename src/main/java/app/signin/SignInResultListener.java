package app.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

import com.google.android.gms.common.ConnectionResult;

/**
 * Told how a sign-in ended: the account and granted scopes, or the failure.
 */
public interface SignInResultListener {
	void onSignInSucceeded(Account account, Set<Scope> scopes);

	void onSignInFailed(ConnectionResult result);
}
