package nodes;

import app.profile.FieldDefinition;

import registry.ComponentRegistry;

/**
 * A token profile of the catalog: the operation the app runs with one token of the active
 * profile (its type, the token it uses and the fields it asks for), and how its result is
 * shown.
 */
public class AccountNode extends ComponentRegistry {

    private int type;

    private int tokenId;

    private boolean usesToken;

    private FieldDefinition[] fields = new FieldDefinition[0];

    private boolean writable;

    private boolean interactive;

    private boolean synchronized_;

    private boolean inputPage;

    private int sectionId;

    private FieldOptions options = new FieldOptions();

    public AccountNode() {
        super();
    }

    /**
     * @return the kind of operation; the home page lists kinds 0 and 2, links start kinds 1 and 2
     */
    public int getType() {
        return type;
    }

    /**
     * @return the index of the token of the active profile this operation uses
     */
    public int getTokenId() {
        return tokenId;
    }

    public boolean usesToken() {
        return usesToken;
    }

    /**
     * @return one definition per data field of the token, in field order
     */
    public FieldDefinition[] getFields() {
        return fields;
    }

    public boolean isWritable() {
        return writable;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public boolean isSynchronized() {
        return synchronized_;
    }

    public boolean showsInputPage() {
        return inputPage;
    }

    public int getSectionId() {
        return sectionId;
    }

    public FieldOptions getOptions() {
        return options;
    }
}
