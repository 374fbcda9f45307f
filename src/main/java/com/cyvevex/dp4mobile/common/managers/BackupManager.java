/*
 * Keeps one in-memory AccountState and mirrors it to a flat key-value store whose reads and writes
 * are left to subclasses through abstract hooks. saveState flattens the state into single keys
 * plus one prefixed group of keys per account, and restoreState rebuilds the state from the map
 * that loadRecords returns; ints and booleans are stored as strings and parsed back on read.
 * synchronize tries records under the current identifier first and then, when sync is allowed,
 * under two other identifier types, with RemoteSyncManager as a last resort; data found outside
 * the first attempt is migrated by persisting it under the current key. Static helpers turn
 * accounts into Profile sessions, using a stored hex id as a fallback, and a subclass must set the
 * singleton before getInstance is called.
 */
package com.cyvevex.dp4mobile.common.managers;

import strings.StringTable;

import app.accounts.Account;
import account.AccountState;

import app.auth.SecureChannel;
import app.pages.DeviceState;

import com.cyvevex.digipass.sdk.utils.securestorage.SecureStorageSDKException;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.models.NotificationsStack;

import crypto.CryptoUtil;

import profile.Attributes;
import profile.Profile;

import registry.ComponentRegistry;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.List;

public abstract class BackupManager {

	/**
	 * Set by a concrete subclass; getInstance throws IllegalStateException while it is still null.
	 */
	protected static BackupManager instance;
	
	/**
	 * The single shared state that persist writes out and synchronize refills; getState returns
	 * this same object, so callers change it in place.
	 */
	private final AccountState state = new AccountState();
	
	public AccountState getState() {
		return state;
	}
	
	public void persist()
		throws ControllerException {
		
		try {
			// The path joins the type-5 identifier with the subclass's user suffix. saveState runs
			// before writeBackup, so the backup sees the records just written.
			final String path = SecureChannel.getInstance().getIdentifierByType(5) +
				getUserSuffix();
			saveState(state);
			writeBackup(path);
		} catch (final Exception e) {
			// Every failure, including a ControllerException that was already raised, is rethrown
			// as a new ControllerException through wrapAndThrow.
			wrapAndThrow(e);
		}
	}
	
	/**
	 * @apiNote May throw
	 */
	protected abstract void writeBackup(String path)
		throws ControllerException;
	
	public void flushAll() throws ControllerException {
		// Walks the list from the end because discardIfStale may remove the entry at i; a forward
		// loop would skip the element that shifts into the removed slot.
		for (int i = state.getAccounts().size() - 1; i >= 0; i--) {
			discardIfStale(state.getAccounts().get(i));
		}
		// Also discard the default account if stale.
		if (state.getCurrent() != null) {
			discardIfStale(state.getCurrent());
		}
	}
	
	/**
	 * Removes the account and persists at once when it is inactive, or when its session is
	 * missing, expired or revoked, and also when any check throws. An unlocked account with an
	 * active profile on a device not reported compromised is kept. A locked account, or any
	 * account on a compromised device, is kept only while its profile exists and is neither
	 * expired nor revoked.
	 */
	private void discardIfStale(final Account account)
		throws ControllerException {
		try {
			if (!account.isActive()) {
				state.removeAccount(account);
				persist();
				return;
			}
			
			// sessionFrom can fall back to the stored last user id, so an account without keys may
			// still yield a profile here.
			final Profile profile = sessionFrom(account);
			
			if (!account.isLocked() && profile != null &&
				profile.isActive() && !DeviceState.isCompromised()) {
				return;
			}
			
			else if (profile == null || profile.isExpired() || profile.isRevoked()) {
				state.removeAccount(account);
				persist();
			}
		} catch (final Exception e) {
			state.removeAccount(account);
			persist();
		}
	}
	
	/**
	 * Creates the default account lazily and makes it current; later calls return that same object
	 * without renaming it.
	 */
	public Account ensureDefaultEntry() {
		if (state.getCurrent() == null) {
			final Account account = new Account();
			account.setName(StringTable.get(2703));
			account.setDefault(true);
			state.setCurrent(account);
		}
		return state.getCurrent();
	}
	
