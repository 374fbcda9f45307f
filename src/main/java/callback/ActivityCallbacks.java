package callback;

import app.pages.Page;
import items.ChoiceModel;
import items.DialogModel;

/**
 * What the controller and its flows ask of the activity: show screens and dialogs, read what the
 * user typed, and know which screen is up.
 */
public interface ActivityCallbacks {

	/** Draws the page. */
	void showPage(Page page);

	/** Shows a message or progress dialog; returns once the dialog is built. */
	void showError(DialogModel dialog);

	/** Shows a list to pick from; returns once the list is built. */
	void showChoiceDialog(ChoiceModel model);

	/** Closes the progress dialog. */
	void dismissProgress();

	/** What the field holds now, or null when the screen has no such field. */
	String getInput(int fieldId);

	/** The type of the screen the user is on. */
	int getCurrentStep();

	void setScreenState(int screenType);

	/** Puts the text into the current page and draws it again. */
	void submitInput(String input);

	/** Leaves the app. */
	void onExit();

	/** Keeps the user on the current screen, drawn afresh. */
	void continueFlow();

	/** Leaves the app's screen for the one the user came from. */
	void goBack();
}
