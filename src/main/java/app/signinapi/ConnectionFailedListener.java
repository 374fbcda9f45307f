package app.signinapi;

import app.playservices.StatusInfo;

/**
 * Told when a client could not connect.
 */
public interface ConnectionFailedListener {
	void onConnectionFailed(StatusInfo result);
}
