package app.pages;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;

import items.DialogModel;

import nodes.Account;

/**
 * Turns the controller's errors and messages into the dialogs the activity shows.
 */
public final class ErrorEvents {

	private ErrorEvents() {
	}

	/** The error's message in a dialog; cancelling it goes back to the controller. */
	public static DialogModel fromException(ControllerException e) {
		return new DialogModel(e);
	}

	/**
	 * The error's message in a dialog.
	 *
	 * @param finish true if cancelling the dialog ends the app
	 */
	public static DialogModel createWithFlag(ControllerException e, boolean finish) {
		return new DialogModel(e, finish);
	}

	/** A message under a title; the title also names the dialog's text view. */
	public static DialogModel create(String title, String message) {
		return fromException(new ControllerException(title, title + "\n\n" + message));
	}

	/** A plain message. */
	public static DialogModel createMessage(String message) {
		return new DialogModel(message, false);
	}

	/** The message that a verified secure channel account shows: its name. */
	public static DialogModel fromAccount(Account account) {
		return createMessage(account.getName());
	}
}