	/**
	 * @apiNote May throw
	 */
	public void synchronize()
		throws ControllerException {
		
		// Each attempt writes an identifier plus the user suffix under its own key and then calls
		// loadRecords; the first non-empty result is used.
		final String localKey = StringTable.get(2704);
		final String androidKey = StringTable.get(2705);
		final String serverKey = StringTable.get(2706);
		
		String localValue;
		String androidValue;
		String serverValue;
		Hashtable<String, Object> data;
		
		try {
			// Empties the account list first, so restoreState does not add to entries that are
			// already present.
			state.getAccounts().clear();
			
			localValue = SecureChannel.getInstance().getIdentifierByType(5) + getUserSuffix();
			writeSecureString(localKey, localValue);
			data = loadRecords();
			// Records found under the current identifier are loaded as they are, with no status
			// change and no migration.
			if (!data.isEmpty()) {
				restoreState(data, state);
				return;
			}
			
			// Without sync permission, an empty local store leaves the state with an empty account
			// list.
			if (!SecureResourceManager.getCurrentConfig().getRegistry().isSyncAllowed()) {
				return;
			}
			
			// Fall back to records stored under older identifiers and migrate them.
			androidValue = SecureChannel.getInstance().getIdentifierByType(4);
			if (androidValue != null) {
				writeSecureString(androidKey, androidValue + getUserSuffix());
				data = loadRecords();
			}
			// If the type-4 identifier is null, data is still the empty map from the first load,
			// so this branch is skipped.
			if (!data.isEmpty()) {
				restoreState(data, state);
				// After restoring from a fallback identifier, the status becomes 5, the
				// current-identifier key is written again, persist saves the state under it, and
				// the fallback key is cleared.
				state.setStatus(5);
				writeSecureString(localKey, localValue);
				persist();
				clearKey(androidKey);
				return;
			}
			
			serverValue = SecureChannel.getInstance().getIdentifierByType(3);
			if (serverValue != null) {
				writeSecureString(serverKey, serverValue + getUserSuffix());
				data = loadRecords();
			}
			if (!data.isEmpty()) {
				restoreState(data, state);
				state.setStatus(5);
				writeSecureString(localKey, localValue);
				persist();
				clearKey(serverKey);
				return;
			}
			
			// RemoteSyncManager fills the state, which is persisted locally before the remote side
			// is committed and flushed.
			RemoteSyncManager.getInstance().load(state);
			state.setStatus(5);
			writeSecureString(localKey, localValue);
			persist();
			RemoteSyncManager.getInstance().commit();
			RemoteSyncManager.getInstance().flush();
		} catch (final Exception e) {
			wrapAndThrow(e);
		}
	}
	
