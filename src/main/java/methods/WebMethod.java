package methods;

import registry.ComponentRegistry;

/**
 * A push method whose notifications name it by a web (secure channel) action id, with the message shown for it.
 */
public class WebMethod extends ComponentRegistry {

    private String id;

    private String message;

    public WebMethod() {
        super();
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }
}
