/*
 * Drives one sign-in attempt per connect call: connect disconnects any earlier client, builds a
 * new one with this object as its connection and failure listener, stores the result listener,
 * then either connects or, with no scopes, posts an EmptyScopesTask. Once connected, sign-in
 * starts, and its reply is posted back to the handler thread. handleSignInResponse reports success
 * or failure to the listener and disconnects the client in every branch. The callbacks use
 * signInClient and callbacks, so connect must run before any of them fires.
 */
package app.signin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.signin.SignInOptions;

import java.util.Set;

import app.common.AccountReply;
import app.common.ClientConfig;
import com.google.android.gms.common.internal.Preconditions;
import app.signinapi.ClientBuilder;
import app.signinapi.SignInApiClient;
import app.signinapi.SignInDefaults;
import app.signinresult.SignInCallbacks;
import app.signinresult.SignInReply;
import strings.StringTable;

public final class SignInClientImpl extends SignInCallbacks
implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	private static ClientBuilder<? extends SignInApiClient, SignInOptions> DEFAULT_CLIENT_BUILDER = SignInDefaults.DEFAULT_BUILDER;

	private final Context context;
	private final Handler handler;
	private final ClientBuilder<? extends SignInApiClient, SignInOptions> clientBuilder;

	private Set<Scope> scopes;
	private ClientConfig clientSettings;
	private SignInApiClient signInClient;
	SignInResultListener callbacks;

	public SignInClientImpl(Context context, Handler handler, ClientConfig clientSettings)
	{
		this(context, handler, clientSettings, DEFAULT_CLIENT_BUILDER);
	}

	public SignInClientImpl(Context context, Handler handler, ClientConfig clientSettings, ClientBuilder<? extends SignInApiClient, SignInOptions> clientBuilder)
	{
		this.context = context;
		this.handler = handler;
		this.clientSettings = Preconditions.checkNotNull(clientSettings, StringTable.get(5439));
		// Scopes are read once here; connect and the success report both use this value.
		this.scopes = clientSettings.getScopes();
		this.clientBuilder = clientBuilder;
	}

	@Override
	public final void onConnectionSuspended(int cause)
	{
		// A suspended connection is dropped rather than kept for reconnection.
		this.signInClient.disconnect();
	}

	@Override
	public final void onConnectionFailed(ConnectionResult result)
	{
		this.callbacks.onSignInFailed(result);
	}

	@Override
	public final void onConnected(Bundle connectionHint)
	{
		this.signInClient.signIn(this);
	}

	final void handleSignInResponse(SignInReply signInResponse)
	{
		ConnectionResult connectionResult = signInResponse.getConnectionResult();
		
		// Success needs both the outer result and the result inside the account reply to succeed.
		if (connectionResult.isSuccess())
		{
			AccountReply response = signInResponse.getAccountReply();
			connectionResult = response.getConnectionResult();
			
			if (!connectionResult.isSuccess()){
				
				String s = String.valueOf(connectionResult);
				
				StringBuilder sb = new StringBuilder(s.length() + 48);
				sb.append(StringTable.get(5440)).append(s);				
				
				// The new Exception is logged only to record a stack trace alongside the message.
				Log.wtf(StringTable.get(5441), sb.toString(), new Exception());
				
				this.callbacks.onSignInFailed(connectionResult);
				signInClient.disconnect();

				// Returning here skips the shared disconnect below, which has already run.
				return;
			}
			
			this.callbacks.onSignInSucceeded(response.getAccount(), scopes);
		}
		else
		{
			this.callbacks.onSignInFailed(connectionResult);
		}
		
		signInClient.disconnect();		
	}

	@Override
	public final void onSignInComplete(SignInReply signInResponse)
	{
		// Posting moves handling of the reply onto the handler's thread.
		this.handler.post(new SignInResponseTask(this, signInResponse));
	}

	public final void connect(SignInResultListener listener)
	{
		if (signInClient != null)
		{
			signInClient.disconnect();
		}
		
		// The session id is the identity hash of this object, so repeated connects on one instance
		// reuse the same id.
		clientSettings.setClientSessionId(System.identityHashCode(this));
		
		this.signInClient = this.clientBuilder.buildClient(this.context, this.handler.getLooper(), this.clientSettings, this.clientSettings.getSignInSettings(), this, this);
		this.callbacks = listener;
		
		// Without scopes to request, completion is posted instead of connecting
		if (this.scopes == null || this.scopes.isEmpty())
		{
			// The client is still built in this case, so a later disconnect has one to release.
			handler.post(new EmptyScopesTask(this));
			return;
		}
		
		this.signInClient.connect();
	}

	public final void disconnect()
	{
		if (this.signInClient != null)
		{
			this.signInClient.disconnect();
		}
	}
}