	private void restoreState(final Hashtable<String, Object> items,
		final AccountState state) throws IOException {
		
		// A missing int key parses a fixed table string instead, a missing boolean reads as false,
		// and missing strings and byte arrays stay null.
		state.setStatus(readInt(items, StringTable.get(2674)));
		state.setMode(readInt(items, StringTable.get(2675)));
		state.setToken(readString(items, StringTable.get(2676)));
		state.setEnabled(readBoolean(items, StringTable.get(2677)));
		state.setTimestamp(readInt(items, StringTable.get(2678)), false);
		state.setLabel(readString(items, StringTable.get(2679)));
		
		// notifications
		final byte[] rawStack = readBytes(items, StringTable.get(2680));
		// The existing notifications are kept when no serialized stack is stored.
		if (rawStack != null) {
			state.setNotifications(deserializeStack(rawStack));
		}
		
		// current
		if (items.containsKey(StringTable.get(2681)) &&
			readBoolean(items, StringTable.get(2682))) {
			Account current = ensureDefaultEntry();
			current.setPrimaryKey(readBytes(items, StringTable.get(2681)));
			current.setSecondaryKey(readBytes(items, StringTable.get(2683)));
			current.setActive(readBoolean(items, StringTable.get(2682)));
			state.setTimestamp(readInt(items, StringTable.get(2684)), true);
		}
		
		// accounts
		final int accounts = readInt(items, StringTable.get(2685));
		// Indexes run from 0 up to the stored count. An entry whose valid flag is missing or false
		// is skipped but still uses up its index, so later entries keep their own prefixes.
		for (int i = 0; i < accounts; i++) {
			final Account account = new Account();
			final String prefix = StringTable.get(2686) + i;
			account.setValid(readBoolean(items, prefix + StringTable.get(2687)));
			if (!account.isValid()) {
				continue;
			}
			account.setName(readString(items, prefix + StringTable.get(2688)));
			account.setPrimaryKey(readBytes(items, prefix + StringTable.get(2689)));
			account.setSecondaryKey(readBytes(items, prefix + StringTable.get(2690)));
			account.setIssuer(readString(items, prefix + StringTable.get(2691)));
			account.setRealm(readString(items, prefix + StringTable.get(2692)));
			account.setChannel(readString(items, prefix + StringTable.get(2693)));
			account.setActive(readBoolean(items, prefix + StringTable.get(2694)));
			account.setLocked(readBoolean(items, prefix + StringTable.get(2695)));
			account.setPrimary(readBoolean(items, prefix + StringTable.get(2696)));
			account.setOrigin(readString(items, prefix + StringTable.get(2697)));
			account.setVersion(readInt(items, prefix + StringTable.get(2698)));
			int level = readInt(items, prefix + StringTable.get(2699));
			// a missing level defaults to 3
			if (level == 0) {
				level = 3;
			}
			account.setLevel(level);
			// Valid entries without a name are dropped; saveState writes only the valid flag for
			// unnamed accounts.
			if (account.getName() != null) {
				state.addAccount(account);
			}
		}
	}
	
