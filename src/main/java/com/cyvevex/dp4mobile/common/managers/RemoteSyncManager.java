/*
 * Fills an AccountState from a remote source by trying an encrypted text payload first and a
 * structured record second; subclasses supply the reads for both. The payload is a four-digit
 * status followed by hex ciphertext. It is decrypted with a key derived from the user suffix and
 * from an identifier chosen by the mode in BackupManager's state, then parsed as
 * delimiter-separated key-value pairs. transform encrypts or decrypts any data under a record made
 * by combining two hex-encoded table strings. BackupManager and this singleton must both be
 * installed before load runs.
 */
package com.cyvevex.dp4mobile.common.managers;

import strings.StringTable;

import app.accounts.Account;
import account.AccountProfile;
import account.AccountState;

import app.auth.SecureChannel;
import app.auth.TokenController;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;

import crypto.CodecResult;
import crypto.CryptoUtil;

import crypto.KeyDerivation;


import profile.Attributes;
import profile.Profile;

import java.io.IOException;

public abstract class RemoteSyncManager {
	
	/**
	 * Set by a subclass; getInstance throws until it is set.
	 */
	protected static RemoteSyncManager instance;
	
	public static RemoteSyncManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(StringTable.get(2628));
		}
		return instance;
	}
	
	public void load(final AccountState state)
		throws ControllerException, IOException {
		// When no payload exists, the record is tried. If both are absent, the state is left with
		// an emptied account list and its other fields unchanged.
		if (!fillFromPayload(state)) {
			fillFromRecord(state);
		}
	}
	
	private boolean fillFromRecord(final AccountState state)
		throws ControllerException, IOException {
		final AccountProfile account = readRecord();
		if (account == null) {
			return false;
		}
		state.setMode(1);
		state.setStatus(5);
		state.setTimestamp(account.getTimestamp(), false);
		state.setLabel(account.getLabel());
		state.setEnabled(account.isEnabled());
		// An account is added only when both keys exist, and then sessionFrom always builds a
		// profile from it, so session is not null here. Expired sessions are dropped, and a kept
		// account is named with its profile id.
		if (account.getPrimaryKey() != null && account.getSecondaryKey() != null) {
			Account current = new Account();
			current.setActive(true);
			current.setPrimaryKey(account.getPrimaryKey());
			current.setSecondaryKey(account.getSecondaryKey());
			current.setRealm(account.getRealm());
			current.setIssuer(account.getIssuer());
			current.setChannel(account.getChannel());
			Profile session = BackupManager.sessionFrom(current);
			if (!session.isExpired()) {
				current.setName(session.getId());
				state.getAccounts().add(current);
			}
		}
		// Returns true even when no account was added.
		return true;
	}
	
	/**
	 * @apiNote May throw
	 */
	protected abstract AccountProfile readRecord()
		throws ControllerException, IOException;
	
	private boolean fillFromPayload(final AccountState state)
		throws ControllerException, IOException {
		
		// The list is cleared before the read, so even a missing payload leaves it empty.
		state.getAccounts().clear();
		final String payload = readPayload();
		if (payload == null) {
			return false;
		}
		
		// the first four characters hold the status, the rest is the encrypted state
		state.setStatus(Integer.parseInt(payload.substring(0, 4)));
		// When state is BackupManager's own state, as synchronize passes it, decryptPayload reads
		// this mode 2 to pick the identifier. The status is overwritten with 5 after parsing.
		state.setMode(2);
		parseState(decryptPayload(payload.substring(4)), state);
		state.setStatus(5);
		return true;
	}
	
	public abstract void commit();
	
	public abstract void flush();
	
	protected abstract int getKeyOffset();
	
	/**
	 * @apiNote May throw
	 */
	protected abstract String readPayload() throws IOException;
	
	/**
	 * Splits the text into assignments and each assignment into a key and a value; an assignment
	 * that does not split into exactly two parts is ignored. Any of the three current-account keys
	 * makes one shared default account current, so a payload without them leaves current
	 * unchanged. Each account assignment adds a new account whose sub-pairs use two further
	 * delimiters. Unknown keys and sub-keys are ignored, and a flag reads true only when it equals
	 * a fixed table string.
	 */
	private void parseState(final String state, final AccountState store) {
		final String[] assignments = Attributes.split(state, StringTable.get(2606));
		final Account current = new Account();
		current.setName(StringTable.get(2607));
		current.setDefault(true);
		for (int i = 0; i < assignments.length; i++) {
			final String[] assignment = Attributes.split(assignments[i], StringTable.get(2608));
			if (assignment.length != 2) {
				continue;
			}
			final String key = assignment[0];
			final String value = assignment[1];
			if (StringTable.get(2609).equals(key)) {
				store.setToken(value);
			} else if (StringTable.get(2610).equals(key)) {
				store.setEnabled(value.equals(StringTable.get(2611)));
			} else if (StringTable.get(2612).equals(key)) {
				store.setLabel(value);
			} else if (StringTable.get(2613).equals(key)) {
				store.setTimestamp(Integer.parseInt(value), false);
			} else if (StringTable.get(2614).equals(key)) {
				store.setCurrent(current);
				current.setPrimaryKey(CryptoUtil.hexToBytes(value));
			} else if (StringTable.get(2615).equals(key)) {
				store.setCurrent(current);
				current.setSecondaryKey(CryptoUtil.hexToBytes(value));
			} else if (StringTable.get(2616).equals(key)) {
				store.setCurrent(current);
				current.setActive(value.equals(StringTable.get(2611)));
			} else if (StringTable.get(2617).equals(key)) {
				store.setTimestamp(Integer.parseInt(value), true);
			} else if (StringTable.get(2618).equals(key)) {
				final Account account = new Account();
				store.getAccounts().add(account);
				final String[] params = Attributes.split(value, StringTable.get(2619));
				for (int j = 0; j < params.length; j++) {
					final String[] parts = Attributes.split(params[j], StringTable.get(2620));
					if (parts.length == 2) {
						final String pk = parts[0];
						final String pv = parts[1];
						if (StringTable.get(2621).equals(pk)) {
							account.setName(pv);
						} else if (StringTable.get(2622).equals(pk)) {
							account.setPrimaryKey(CryptoUtil.hexToBytes(pv));
						} else if (StringTable.get(2623).equals(pk)) {
							account.setSecondaryKey(CryptoUtil.hexToBytes(pv));
						} else if (StringTable.get(2624).equals(pk)) {
							account.setIssuer(pv);
						} else if (StringTable.get(2625).equals(pk)) {
							account.setRealm(pv);
						} else if (StringTable.get(2626).equals(pk)) {
							account.setChannel(pv);
						} else if (StringTable.get(2627).equals(pk)) {
							account.setActive(pv.equals(StringTable.get(2611)));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Method 0 encrypts with mode byte 2 and returns only the first 56 bytes, so the encrypted
	 * output must hold at least 56 bytes or arraycopy throws. Any other method decrypts with mode
	 * byte 3 and returns the whole result. In legacy mode the encryption record is a fixed table
	 * string. Otherwise, as for decryption, the record is the text made by combining the two
	 * hex-decoded table strings, and a nonzero error code from that step becomes a
	 * ControllerException.
	 */
	protected byte[] transform(final byte[] data, final int method, boolean isQR)
		throws ControllerException {
		String localEncoded = StringTable.get(2629);
		String serverEncoded = StringTable.get(2630);
		if (method == 0) {
			final String serverReccord;
			if (SessionManager.isLegacyMode()) {
				serverReccord = StringTable.get(2631);
			} else {
				final CodecResult combinedResult = CryptoUtil.processBlocks(
					CryptoUtil.hexToBytes(serverEncoded),
					CryptoUtil.hexToBytes(localEncoded));
				if (combinedResult.getErrorCode() != 0) {
					throw new ControllerException(
						TokenController.errorFromCode(combinedResult.getErrorCode()));
				}
				serverReccord = new String(combinedResult.getData());
			}
			byte[] encryptedData = SecureChannel.getInstance().encrypt(
				data,
				serverReccord,
				(byte) 2,
				isQR);
			byte[] truncatedData = new byte[56];
			System.arraycopy(encryptedData, 0, truncatedData, 0, truncatedData.length);
			return truncatedData;
		}
		final CodecResult combinedResult = CryptoUtil.processBlocks(
			CryptoUtil.hexToBytes(serverEncoded),
			CryptoUtil.hexToBytes(localEncoded));
		if (combinedResult.getErrorCode() != 0) {
			throw new ControllerException(
				TokenController.errorFromCode(combinedResult.getErrorCode()));
		}
		final String record = new String(combinedResult.getData());
		return SecureChannel.getInstance().decrypt(data, record, (byte) 3);
	}
	
	private String decryptPayload(final String payload)
		throws ControllerException {
		
		// Derives a key with length argument 32 from the identifier of the type given by the
		// state's mode, the user suffix and getKeyOffset, then decrypts the hex-decoded payload. A
		// nonzero error code becomes a ControllerException, and the plaintext bytes are turned
		// into a String with the platform default charset.
		final int mode = BackupManager.getInstance().getState().getMode();
		final int offset = getKeyOffset();
		final byte[] primaryKey = SecureChannel.getInstance().getIdentifierByType(
			mode).getBytes();
		final byte[] domainKey = BackupManager.getInstance().getUserSuffix().getBytes();
		final byte[] pbkdf = KeyDerivation.derive(primaryKey, domainKey, offset,
			32);
		
		final CodecResult ecb = CryptoUtil.decrypt(
			(byte) 3, (byte) 3,
			pbkdf, null, CryptoUtil.hexToBytes(payload));
		if (ecb.getErrorCode() != 0) {
			throw new ControllerException(
				TokenController.errorFromCode(ecb.getErrorCode()));
		}
		
		return new String(ecb.getData());
	}
}
