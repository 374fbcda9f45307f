package items;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;

/**
 * A dialog the controller asks the activity to show: a message (usually an error) or a
 * progress indicator.
 */
public class DialogModel {

	private final String message;
	private final String errorId;
	private final boolean finish;
	private final boolean progress;
	private ControllerException error;

	/** A message dialog for the error; cancelling it goes back to the controller. */
	public DialogModel(ControllerException error) {
		this(error, false);
	}

	/**
	 * A message dialog for the error.
	 *
	 * @param finish true if cancelling the dialog ends the app
	 */
	public DialogModel(ControllerException error, boolean finish) {
		this.message = error.getMessage();
		this.errorId = error.getCode();
		this.finish = finish;
		this.progress = false;
		this.error = error;
	}

	/**
	 * A dialog with a message and no error id.
	 *
	 * @param progress true for a progress indicator that the user can't cancel
	 */
	public DialogModel(String message, boolean progress) {
		this.message = message;
		this.errorId = null;
		this.finish = false;
		this.progress = progress;
	}

	public String getMessage() {
		return message;
	}

	/** The error's key, which names the dialog's text view for automation. */
	public String getErrorId() {
		return errorId;
	}

	public boolean isFinish() {
		return finish;
	}

	public boolean isProgress() {
		return progress;
	}

	/** Called once the dialog's text is taken: the error it reports is released. */
	public void clearPending() {
		error = null;
	}
}
