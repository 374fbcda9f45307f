package model;

/**
 * A block of the catalog that only carries a request.
 */
public class FormBlock {

    private RequestDefinition request = new RequestDefinition();

    public RequestDefinition getRequest() {
        return request;
    }
}
