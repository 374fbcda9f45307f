package app.signin;

import app.signinresult.SignInReply;

/**
 * Hands a sign-in reply to the client on the thread that runs this task.
 */
final class SignInResponseTask implements Runnable {
	private final SignInClientImpl client;
	private final SignInReply reply;

	SignInResponseTask(SignInClientImpl client, SignInReply reply) {
		this.client = client;
		this.reply = reply;
	}

	@Override
	public void run() {
		client.handleSignInResponse(reply);
	}
}
