package app.values;

import registry.ComponentRegistry;

import settings.Options;
import settings.ScoreSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The server section of the config: the messages of server errors, the server address and the
 * request options sent to it, the addresses a link may point to, the default account, the
 * local activation code and the risk-score settings.
 */
public class SecureChannel extends ComponentRegistry {

    private String serverUrl;

    private Options options = new Options();

    private List<Options> allowedUrls = new ArrayList<Options>();

    private String defaultAccountName;

    private String code;

    private boolean localMode;

    private boolean syncAllowed;

    private ScoreSettings scoreSettings = new ScoreSettings();

    public SecureChannel() {
        super();
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public Options getOptions() {
        return options;
    }

    public List<Options> getAllowedUrls() {
        return allowedUrls;
    }

    public String getDefaultAccountName() {
        return defaultAccountName;
    }

    public String getCode() {
        return code;
    }

    public boolean isLocalMode() {
        return localMode;
    }

    public boolean isSyncAllowed() {
        return syncAllowed;
    }

    public ScoreSettings getScoreSettings() {
        return scoreSettings;
    }
}
