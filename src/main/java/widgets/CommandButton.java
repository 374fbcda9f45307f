package widgets;

import android.content.Context;
import android.widget.Button;

/**
 * A button that carries the action id the controller runs when it is tapped.
 */
public class CommandButton extends Button {

	private final int commandId;

	public CommandButton(Context context, int commandId) {
		super(context);
		this.commandId = commandId;
	}

	public int getCommandId() {
		return commandId;
	}
}
