/*
 * Decides once, from the current configuration's envelope items, whether any visible request
 * carries a particular attribute, and caches that answer in two static flags. When the answer is
 * true, applyStoredCredentials takes three values from a state table and storeCredentials joins
 * them into one token on the backup state and persists it. normalizeFields reads a saved token
 * back, split at a separator, either to fill two request attributes or, when the third part
 * differs from a default, to cut the request's host and token short. RequestValidator calls
 * normalizeFields on each signed request it builds.
 */
package app.auth;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.PreferencesManager;
import com.cyvevex.dp4mobile.common.managers.SecureResourceManager;

import crypto.CryptoUtil;

import profile.Attributes;

import settings.Options;

import model.FormBlock;
import model.RequestDefinition;
import nodes.Endpoint;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public final class CredentialSettings {
    /**
     * Both flags are set only inside hasSpecialAccount and nothing in this class resets them, so
     * the first scan's answer holds for every later call.
     */
    private static boolean initialized = false;
    private static boolean found = false;

    public static boolean hasSpecialAccount() {
        if (!initialized) {
            // Collects the request options of every visible block and response format.
            List<Options> accountsList = new ArrayList<Options>();
            // Only FormBlock and Endpoint items contribute; the two kinds use different visibility
            // tests, isVisible on the block's request and a negated isHidden on the endpoint's
            // extended request, and any other item is skipped.
            List<Object> children = SecureResourceManager.getCurrentConfig().getEnvelopeCodec().getItems();
            for (int i = 0; i < children.size(); i++) {
                final Object child = children.get(i);
                if (child instanceof FormBlock) {
                    final RequestDefinition ecopBlockReq = ((FormBlock) child).getRequest();
                    if (ecopBlockReq.isVisible()) {
                        accountsList.add(ecopBlockReq.getOptions());
                    }
                } else if (child instanceof Endpoint) {
                    final Endpoint ecopRespFormat = (Endpoint) child;
                    if (!ecopRespFormat.getExtendedRequest().isHidden()) {
                        accountsList.add(ecopRespFormat.getExtendedRequest().getOptions());
                    }
                }
            }

            // Stops at the first option set carrying the attribute; if the list is empty or none
            // carry it, found stays false but initialized still becomes true.
            for (int i = 0; i < accountsList.size(); i++) {
                if (Attributes.hasAttribute(accountsList.get(i), StringTable.get(4754))) {
                    found = true;
                    break;
                }
            }
            initialized = true;
        }

        return found;
    }

    public static void applyStoredCredentials(Hashtable<String, Object> state) throws ControllerException {
        if (hasSpecialAccount()) {
            // The values are cast to String, so a missing key gives null, which is passed on
            // unchanged to storeCredentials.
            final String username = (String) state.get(StringTable.get(4755));
            final String password = (String) state.get(StringTable.get(4756));
            final String domain   = (String) state.get(StringTable.get(4757));

            storeCredentials(username, password, domain);
        }
    }

    public static void normalizeFields(Options settings) {
        final String idp = StringTable.get(4758);
        // Runs only when the settings already carry the idp attribute; otherwise the settings are
        // left as they are.
        if (Attributes.hasAttribute(settings, idp)) {
            String savedCredentials = BackupManager.getInstance().getState().getToken();
            boolean canDecodePreviouslySavedCredentials = true;

            // The saved value holds three parts joined by a separator; without one the defaults are used.
            String savedIdp;
            String savedDomain;
            String savedUsername;
            if (!CryptoUtil.isNullOrEmpty(savedCredentials) && savedCredentials.indexOf(StringTable.get(4759)) != -1) {
                final int firstSaltPos  = savedCredentials.indexOf(StringTable.get(4759));
                // The second separator is searched for from just after the first, giving three
                // parts. For example, with separator S the token abSdeSf has separators at 2 and
                // 5, so idp is ab, domain is de and the third part is f.
                final int secondSaltPos = savedCredentials.indexOf(StringTable.get(4759), firstSaltPos+1);

                savedIdp      = savedCredentials.substring(0, firstSaltPos);
                savedDomain   = savedCredentials.substring(firstSaltPos+1, secondSaltPos);
                savedUsername = savedCredentials.substring(secondSaltPos+1);

                final String defaultUsername = StringTable.get(4760);

                // A third part other than the default switches to the trimming branch below, and
                // the saved idp and domain are then not applied.
                if (!defaultUsername.equals(savedUsername)) {
                    canDecodePreviouslySavedCredentials = false;
                }
            } else {
                // With no usable saved token the preference defaults are used, and the flag stays
                // true so they are applied below.
                savedIdp      = PreferencesManager.getInstance().getDefaultIdp();
                savedDomain   = PreferencesManager.getInstance().getDefaultDomain();
            }

            if (canDecodePreviouslySavedCredentials) {
                // Each attribute takes its saved value unless that value is the key itself.
                if (!idp.equals(savedIdp)) {
                    Attributes.setParam(settings, idp, savedIdp);
                }

                final String userDomain = StringTable.get(4761);
                if (!userDomain.equals(savedDomain)) {
                    Attributes.setParam(settings, userDomain, savedDomain);
                }
            } else {
                // Both texts are cut off where the key first appears.
                final String host = settings.getHost();
                // For example, a host abcKxyz with key K becomes abc; the token is cut the same
                // way.
                settings.setHost(host.substring(0, host.indexOf(idp)));

                final String token = settings.getToken();
                settings.setToken(token.substring(0, token.indexOf(idp)));
            }
        }
    }

    // Saves the three values joined by a separator and persists them.
    private static void storeCredentials(final String username, final String password, final String folder) throws ControllerException {
        // Saves when the folder is non-empty, or when both username and password are non-empty;
        // otherwise the stored token is left untouched. The parts are joined in the order
        // username, password, folder.
        if (!CryptoUtil.isNullOrEmpty(folder) || (!CryptoUtil.isNullOrEmpty(username) && !CryptoUtil.isNullOrEmpty(password))) {
            final String saltDelimiter = StringTable.get(4762);
            final String credentialsToBeSaved = username + saltDelimiter + password + saltDelimiter + folder;

            BackupManager.getInstance().getState().setToken(credentialsToBeSaved);
            // The token is set on the state before persist, so the persisted copy includes the new
            // value.
            BackupManager.getInstance().persist();
        }
    }

}
