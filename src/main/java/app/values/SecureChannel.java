package app.values;

import registry.ComponentRegistry;

import settings.Options;
import settings.ScoreSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The server section of the config: the messages of server errors, the server address and the
 * request options sent to it, the addresses a link may point to, the default account, the
 * local activation code, the risk-score settings and the other names of reply fields.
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

    private ResponseAliases responseAliases = new ResponseAliases();

    private boolean pinningEnabled;

    private String authenticationMode;

    private boolean fallbackAllowed;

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

    public ResponseAliases getResponseAliases() {
        return responseAliases;
    }

    /**
     * @return true when server connections check the server's certificates with the app's own
     *         trust manager
     */
    public boolean isPinningEnabled() {
        return pinningEnabled;
    }

    /**
     * @return how the biometric store's device binding is made (the mode name), or null
     */
    public String getAuthenticationMode() {
        return authenticationMode;
    }

    /**
     * @return true when the biometric store may be opened with the device's stored secret after
     *         the binding payload is refused
     */
    public boolean isFallbackAllowed() {
        return fallbackAllowed;
    }

    /**
     * Other names a server reply may give its four result fields.
     */
    public static class ResponseAliases {

        private String firstAlias;

        private String secondAlias;

        private String thirdAlias;

        private String fourthAlias;

        public String getFirstAlias() {
            return firstAlias;
        }

        public String getSecondAlias() {
            return secondAlias;
        }

        public String getThirdAlias() {
            return thirdAlias;
        }

        public String getFourthAlias() {
            return fourthAlias;
        }
    }
}
