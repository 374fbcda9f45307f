package items;

import java.util.List;

/**
 * A list of choices the user picks one of; each choice carries the command id the controller
 * runs for it.
 */
public class ChoiceModel {

	private final String title;
	private final String message;
	private final List<Choice> choices;

	/**
	 * @param title the dialog's title
	 * @param message the key that names the dialog's list for automation
	 * @param choices the rows, in order
	 */
	public ChoiceModel(String title, String message, List<Choice> choices) {
		this.title = title;
		this.message = message;
		this.choices = choices;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public List<Choice> getChoices() {
		return choices;
	}

	/** One row of the list. */
	public static class Choice {

		private final CharSequence label;
		private final int commandId;

		public Choice(CharSequence label, int commandId) {
			this.label = label;
			this.commandId = commandId;
		}

		public CharSequence getLabel() {
			return label;
		}

		public int getCommandId() {
			return commandId;
		}
	}
}
