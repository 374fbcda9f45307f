package app.signinapi;

import app.signinresult.SignInCallbacks;

/**
 * A client of the sign-in service.
 */
public interface SignInApiClient {
	void connect();

	void signIn(SignInCallbacks callbacks);

	void disconnect();
}
