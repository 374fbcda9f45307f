/*
 * Holds four URLs loaded from a configuration table and uses them to report outcomes and to start
 * a transaction. loadConfig must succeed first: it fills primaryUrl, baseUrl, statusUrl and
 * serverUrl, decodes the first three and checks them against the registry's allowed URL prefixes.
 * Reports go out as Options handed to AppManager.submit, and submit failures are shown as error
 * dialogs. startTransaction either redirects with a numeric status code or passes serverUrl to a
 * new SecureChannelController bound to the default account.
 */
package app.auth;

import strings.StringTable;

import app.flow.SecureChannelController;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppManager;
import com.cyvevex.dp4mobile.common.managers.SecureResourceManager;

import profile.Attributes;
import app.pages.DeviceState;
import items.DialogModel;
import settings.Options;
import nodes.Account;
import callback.ActivityCallbacks;
import crypto.CryptoUtil;

import java.util.Hashtable;
import java.util.List;

public class RequestDispatcher {
    private static RequestDispatcher instance = null;
    private String baseUrl;
    private String primaryUrl;
    private String serverUrl;
    private String statusUrl;

    /**
     * Decodes once, and a second time only if the result still contains the marker string, so a
     * doubly encoded URL is unwrapped; there are never more than two passes.
     */
    private String decodeUrlParam(String value) {
        value = Attributes.decode(value);
        if (value.indexOf(StringTable.get(4723)) != -1) {
            return Attributes.decode(value);
        }
        return value;
    }

    /**
     * Submit failures are not rethrown: they are shown through the display as a dialog, so callers
     * of the send methods never see them.
     */
    private void sendReport(Options options) {
        try {
            AppManager.getInstance().submit(options);
        } catch (ControllerException controllerException) {
            AppManager.getInstance().getDisplay().showError(new DialogModel(controllerException));
        }
    }

    private void sendUrlRequest(String url) {
        Options options = new Options();
        options.setHost(url);
        sendReport(options);
    }

    /**
     * Maps a server exception code to a redirect status: one code gives 3, two codes give 5, three
     * others give 6, 7 and 8, two more give 2, and anything unmatched, including null, gives 1.
     */
    private int mapErrorCode(String exceptionCode) {
        if (StringTable.get(4724).equals(exceptionCode)) {
            return 3;
        }
        if (StringTable.get(4725).equals(exceptionCode) || StringTable.get(4726).equals(exceptionCode)) {
            return 5;
        }
        if (StringTable.get(4727).equals(exceptionCode)) {
            return 6;
        }
        if (StringTable.get(4728).equals(exceptionCode)) {
            return 7;
        }
        if (StringTable.get(4729).equals(exceptionCode)) {
            return 8;
        }
        if (StringTable.get(4730).equals(exceptionCode) || StringTable.get(4731).equals(exceptionCode)) {
            return 2;
        }
        return 1;
    }

    public static RequestDispatcher getInstance() {
        if (instance == null) {
            instance = new RequestDispatcher();
        }
        return instance;
    }

    /**
     * Prefix match against each allowed entry's host, stopping at the first hit; an empty allowed
     * list rejects every URL.
     */
    private boolean isAllowedUrl(String url) {
        List<Options> allowed = SecureResourceManager.getCurrentConfig().getRegistry().getAllowedUrls();
        boolean match = false;
        for (int i = 0; i < allowed.size(); i++) {
            if (url.startsWith(allowed.get(i).getHost())) {
                match = true;
                break;
            }
        }
        return match;
    }

    private RequestDispatcher() {
    }

    public void sendFallback() {
        // statusUrl is null until loadConfig has set it.
        sendUrlRequest(this.statusUrl);
    }

    /**
     * Appends the status as a query parameter, starting the query with '?' when baseUrl lacks the
     * separator string and adding '&' otherwise; with status 4 the URL ends in the fixed parameter
     * name followed by 4.
     */
    public void redirectWithCode(int status) {
        StringBuffer url = new StringBuffer(this.baseUrl);
        if (this.baseUrl.indexOf(StringTable.get(4732)) == -1) {
            url.append('?');
        } else {
            url.append('&');
        }
        url.append(StringTable.get(4733)).append(status);
        sendUrlRequest(url.toString());
    }

