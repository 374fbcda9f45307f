package items;

import registry.ProviderEntry;

/**
 * An input field. The controller reads what was typed by the field id.
 */
public class EditItem extends ScreenItem {

	private final int fieldId;
	private final ProviderEntry label;
	private final int maxLength;
	private final boolean numeric;
	private final boolean password;
	private final boolean masked;
	private String value;

	public EditItem(int fieldId, ProviderEntry label, int maxLength, boolean numeric, boolean password) {
		this(fieldId, label, maxLength, numeric, password, false, null);
	}

	public EditItem(int fieldId, ProviderEntry label, int maxLength, boolean numeric, boolean password, boolean masked) {
		this(fieldId, label, maxLength, numeric, password, masked, null);
	}

	/**
	 * @param fieldId the id the controller reads the value by
	 * @param label the field's title
	 * @param maxLength the most characters the field takes
	 * @param numeric digits only
	 * @param password a secret typed by the user, such as a PIN
	 * @param masked the text is shown as dots
	 * @param value the text the field starts with, or null
	 */
	public EditItem(int fieldId, ProviderEntry label, int maxLength, boolean numeric, boolean password, boolean masked, String value) {
		this.fieldId = fieldId;
		this.label = label;
		this.maxLength = maxLength;
		this.numeric = numeric;
		this.password = password;
		this.masked = masked;
		this.value = value;
	}

	public int getFieldId() {
		return fieldId;
	}

	public ProviderEntry getLabel() {
		return label;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public boolean isNumeric() {
		return numeric;
	}

	/** True when the text is hidden: a password, or a field shown masked. */
	public boolean isHidden() {
		return password || masked;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
