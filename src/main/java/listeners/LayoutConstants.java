package listeners;

import android.view.Gravity;
import android.view.ViewGroup;

/**
 * Layout constants shared by the activity, the layout factory and the error reporter.
 */
public interface LayoutConstants {

	/** Gravity of the command buttons' text. */
	int defaultAlignment = Gravity.CENTER;

	/** A view that fills its parent. */
	ViewGroup.LayoutParams FULL_LAYOUT_PARAMS = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	/** A view as wide as its parent and as high as its content. */
	ViewGroup.LayoutParams CONTENT_LAYOUT_PARAMS = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	/** Padding around the screen content, in dp. */
	int CONTENT_PADDING = 16;
}
