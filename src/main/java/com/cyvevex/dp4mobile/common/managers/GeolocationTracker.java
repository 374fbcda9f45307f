/*
 * Runs a one-shot background location fetch using the geolocation settings of the current
 * configuration, and records the outcome for later polling. requestLocation does nothing unless
 * the settings are enabled; otherwise it starts a new thread. That thread resets the shared status
 * and result, calls the subclass's fetchLocation, then sets status to 2 on return or 1 on any
 * exception. Last, it stores a true flag under GEOLOCATION_STATUS_ACQUIRED in ContextDataManager.
 * getStatus and getResult read those shared fields from any thread.
 */
package com.cyvevex.dp4mobile.common.managers;

import strings.StringTable;

import app.state.AppContext;
import com.cyvevex.digipass.sdk.utils.geolocation.GeolocationSDKException;
import geo.GeolocationSettings;
import geo.GeolocationStep;

import java.util.List;

public abstract class GeolocationTracker {
	protected int status;
	protected boolean result;
	protected static GeolocationTracker instance;
	
	/**
	 * Returns the singleton that a subclass must assign to instance beforehand; until then it
	 * throws IllegalStateException.
	 */
	public static GeolocationTracker getInstance() {
		if (instance != null)
			return instance;
			
		throw new IllegalStateException(StringTable.decode(0x96F));
	}
	
	public void requestLocation() {
		AppContext config = SecureResourceManager.getCurrentConfig();
		final GeolocationSettings settings = config.getParameters().getGeolocationSettings();	
		
		if (settings.isEnabled()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Both fields are reset on the worker thread, not the caller's, so a poll made
					// just after requestLocation returns may still see the previous run's values.
					status = 0;
					result = false;
					int accuracy = settings.getAccuracy();
					int expire = settings.getExpirationDelay();
					final List<GeolocationStep> steps = settings.getSteps();
					
					try {
						result = fetchLocation(accuracy, expire, steps);
						status = 2;
					}
					catch (Exception e) {
						status = 1;
					}				
									
					ContextDataManager.Type key = ContextDataManager.Type.GEOLOCATION_STATUS_ACQUIRED;
					ContextDataManager.clear(key);
					ContextDataManager.save(true, key);
				}
			}).start();			
		}
	}
	
	protected abstract boolean isEnabled();
	
	/**
	 * Tries to acquire a location for the given settings.
	 */
	protected abstract boolean fetchLocation(int locationAccuracy, int expirationDelay, List<GeolocationStep> steps) throws GeolocationSDKException;	
	
	public int getStatus() {
		return this.status;
	}
	
	public boolean getResult() {
		return this.result;
	}
	
}
