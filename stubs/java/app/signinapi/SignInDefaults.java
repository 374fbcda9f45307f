package app.signinapi;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.signin.SignInOptions;

import app.signinresult.SignInCallbacks;
import app.signinresult.SignInReply;

/**
 * Stands in for Play services' default sign-in client, whose service runs in Play services on the
 * device, a host that can't be had here: connecting reports that the service is missing (code 1),
 * and a sign-in asked for anyway completes with that failure.
 */
public final class SignInDefaults {
	public static final ClientBuilder<? extends SignInApiClient, SignInOptions> DEFAULT_BUILDER =
			(context, looper, config, options, connectionCallbacks, failedListener) -> new SignInApiClient() {
				private final ConnectionResult missing = new ConnectionResult(ConnectionResult.SERVICE_MISSING);

				@Override
				public void connect() {
					failedListener.onConnectionFailed(missing);
				}

				@Override
				public void signIn(SignInCallbacks callbacks) {
					callbacks.onSignInComplete(new SignInReply(missing, null));
				}

				@Override
				public void disconnect() {
				}
			};

	private SignInDefaults() {
	}
}
