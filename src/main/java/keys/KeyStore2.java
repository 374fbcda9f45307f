package keys;

import registry.ComponentRegistry;

/**
 * The licence page model: the title and body of the licence agreement with the page's labels.
 */
public class KeyStore2 extends ComponentRegistry {

    private String eulaTitle;

    private String eulaBody;

    public KeyStore2() {
        super();
    }

    public String getEulaTitle() {
        return eulaTitle;
    }

    public String getEulaBody() {
        return eulaBody;
    }
}
