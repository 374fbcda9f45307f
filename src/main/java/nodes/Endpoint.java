package nodes;

import model.RequestDefinition;

import registry.ComponentRegistry;

/**
 * A server endpoint of the catalog: its three requests (base, extended, signed), the token its
 * replies are checked against, how its reply is read (transaction data or fields, open list,
 * validation) and shown (split choice, display options).
 */
public class Endpoint extends ComponentRegistry {

    private RequestDefinition baseRequest = new RequestDefinition();

    private RequestDefinition extendedRequest = new RequestDefinition();

    private RequestDefinition signedRequest = new RequestDefinition();

    private int tokenReference;

    private boolean transactionData;

    private boolean open;

    private boolean validationRequired;

    private boolean split;

    private FieldOptions options = new FieldOptions();

    public Endpoint() {
        super();
    }

    public RequestDefinition getBaseRequest() {
        return baseRequest;
    }

    public RequestDefinition getExtendedRequest() {
        return extendedRequest;
    }

    public RequestDefinition getSignedRequest() {
        return signedRequest;
    }

    public int getTokenReference() {
        return tokenReference;
    }

    public boolean isTransactionData() {
        return transactionData;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isValidationRequired() {
        return validationRequired;
    }

    public boolean isSplit() {
        return split;
    }

    public FieldOptions getOptions() {
        return options;
    }
}
