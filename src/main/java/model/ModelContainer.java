/*
 * Keeps a list of model objects plus one index per model kind. Typed getters fetch the entry at
 * the stored index and cast it to the model class. Callers fill the list through getItems and
 * record positions with the setters; the container does not add items or compute indices itself. A
 * complete flag is stored next to the indices.
 */
package model;

import strings.StringTable;

import registry.ComponentRegistry;

import java.util.ArrayList;
import java.util.List;

public class ModelContainer extends ComponentRegistry {

	/**
	 * Every index starts at -1 until its setter runs; a getter called before that passes -1 to
	 * items.get, which throws IndexOutOfBoundsException.
	 */
	private int statusIndex = -1;
	private int headerIndex = -1;
	private int deviceIndex = -1;
	private int errorIndex = -1;
	private int sessionIndex = -1;
	private int tokenIndex = -1;
	private int accountIndex = -1;
	private int groupIndex = -1;
	private int messageIndex = -1;
	private int profileIndex = -1;
	private int settingsIndex = -1;
	private int extraIndex = -1;
	private int transactionIndex = -1;
	/**
	 * Changes only through setComplete; nothing here sets it from the indices or the list.
	 */
	private boolean complete = false;
	/**
	 * Order matters: each stored index must point at an object of the matching model class, or the
	 * typed getter throws ClassCastException.
	 */
	private List<Object> items = new ArrayList<>();

	public ModelContainer() {

		super(StringTable.get(4948), StringTable.get(4948));
	}

	/**
	 * Reads the live list with no bounds check, so an index at or past items.size() also throws.
	 */
	private Object getItem(int index) {
		return items.get(index);
	}

	public ProfileModel getProfile() {

		return (ProfileModel) getItem(profileIndex);
	}

	public int getProfileIndex() {

		return profileIndex;
	}

	/**
	 * Reads groupIndex but casts that entry to StatusModel.
	 */
	public StatusModel getGroup() {

		return (StatusModel) getItem(groupIndex);
	}

	/**
	 * Reads headerIndex but casts that entry to ContactModel.
	 */
	public ContactModel getHeader() {

		return (ContactModel) getItem(headerIndex);
	}

	public SessionModel getSession() {

		return (SessionModel) getItem(sessionIndex);
	}

	public TokenModel getToken() {

		return (TokenModel) getItem(tokenIndex);
	}

	public int getStatusIndex() {

		return statusIndex;
	}

	public MessageModel getMessage() {

		return (MessageModel) getItem(messageIndex);
	}

	public int getMessageIndex() {

		return messageIndex;
	}

	public ErrorModel getError() {

		return (ErrorModel) getItem(errorIndex);
	}

	/**
	 * Returns the field itself, not a copy, so items added here become visible to every typed
	 * getter.
	 */
	public List<Object> getItems() {
		return items;
	}

	public boolean isComplete() {

		return complete;
	}

	/**
	 * No setter checks its index against the list size; that check happens only when a getter
	 * reads the index.
	 */
	public void setExtraIndex(int extraIndex) {

		this.extraIndex = extraIndex;
	}

	public void setDeviceIndex(int deviceIndex) {

		this.deviceIndex = deviceIndex;
	}

	public void setAccountIndex(int accountIndex) {

		this.accountIndex = accountIndex;
	}

	public void setTransactionIndex(int transactionIndex) {

		this.transactionIndex = transactionIndex;
	}

	public void setSettingsIndex(int settingsIndex) {

		this.settingsIndex = settingsIndex;
	}

	public void setProfileIndex(int profileIndex) {
		this.profileIndex = profileIndex;
	}

	public void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}

	public void setHeaderIndex(int headerIndex) {
		this.headerIndex = headerIndex;
	}

	public void setSessionIndex(int sessionIndex) {
		this.sessionIndex = sessionIndex;
	}

	public void setTokenIndex(int tokenIndex) {
		this.tokenIndex = tokenIndex;
	}

	public void setStatusIndex(int statusIndex) {
		this.statusIndex = statusIndex;
	}

	public void setMessageIndex(int messageIndex) {
		this.messageIndex = messageIndex;
	}

	public void setErrorIndex(int errorIndex) {
		this.errorIndex = errorIndex;
	}

	public void setComplete(boolean complete) {

		this.complete = complete;
	}

	public DeviceModel getDevice() {
		return (DeviceModel) getItem(deviceIndex);
	}

	public int getDeviceIndex() {

		return deviceIndex;
	}

	public AccountModel getAccount() {
		return (AccountModel) getItem(accountIndex);
	}

	public TransactionModel getTransaction() {

		return (TransactionModel) getItem(transactionIndex);
	}

	public SettingsModel getSettingsModel() {

		return (SettingsModel)getItem(settingsIndex);
	}

	public int getSettingsIndex() {
		return settingsIndex;
	}
}
