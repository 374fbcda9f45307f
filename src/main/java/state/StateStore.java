package state;

import app.errors.ErrorReporter;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.BackupManager;

/**
 * Writes the app's stored state (accounts and notifications) out, so nothing is lost if the
 * system ends the process while the app is in the background.
 */
public final class StateStore {

	private StateStore() {
	}

	public static void flush() {
		try {
			BackupManager.getInstance().persist();
		} catch (ControllerException e) {
			ErrorReporter.showErrorDialog(e);
		}
	}
}
