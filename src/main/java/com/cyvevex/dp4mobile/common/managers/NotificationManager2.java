/*
 * Turns incoming notification payloads into NotificationModel objects tied to an active stored
 * account, and persists them through BackupManager. parseNotification extracts a serial from the
 * payload, finds the matching active account and takes the ids either from decrypted content or
 * from the raw payload. It then picks a message template from the configured SMS or web methods,
 * fills placeholders and saves the result. isNotificationValid re-checks the saved notification
 * against the accounts and methods and clears it when any check fails. isConfirmed combines that
 * check with the static active flag, which parseNotification resets and only setActive sets again.
 */
package com.cyvevex.dp4mobile.common.managers;

import strings.StringTable;

import app.accounts.Account;
import app.auth.SecureChannel;
import app.pages.DeviceState;
import app.task.BackoffRetryTask;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.models.NotificationModel;
import crypto.CryptoUtil;
import methods.SmsMethod;
import methods.WebMethod;
import registry.ComponentRegistry;
import profile.Attributes;

import java.util.List;
import java.util.Map;

import nativeapi.NativeCrypto;
import results.MessageResult;
import results.StringResult;

public abstract class NotificationManager2 {
	protected static boolean active;
	private static NotificationModel lastNotification;	
	protected static NotificationManager2 instance;
	
	/**
	 * Returns the subclass-assigned singleton; throws IllegalStateException until a subclass sets
	 * instance.
	 */
	public static NotificationManager2 getInstance() {
		if (instance != null)
			return instance;
			
		throw new IllegalStateException(StringTable.decode(0xAA5));
	}
	
	public static NotificationModel getLastNotification() {
		return lastNotification;
	}
	
	public static boolean isActive() {
		return active;
	}
	
	public static void setActive(boolean value) {
		active = value;		
	}
	
	public static void setLastNotification(NotificationModel model) {
		lastNotification = model;
	}	
	
	public static boolean hasRegisteredDevices() {
		return BackupManager.getInstance().getState().getNotifications().getRegisteredDevices().size() > 0;
	}
	
	/**
	 * Replaces the stored notification and persists the whole state at once, so a persist failure
	 * reaches the caller as a ControllerException.
	 */
	public static void saveNotification(NotificationModel notification) throws ControllerException {
		BackupManager.getInstance().getState().getNotifications().setNotification(notification);
		BackupManager.getInstance().persist();		
	}
	
	public static void clearNotification() throws ControllerException {
		BackupManager.getInstance().getState().getNotifications().clearNotification();	
		BackupManager.getInstance().persist();		
	}
	
	/**
	 * Validity is checked first because isNotificationValid may clear the stored notification as a
	 * side effect; the active flag alone never confirms.
	 */
	public static boolean isConfirmed() throws ControllerException {
		if (isNotificationValid())
			return isActive();		
		return false;
	}
	
	/**
	 * Returns true only when a saved notification has a serial, at least one id, an active account
	 * with that serial and a configured method with a matching id; every failed check clears the
	 * saved notification.
	 */
	public static boolean isNotificationValid() throws ControllerException {
		// Check if a notification is saved
		NotificationModel saved = BackupManager.getInstance().getState().getNotifications().getNotification();
		if (saved == null)
			return false;
		
		// Check if the notification matches some session
		try {
			String serial = saved.getSerial();
			String smsId = saved.getTdsActionId();
			String webId = saved.getSecureChannelActionId();
			
			// A serial plus at least one of the two ids is needed; a serial with only a web id
			// passes here and is then matched only against web methods.
			if (CryptoUtil.isNullOrEmpty(serial) || (CryptoUtil.isNullOrEmpty(smsId) && CryptoUtil.isNullOrEmpty(webId))) {
				clearNotification();
				return false;
			}
			
			List<Account> sessions = BackupManager.getInstance().getState().getAccounts();
			boolean validSerial = false;
			for (Account session : sessions) {			
				// Serials compare case-insensitively, and inactive accounts are skipped even when
				// their serial matches.
				if (session.isActive() && serial.compareToIgnoreCase(BackupManager.sessionFrom(session).getSerialNumber()) == 0) {
					validSerial = true;
					break;			
				}
			}
			
			if (!validSerial) {	
				clearNotification();	
				return false;
			}

			List<ComponentRegistry> methods =  SecureResourceManager.getCurrentConfig().getRandomSource().getMethods(); 
			boolean validId = false;
			for (ComponentRegistry method : methods) {
				// The SMS id is compared only with SmsMethod ids and the web id only with
				// WebMethod ids; the first match in list order ends the search.
				if ( (method instanceof SmsMethod && ((SmsMethod)method).getId().equals(smsId)) || 
					 (method instanceof WebMethod && ((WebMethod)method).getId().equals(webId)) ) {				
					validId = true;
					break;			
				}
			}		
			
			if (!validId) {
				clearNotification();
				return false;
			}
		}
		catch (ControllerException e) {
			// Any ControllerException from the checks counts as invalid; if this clear also fails,
			// that exception propagates.
			clearNotification();
			return false;
		}
		
		return true;	
	}
	