	/**
	 * Writes each field as its own record, turning ints and booleans into strings by appending a
	 * table string. Nothing is written for a key whose string is null or empty, or whose byte
	 * array is null.
	 */
	private void saveState(final AccountState state) throws ControllerException {
		
		// singles
		putStringIfNotEmpty(StringTable.get(2647),
			state.getStatus() + StringTable.get(2646));
		putStringIfNotEmpty(StringTable.get(2648),
			state.getMode() + StringTable.get(2646));
		final int accounts = state.getAccounts().size();
		putStringIfNotEmpty(StringTable.get(2649),
			accounts + StringTable.get(2646));
		putStringIfNotEmpty(StringTable.get(2650),
			state.getLabel());
		putStringIfNotEmpty(StringTable.get(2651),
			state.getVersion() + StringTable.get(2646));
		putStringIfNotEmpty(StringTable.get(2652),
			state.getTimestamp(false) + StringTable.get(2646));
		putStringIfNotEmpty(StringTable.get(2653),
			state.getToken());
		final byte[] stackRaw = state.getNotifications().serialize();
		putBytesIfNotNull(StringTable.get(2654), stackRaw);
		// A pending reset writes a marker under the current account's active-flag key and skips
		// its other keys, then clears the flag so the next persist writes the current account
		// normally.
		if (state.isPendingReset()) {
			putStringIfNotEmpty(StringTable.get(2655), StringTable.get(2656));
			state.setPendingReset(false);
		} else if (state.getCurrent() != null){
			// current
			final Account current = state.getCurrent();
			putBytesIfNotNull(StringTable.get(2657),
				current.getPrimaryKey());
			putBytesIfNotNull(StringTable.get(2658),
				current.getSecondaryKey());
			putStringIfNotEmpty(StringTable.get(2655),
				current.isActive() + StringTable.get(2646));
			putStringIfNotEmpty(StringTable.get(2659),
				state.getTimestamp(true) + StringTable.get(2646));
		}
		
		// others
		for (int i = 0; i < accounts; i++) {
			final Account account = state.getAccounts().get(i);
			final String prefix = StringTable.get(2660) + i;
			putStringIfNotEmpty(prefix + StringTable.get(2661),
				account.isValid() + StringTable.get(2646));
			// An unnamed account still records its valid flag, which restoreState reads before it
			// checks the name.
			if (account.getName() == null) {
				continue;
			}
			putStringIfNotEmpty(prefix + StringTable.get(2662),
				account.getName());
			putBytesIfNotNull(prefix + StringTable.get(2663),
				account.getPrimaryKey());
			putBytesIfNotNull(prefix + StringTable.get(2664),
				account.getSecondaryKey());
			putStringIfNotEmpty(prefix + StringTable.get(2665),
				account.getIssuer());
			putStringIfNotEmpty(prefix + StringTable.get(2666),
				account.getRealm());
			putStringIfNotEmpty(prefix + StringTable.get(2667),
				account.getChannel());
			putStringIfNotEmpty(prefix + StringTable.get(2668),
				account.isActive() + StringTable.get(2646));
			putStringIfNotEmpty(prefix + StringTable.get(2669),
				account.isLocked() + StringTable.get(2646));
			putStringIfNotEmpty(prefix + StringTable.get(2670),
				account.isPrimary() + StringTable.get(2646));
			putStringIfNotEmpty(prefix + StringTable.get(2671),
				account.getOrigin());
			putStringIfNotEmpty(prefix + StringTable.get(2672),
				account.getVersion() + StringTable.get(2646));
			putStringIfNotEmpty(prefix + StringTable.get(2673),
				account.getLevel() + StringTable.get(2646));
		}
		
		// cleanup
		final Hashtable<String, Object> all = loadRecords();
		// Deletes stored keys that begin with the account prefix followed by the current count;
		// for example, with 3 accounts it removes the index-3 entries left by a list that was once
		// longer.
		for (final String key : all.keySet()) {
			if (key.startsWith(StringTable.get(2660) + accounts)) {
				deleteEntry(key);
			}
		}
	}
	
	protected abstract Hashtable<String, Object> loadRecords()
		throws ControllerException;
	
	protected abstract void clearKey(String key) throws ControllerException;
	
	/**
	 * A class that cannot be found in the stream yields an empty stack, while an IOException from
	 * a malformed stream reaches the caller.
	 */
	private NotificationsStack deserializeStack(final byte[] stackRaw)
		throws IOException {
		
		NotificationsStack stack;
		try {
			final ByteArrayInputStream byteStream = new ByteArrayInputStream(stackRaw);
			final ObjectInputStream objectStream = new ObjectInputStream(byteStream);
			stack = (NotificationsStack) objectStream.readObject();
		} catch (final ClassNotFoundException e) {
			stack = new NotificationsStack();
		}
		return stack;
	}
	
	private boolean readBoolean(final Hashtable<String, Object> items, final String key) {
		// True only when the stored value equals a fixed table string; a missing key or a value
		// that is not a string reads as false.
		return StringTable.get(2700).equals(items.get(key));
	}
	
	private int readInt(final Hashtable<String, Object> items, final String key) {
		// A present value that is not numeric throws NumberFormatException, and a value that is
		// not a string throws ClassCastException.
		final String value = (String) items.get(key);
		return Integer.parseInt(value == null ? StringTable.get(2702) : value);
	}
	
	private byte[] readBytes(final Hashtable<String, Object> items, final String key) {
		return (byte[]) items.get(key);
	}
	
	private String readString(final Hashtable<String, Object> items, final String key) {
		return (String) items.get(key);
	}
	
	/**
	 * @apiNote May throw
	 */
	protected abstract void writeString(String key, String value)
		throws ControllerException;
	
	private void putStringIfNotEmpty(final String key, final String value)
		throws ControllerException {
		// Skips null and empty values, so nothing is written for them.
		if (!CryptoUtil.isNullOrEmpty(value)) {
			writeString(key, value);
		}
	}
	
