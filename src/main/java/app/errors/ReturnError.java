package app.errors;

/**
 * An error built from a token operation's result: the message key (the title a dialog looks up)
 * and the message to show.
 */
public class ReturnError {

    private final String title;

    private final String message;

    public ReturnError(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