	/**
	 * For each map entry, formats the key with a pattern from the string table and replaces that
	 * placeholder with the value; a null or empty map returns the message unchanged.
	 */
	private static String applyParameters(String message, Map<String, String> parameters) {
		String formattedMessage = message;
		if (parameters != null && parameters.size() > 0) {
			for (Map.Entry<String, String> parameter : parameters.entrySet())
				formattedMessage = Attributes.replace(formattedMessage, String.format(StringTable.decode(0xAA6), new Object[] { parameter.getKey() }), parameter.getValue());
		}
		return formattedMessage;
	}
	
	/**
	 * Requests a location only when the current configuration enables geolocation and
	 * DeviceState.canResume allows it. Every exception is swallowed, including
	 * IllegalStateException when no instance has been set.
	 */
	static void startGeolocationIfAllowed() {
		try {
			boolean fetch = SecureResourceManager.getCurrentConfig().getRandomSource().isGeolocationEnabled();
			boolean resume = DeviceState.canResume();
			if (fetch && resume) {
				getInstance().requestLocation();
			}
		}
		catch (Exception geolocationError) {	
			// Errors are ignored
		}		
	}
	
	/**
	 * For each push-registered account whose push serial is empty or differs from serial, starts a
	 * BackoffRetryTask. Unlike the serial lookups elsewhere, this comparison is case-sensitive.
	 * Accounts that already hold this exact serial are skipped, and no task result is checked
	 * here.
	 */
	public static void dispatchRequest(String serial) {
		// Send all push notifications in a best effort
		List<Account> sessions = BackupManager.getInstance().getState().getAccounts();
		for (Account session : sessions) {
			if (session.isPushRegistered()) {
				String compareSerial = session.getPushSerial();
				boolean outdated = (CryptoUtil.isNullOrEmpty(compareSerial) || serial.compareTo(compareSerial) != 0); 
				if (outdated)
					new BackoffRetryTask(session, serial, 500).start(BackoffRetryTask.class.getName(), null, null);
			}
		}						
	}
	