    public void handleError(ControllerException controllerException) {
        // An unrecognised exception code therefore redirects with status 1.
        redirectWithCode(mapErrorCode(controllerException.getCode()));
    }

    public void sendStatus(String status) {
        Options options = new Options();
        options.setHost(this.primaryUrl);
        Attributes.setParam(options, StringTable.get(4734), status);
        sendReport(options);
    }

    /**
     * Every failure inside is turned into the same ControllerException keyed by one message: a
     * null or empty table, a missing or empty entry, or a URL outside the allowed prefixes.
     * serverUrl must be non-empty but is neither decoded nor checked against the allowed list.
     * Fields assigned before a failure keep their new values.
     */
    public void loadConfig(Hashtable<String, String> config) throws ControllerException {
        try {
            String key = StringTable.get(4735);
            try {
                if (config == null || config.isEmpty()) {
                    throw new ControllerException(key, SecureResourceManager.getCurrentConfig().getRegistry().getFormat(key).getText());
                }
                this.primaryUrl = config.get(StringTable.get(4736));
                this.baseUrl = config.get(StringTable.get(4737));
                this.statusUrl = config.get(StringTable.get(4738));
                this.serverUrl = config.get(StringTable.get(4739));
                if (CryptoUtil.isNullOrEmpty(this.primaryUrl) || CryptoUtil.isNullOrEmpty(this.baseUrl)
                        || CryptoUtil.isNullOrEmpty(this.statusUrl) || CryptoUtil.isNullOrEmpty(this.serverUrl)) {
                    throw new ControllerException(key, SecureResourceManager.getCurrentConfig().getRegistry().getFormat(key).getText());
                }
                this.primaryUrl = decodeUrlParam(this.primaryUrl);
                this.baseUrl = decodeUrlParam(this.baseUrl);
                this.statusUrl = decodeUrlParam(this.statusUrl);
                if (!isAllowedUrl(this.primaryUrl) || !isAllowedUrl(this.baseUrl) || !isAllowedUrl(this.statusUrl)) {
                    throw new ControllerException(key, SecureResourceManager.getCurrentConfig().getRegistry().getFormat(key).getText());
                }
            } catch (Exception e) {
                throw new ControllerException(key, SecureResourceManager.getCurrentConfig().getRegistry().getFormat(key).getText());
            }
        } catch (Throwable thrown) {
            // Rethrows the checked exception unwrapped, so callers receive the ControllerException
            // itself.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Without a network it redirects with status 2; on a registered device it starts the
     * secure-channel flow; otherwise it redirects with status 4.
     */
    public void startTransaction() {
        if (!DeviceState.isNetworkAvailable()) {
            redirectWithCode(2);
        } else if (DeviceState.isDeviceRegistered()) {
            ActivityCallbacks callb = AppManager.getInstance().getDisplay();
            String defaultAccountName = SecureResourceManager.getCurrentConfig().getRegistry().getDefaultAccountName();
            List<Object> accounts = SecureResourceManager.getCurrentConfig().getEnvelopeCodec().getItems();
            Account account = null;
            // Case-insensitive name match that does not stop early, so with duplicate names the
            // last match wins; account stays null if nothing matches.
            for (int i = 0; i < accounts.size(); i++) {
                if (accounts.get(i) instanceof Account) {
                    Account acc = (Account) accounts.get(i);
                    if (acc.getName().compareToIgnoreCase(defaultAccountName) == 0) {
                        account = acc;
                    }
                }
            }
            // The controller is registered as the current flow before the challenge is set and
            // proceed is called.
            SecureChannelController controller = new SecureChannelController(callb, account);
            AppManager.getInstance().setCurrentFlow(controller);
            controller.setChallenge(this.serverUrl);
            controller.proceed();
        } else {
            redirectWithCode(4);
        }
    }

    // Rethrows checked exceptions from methods that do not declare them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