	/**
	 * @apiNote May throw
	 */
	protected abstract void writeBytes(String key, byte[] value)
		throws ControllerException;
	
	private void putBytesIfNotNull(final String key, final byte[] value)
		throws ControllerException {
		if (value != null) {
			writeBytes(key, value);
		}
	}
	
	/**
	 * @apiNote May throw
	 */
	protected abstract void writeSecureString(String key, String value)
		throws SecureStorageSDKException, ControllerException;
	
	protected abstract void deleteEntry(String key)
		throws ControllerException;
	
	/**
	 * When signed in and no current account is set, the first stored account is used. When not
	 * signed in, only SessionManager's current account counts, and if it is null the lookup falls
	 * back to the last user id.
	 */
	public static Profile getActiveSession() {
		Account active = null;
		if (DeviceState.isSignedIn()) {
			active = SessionManager.getInstance().getCurrentAccount();
			if (active == null && getInstance().getState().getAccounts().size() > 0) {
				active = getInstance().getState().getAccounts().get(0);
			}
		} else {
			active = SessionManager.getInstance().getCurrentAccount();
		}
		return sessionFrom(active);
	}
	
	/**
	 * Builds a profile from the account only when both keys are present. Otherwise it uses the
	 * hex-decoded last user id from settings, and it returns null when neither exists.
	 */
	public static Profile sessionFrom(final Account account) {
		if (account != null && account.getPrimaryKey() != null &&
			account.getSecondaryKey() != null) {
			return new Profile(account);
		}
		
		final String lastId = SecureResourceManager.getCurrentConfig()
			.getSettings().getLastUserId();
		return lastId != null ? new Profile(CryptoUtil.hexToBytes(lastId)) : null;
	}
	
	public static Profile getSession() {
		return sessionOrFallback(SessionManager.getInstance().getCurrentAccount());
	}
	
	/**
	 * Works like sessionFrom, but the fallback id comes from the last-active-id setting.
	 */
	private static Profile sessionOrFallback(final Account account) {
		if (account != null && account.getPrimaryKey() != null &&
			account.getSecondaryKey() != null) {
			return new Profile(account);
		}
		
		final String activeId = SecureResourceManager.getCurrentConfig()
			.getSettings().getLastActiveId();
		return activeId != null ? new Profile(CryptoUtil.hexToBytes(activeId)) : null;
	}
	
	/**
	 * A linear search by profile id. An account lacking either key gets the fallback profile, so
	 * the first such account can match the fallback id. targetId must not be null.
	 */
	protected static Account findEntry(final String targetId) {
		final List<Account> accounts = getInstance().getState().getAccounts();
		for (int i = 0; i < accounts.size(); i++) {
			final Profile profile = sessionFrom(accounts.get(i));
			if (profile != null && targetId.equals(profile.getId())) {
				return accounts.get(i);
			}
		}
		return null;
	}
	
	protected abstract String getUserSuffix();
	
	public static BackupManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(StringTable.get(2701));
		}
		return instance;
	}
	
	/**
	 * With a config present, a ControllerException keeps its message, and any other exception gets
	 * a message built from the registry format with one placeholder replaced. Without a config,
	 * the original message is used. Both paths use the same error code and keep e as the cause.
	 */
	private void wrapAndThrow(final Exception e) throws ControllerException {
		if (SecureResourceManager.getCurrentConfig() != null) {
			final ComponentRegistry registry = SecureResourceManager.getCurrentConfig().getRegistry();
			final String codeStr = StringTable.get(2643);
			final String codeMessageFormat = registry.getFormat(codeStr).getText();
			String errMessage;
			if (e instanceof ControllerException) {
				errMessage = e.getMessage();
			} else {
				errMessage = Attributes.replace(codeMessageFormat,
					StringTable.get(2644),
					StringTable.get(2645));
			}
			throw new ControllerException(codeStr, errMessage, e);
		}
		throw new ControllerException(StringTable.get(2643), e.getMessage(), e);
	}
}