	/*
	 * Returns the notification built from the message,
	 * or null if it does not match a stored account.
	 */
	public static NotificationModel parseNotification(String payload, Map<String, String> parameters, boolean autoParseNow, boolean fetchRemoteOnError) throws ControllerException {	
		// The fallback path reads the serial from indices 2 to 11 and the action id from index 14
		// on, so at least 15 characters are needed; a 15-character payload yields a one-character
		// action id.
		if (CryptoUtil.isNullOrEmpty(payload) || payload.length() < 15)
			return null;
		
		String sessionSerial = null;
		// This default text stays in use when no method matches, and is also the exception text
		// when decryption returns a nonzero code.
		String message = StringTable.decode(0xAA8);
		String SMSSuccessId = null, CSSuccessId = null, actionId = null;		/* ids matched against the SMS and web methods */
		NotificationModel notification = null;

		// The flag is cleared on every parse, including payloads that match no account, so
		// isConfirmed stays false until setActive(true) is called.
		active = false;
		List<Account> storedAccounts = BackupManager.getInstance().getState().getAccounts();
		// With no stored accounts, they are loaded first. When fetchRemoteOnError is set, one
		// specific error code is tolerated and any other code is rethrown as a new exception with
		// the same code and message; otherwise any load failure propagates.
		if (storedAccounts.size() == 0) {			
			if (fetchRemoteOnError) {
				try {
					SessionManager.getInstance().loadAccounts(false);
				} 
				catch (ControllerException controllerError) {					
					if (!controllerError.getCode().equals(StringTable.decode(0xAA7))) {
						throw new ControllerException(controllerError.getCode(), controllerError.getMessage());
					}
				}
			}
			else {
				SessionManager.getInstance().loadAccounts(false);
			}	
			// Try reload sessions in case of success on remote fetch
			storedAccounts = BackupManager.getInstance().getState().getAccounts();						
		}
				
		// Extract the serial number, from the parsed message if possible
		MessageResult retrieved = NativeCrypto.parseMessage(payload);				
		// Return code 0 means the native parser understood the payload; otherwise the serial is
		// the raw 10 characters from index 2, e.g. "AB0123456789XYZ" gives "0123456789".
		boolean smsOk = retrieved.getReturnCode() == 0 ? true : false;
		if (smsOk) 
			sessionSerial = retrieved.getMessage().serial;			
		else
			sessionSerial = payload.substring(2, 12);
		
		// Find the activated session with this serial number
		Account session = null;
		// Case-insensitive match against active accounts only; with no match the method returns
		// null without saving, though active was already reset and accounts may have been loaded.
		for (Account storedSession : storedAccounts) {
			if (storedSession.isActive() && sessionSerial.compareToIgnoreCase(BackupManager.sessionFrom(storedSession).getSerialNumber()) == 0) {
				session = storedSession;
				break;				
			}
		}		
		
		if (session != null) {
			String tokenId = session.getTokenId();
			if (smsOk) {				
				try {
					// Decrypts with the account's two keys and its secure-channel identifier; a
					// nonzero return code throws, and the catch below then switches to the plain
					// path.
					StringResult msgPlain = NativeCrypto.decryptMessage(session.getPrimaryKey(), session.getSecondaryKey(), retrieved.getMessage(), SecureChannel.getInstance().getIdentifierFor(session));				
	
					if (msgPlain.getReturnCode() != 0)
						throw new ControllerException(message);
						
					byte[] data = CryptoUtil.hexToBytes(msgPlain.getValue());
					
					String decrypted = new String(data);		
					// Field 1 of the split text is the web id and field 2 the SMS id. Text with
					// fewer than three fields throws an index exception, which the catch below
					// turns into the plain path.
					String[] tokens = decrypted.split(StringTable.decode(0xAA9));
					CSSuccessId = tokens[1];
					SMSSuccessId = tokens[2];
				}
				catch (Exception e) {
					// If decryption failed, take the value for the string without decryption
					actionId = payload.substring(14);
					// On this fallback the plain model is saved; CSSuccessId keeps its value if
					// the split got as far as field 1, so web matching can still use it.
					smsOk = false;
					SMSSuccessId = null;
				}
			}
			else {				
				actionId = payload.substring(14);
			}
			
			List<ComponentRegistry> methods =  SecureResourceManager.getCurrentConfig().getRandomSource().getMethods(); 
			
			// The first method in list order wins. SMS methods match actionId, which is set only
			// on the plain path; web methods match CSSuccessId, set only from decrypted content.
			// Caller parameters are applied to SMS templates only.
			for (int k = 0; k < methods.size(); k++) {
				ComponentRegistry generic = methods.get(k);
				if (generic instanceof SmsMethod && actionId != null && actionId.equals( ((SmsMethod)generic).getId()) ) {
					message = ((SmsMethod)generic).getMessage();
					message =  applyParameters(message, parameters);		
					break;
				}
				else if (generic instanceof WebMethod && CSSuccessId != null && CSSuccessId.equals( ((WebMethod)generic).getId())) {
					message = ((WebMethod)generic).getMessage();
					break;
				}	
			}
			
			// Placeholders are filled after the template is chosen, so they apply to the default
			// text as well; ids that are null on the current path are passed as null.
			message = Attributes.replace(message, StringTable.decode(0xAAA), sessionSerial);
			message = Attributes.replace(message, StringTable.decode(0xAAB), CSSuccessId);
			message = Attributes.replace(message, StringTable.decode(0xAAC), actionId);
			message = Attributes.replace(message, StringTable.decode(0xAAD), tokenId);

			// The decrypted path stores both ids, and the plain path stores only the action id.
			// The model is saved before any listener is called.
			if (smsOk) {				
				saveDecrypted(sessionSerial, message, SMSSuccessId, CSSuccessId);
				notification = new NotificationModel(sessionSerial, message, SMSSuccessId, CSSuccessId);					
			}
			else {				
				savePlain(sessionSerial, message, actionId);
				notification = new NotificationModel(sessionSerial, message, actionId);		
			}
								
			// The listener runs only when autoParseNow is set, fetchRemoteOnError is clear and a
			// listener is registered; it receives the configured target name, not the
			// notification.
			if (autoParseNow && !fetchRemoteOnError) {
				String remoteName = SecureResourceManager.getCurrentConfig().getParameters().getNotificationSettings().getTargetName();
				if (SessionManager.getInstance().getNotificationListener() != null)
					SessionManager.getInstance().getNotificationListener().onNotificationReceived(remoteName);			
			}

		}
		
		return notification;		
	}		
	
	/**
	 * Called by startGeolocationIfAllowed on the singleton; the subclass decides how the location
	 * is requested.
	 */
	protected abstract void requestLocation();
	
	private static void saveDecrypted(String serial, String message, String id, String id2) throws ControllerException {
		NotificationModel model = new NotificationModel(serial, message, id, id2);
		saveNotification(model);
	}
	
	private static void savePlain(String serial, String message, String action) throws ControllerException {			
		NotificationModel model = new NotificationModel(serial, message, action);	
		saveNotification(model);
	}
	
}
