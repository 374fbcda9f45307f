package methods;

import registry.ComponentRegistry;

/**
 * A push method whose notifications name it by an SMS action id, with the message shown for it.
 */
public class SmsMethod extends ComponentRegistry {

    private String id;

    private String message;

    public SmsMethod() {
        super();
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }
}
