package items;

import java.util.List;

/**
 * A titled list of label and value rows.
 */
public class ListItem extends ScreenItem {

	private final TextItem title;
	private final List<ImageItem> rows;

	public ListItem(TextItem title, List<ImageItem> rows) {
		this.title = title;
		this.rows = rows;
	}
}
