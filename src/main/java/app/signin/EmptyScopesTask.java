package app.signin;

import com.google.android.gms.common.ConnectionResult;

/**
 * With no scopes to ask for there is nothing to sign in to: the listener is told that sign-in is
 * required (code 4).
 */
final class EmptyScopesTask implements Runnable {
	private final SignInClientImpl client;

	EmptyScopesTask(SignInClientImpl client) {
		this.client = client;
	}

	@Override
	public void run() {
		client.callbacks.onSignInFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
	}
}
