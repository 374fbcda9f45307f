package app.signinapi;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import app.common.ClientConfig;

/**
 * Builds a client of type C from its options O, reporting to the two listeners.
 */
public interface ClientBuilder<C, O> {
	C buildClient(Context context, Looper looper, ClientConfig config, O options, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener failedListener);
}
