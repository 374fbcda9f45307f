/*
 * Static helpers that give SecureChannelController a message's payload and parsed details, and
 * sign a transaction. requestSecureChannel does most of the work. When DeviceState.isEnabled and
 * SecretHolder holds no secret, it asks SessionManager to unlock with platform-specific labels.
 * Result code 1 becomes a ControllerException, 2 a FakeException, and 3 a password prompt; any
 * other code uses the session's stored setting and caches it in SecretHolder. TokenController then
 * signs with whichever password was chosen.
 */
package app.flow;

import strings.StringTable;

import app.auth.PasswordPrompt;
import app.auth.SecretHolder;
import app.auth.SessionManager;
import app.auth.TokenController;
import channel.ChannelMessage;
import app.pages.DeviceState;
import app.response.ParsedResponse;
import app.response.ResponseParser;
import results.SignedResult;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.exceptions.FakeException;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.SecureResourceManager;
import com.cyvevex.message.exception.SecureMessagingSDKException;

import crypto.CryptoUtil;

import registry.ComponentRegistry;

import profile.Profile;

import java.util.Map;

public class SecureChannelHelper {

    /**
     * Never returns normally; the SignedResult return type lets callers write return
     * throwFromEntry(...). An empty entry value raises with errKey, which callers pass as the
     * title text; a non-empty value becomes the exception key itself.
     */
    private static SignedResult throwFromEntry(String errKey, Map.Entry<Integer, String> entry) throws ControllerException {
        if (CryptoUtil.isNullOrEmpty(entry.getValue())) {
            throw new ControllerException(errKey);
        }
        throw new ControllerException(entry.getValue());
    }

    public static String extractPayload(ChannelMessage message, ComponentRegistry registry) throws ControllerException {
        // Encrypted messages get their payload from TokenController.calculateOtp; plain ones carry
        // it in rawPayload.
        if (message.encrypted) {
            return TokenController.calculateOtp(message, registry);
        } else {
            return message.rawPayload;
        }
    }

    public static ParsedResponse parseMessage(ChannelMessage message, ComponentRegistry registry) throws ControllerException {
        String payload = extractPayload(message, registry);
        try {
            if (false) {
                throw (SecureMessagingSDKException) null;
            }
            return ResponseParser.parseDetails(payload);
        } catch (SecureMessagingSDKException e) {
            // Parse failures become a ControllerException keyed by entry 1907, with message text
            // from the registry.
            String errKey = StringTable.get(1907);
            throw new ControllerException(errKey, registry.getFormat(errKey).getText());
        }
    }

    public static SignedResult requestSecureChannel(String password
                                                    , ComponentRegistry registry, ChannelMessage message
                                                    , int selectedId, boolean requireActive) throws ControllerException, FakeException {
        String osLabel;
        String cancelMessage;
        String title;
        String signingPassword = password;
        // The unlock prompt runs only when the device feature is on and no secret is cached;
        // otherwise the caller's password is used unchanged.
        if (DeviceState.isEnabled() && !SecretHolder.hasSecret()) {
            Profile session = BackupManager.getActiveSession();
            Map.Entry<Integer, String> unlocked;
            // Platform 0 takes one set of label keys; any other platform value takes the alternate
            // set.
            if (DeviceState.getPlatform() == 0) {
                osLabel = registry.getFactory(StringTable.get(1908)).getText();
                cancelMessage = registry.getFactory(StringTable.get(1909)).getText();
                title = registry.getFormat(StringTable.get(1910)).getText();
            } else {
                osLabel = registry.getFactory(StringTable.get(1911)).getText();
                cancelMessage = registry.getFactory(StringTable.get(1912)).getText();
                title = registry.getFormat(StringTable.get(1913)).getText();
            }
            String description = registry.getParser(StringTable.get(1914)).getText();
            // Remember is offered only when secret caching is on and the session has a non-empty
            // stored setting.
            boolean rememberEnabled = SecureResourceManager.getCurrentConfig().getSettings().getSecretCaching().isEnabled()
                    && SessionManager.getInstance().getSetting(session.getName()) != null
                    && !SessionManager.getInstance().getSetting(session.getName()).isEmpty();
            unlocked = SessionManager.getInstance().fetchResult(osLabel
                    , DeviceState.getPlatform()
                    , registry.getParser(StringTable.get(1915)).getText()
                    , title, description, rememberEnabled);
            boolean failed = unlocked.getKey().intValue() == 1;
            if (failed) {
                return throwFromEntry(title, unlocked);
            } else {
                boolean aborted = unlocked.getKey().intValue() == 2;
                if (aborted) {
                    throw new FakeException();
                } else {
                    boolean useFallback = unlocked.getKey().intValue() == 3;
                    if (useFallback) {
                        // The fallback asks for the password directly. Its codes 1 and 2 are
                        // handled as for the unlock prompt, and any other code takes the entered
                        // value as the signing password.
                        unlocked = PasswordPrompt.getInstance().askPassword(
                                cancelMessage
                                , registry.getParser(StringTable.get(1915)).getText()
                                , registry.getParser(StringTable.get(1916)).getText()
                                , session.getIdentifier());

                        if (unlocked.getKey().intValue() == 1) {
                            return throwFromEntry(title, unlocked);
                        } else if (unlocked.getKey().intValue() == 2) {
                            throw new FakeException();
                        }
                        signingPassword = unlocked.getValue();
                    } else {
                        // no fallback needed: reuse the stored setting and keep it for later calls
                        signingPassword = SessionManager.getInstance().getSetting(session.getName());
                        SecretHolder.setSecret(signingPassword);
                    }
                }
            }
        }
        // requireActive is passed through, so the strict token check applies during signing as
        // well.
        return TokenController.signTransaction(signingPassword, message, selectedId, registry, requireActive);
    }
}
