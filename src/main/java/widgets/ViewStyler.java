package widgets;

import android.util.TypedValue;
import android.view.View;

/**
 * Spacing helpers for views made in code.
 */
public final class ViewStyler {

	private ViewStyler() {
	}

	/** Sets the same padding, given in dp, on all four sides. */
	public static void setPadding(View view, int paddingDp) {
		int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDp, view.getResources().getDisplayMetrics()));
		view.setPadding(px, px, px, px);
	}
}
