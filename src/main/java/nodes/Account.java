package nodes;

import registry.ComponentRegistry;

import settings.Options;

/**
 * A server account of the catalog, for secure-channel transactions: its region, the request
 * options sent for it, how its transactions run (strict, asynchronous, retried) and how their
 * code is shown (masked or not, the mask, the countdown length).
 */
public class Account extends ComponentRegistry {

    private String region;

    private int sectionId;

    private Options options = new Options();

    private boolean strict;

    private boolean async;

    private boolean retryable;

    private String selectedAccountId;

    private boolean masked;

    private String mask;

    private int countdownLength;

    public Account() {
        super();
    }

    public String getRegion() {
        return region;
    }

    public int getSectionId() {
        return sectionId;
    }

    public Options getOptions() {
        return options;
    }

    public boolean isStrict() {
        return strict;
    }

    public boolean isAsync() {
        return async;
    }

    public boolean isRetryable() {
        return retryable;
    }

    /**
     * Remembers the account id a transaction message names.
     */
    public void selectAccount(String accountId) {
        this.selectedAccountId = accountId;
    }

    /**
     * @return true when the signed code is shown masked
     */
    public boolean isMasked() {
        return masked;
    }

    /**
     * @return the mask of the signed code
     */
    public String getMask() {
        return mask;
    }

    /**
     * @return the length of the countdown shown with the signed code
     */
    public int getCountdownLength() {
        return countdownLength;
    }
}
