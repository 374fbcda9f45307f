package views;

import android.view.View;

/**
 * Ids for views made in code.
 */
public final class ViewIds {

	private ViewIds() {
	}

	/** An id that no other generated view and no resource id uses. */
	public static int generateId() {
		return View.generateViewId();
	}
}
