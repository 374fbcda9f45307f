package keys;

import registry.ComponentRegistry;

/**
 * The licence page model: the title and body of the licence agreement with the page's labels.
 */
public class EulaModel extends ComponentRegistry {

    private String eulaTitle;

    private String eulaBody;

    public EulaModel() {
        super();
    }

    public String getEulaTitle() {
        return eulaTitle;
    }

    public String getEulaBody() {
        return eulaBody;
    }
}
