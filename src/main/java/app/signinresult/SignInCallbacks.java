package app.signinresult;

/**
 * Receives the sign-in service's reply.
 */
public abstract class SignInCallbacks {
	public abstract void onSignInComplete(SignInReply reply);
}
