/*
 * Checks the responses collected for an endpoint, and builds the option sets for its base,
 * extended and signed requests. validateParams is the entry point: for a transaction-data endpoint
 * each channel info must hold a primary value, which is decoded and checked against the active
 * profile; otherwise each must hold rules, which are gathered into an index-to-value table and
 * checked against the session token's field count and length limits. Each failure raises
 * ControllerException with a string-table code, in some cases with the endpoint's formatted text
 * for that code. The create methods stamp the active session's device id and profile number, the
 * language code and the caller's values onto the options.
 */
package app.auth;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.PreferencesManager;

import crypto.CryptoUtil;

import channel.ChannelInfo;
import channel.ChannelRule;

import profile.Attributes;
import profile.Profile;
import profile.Validators;

import settings.Options;

import nativeapi.NativeCrypto;

import nodes.Endpoint;

import app.response.ParsedResponse;

import channel.ChannelMessage;

import app.token.TokenStore.Token;

import app.flow.FlowState;
import app.flow.SecureChannelHelper;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public final class RequestValidator {

    /**
     * The table must be non-empty, have no key 0 and hold exactly the keys 1 to n with no gaps,
     * where n is its size. n must not exceed the token's field count, and each value's length must
     * lie within the token's limits for that field. For example, keys {1,3} fail because size 2
     * requires key 2.
     */
    private static void validateFieldValues(Endpoint format, Hashtable<Integer, String> values)
            throws ControllerException {
        if (values.isEmpty()) {
            throw new ControllerException(StringTable.get(4927), format.getFormat(StringTable.get(4927)).getText());
        }

        // The token is looked up through the endpoint's token reference in the active session
        // before any per-key check runs.
        final Token token = BackupManager.getActiveSession().getToken(format.getTokenReference());
        final Enumeration<Integer> keys = values.keys();
        while (keys.hasMoreElements()) {
            // Index 0 is forbidden.
            if (keys.nextElement().intValue() == 0) {
                throw new ControllerException(StringTable.get(4928), format.getFormat(StringTable.get(4928)).getText());
            }
        }

        // All values from 1 to no of values must exist.
        for (int i = 1; i <= values.size(); i++) {
            // A key 0 would also fail here, since it leaves one of 1..n unfilled; both checks
            // raise the same code.
            if (!values.containsKey(new Integer(i))) {
                throw new ControllerException(StringTable.get(4928), format.getFormat(StringTable.get(4928)).getText());
            }
        }

        // Check the count and the lengths against the token.
        if (values.size() > token.getFieldCount()) {
            // By this point the keys are exactly 1..n, so this compares the number of fields
            // supplied with the token's field count.
            throw new ControllerException(StringTable.get(4927), format.getFormat(StringTable.get(4927)).getText());
        }

        // Field i is checked against array slot i - 1; for example, the value at key 2 is compared
        // with getMaxLengths()[1] and getMinLengths()[1].
        for (int i = 1; i <= values.size(); i++) {
            // Max length.
            if (values.get(new Integer(i)).length() > token.getMaxLengths()[i - 1] ||
                // Min length.
                values.get(new Integer(i)).length() < token.getMinLengths()[i - 1]) {
                throw new ControllerException(StringTable.get(4928), format.getFormat(StringTable.get(4928)).getText());
            }
        }
    }

    private static void validateTransactionData(Endpoint format, String encodedTransactionData) throws ControllerException {
        // The checks run in a fixed order, so a message failing several of them reports the device
        // mismatch first, then the flags, then the token.
        final ChannelMessage message = NativeCrypto.decode(encodedTransactionData).getMessage();
        final ParsedResponse parsedResponse = SecureChannelHelper.parseMessage(message, format);

        // The message must belong to the active profile.
        final Profile active = BackupManager.getActiveSession();
        if (!message.deviceId.equals(active.getDeviceId())) {
            throw new ControllerException(StringTable.get(4931));
        }

        // Both flags must be set.
        if (!(parsedResponse.isPrimaryFlagSet() && parsedResponse.isSecondaryFlagSet())) {
            throw new ControllerException(StringTable.get(4930));
        }

        if (!Validators.isValid(active.getToken(parsedResponse.getTokenReference()))) {
            throw new ControllerException(StringTable.get(4929));
        }
    }

    public static void validateParams(Endpoint format, boolean secure, List<ChannelInfo> channelInfos)
            throws ControllerException {

        // A secure request needs at least one response.
        if (secure && (channelInfos == null || channelInfos.isEmpty())) {
            // The flag is set before throwing, so it is already set when the exception reaches the
            // caller.
            FlowState.missingResponse = true;
            throw new ControllerException(StringTable.get(4932), format.getFormat(StringTable.get(4932)).getText());
        }

        // A non-secure call with a null list skips every check and returns normally.
        if (channelInfos != null) {
            for (int i = 0; i < channelInfos.size(); i++) {
                final ChannelInfo channelInfo = channelInfos.get(i);
                if (format.isTransactionData()) {
                    // Check for a transaction data response.
                    if (channelInfo.getPrimaryValue() == null || channelInfo.getRules().size() > 0) {
                        throw new ControllerException(StringTable.get(4933));
                    }

                    validateTransactionData(format, channelInfo.getPrimaryValue());
                } else {
                    // Check for a fields response.
                    if (channelInfo.getPrimaryValue() != null || channelInfo.getRules().size() == 0) {
                        throw new ControllerException(StringTable.get(4934));
                    }

                    final Hashtable<Integer, String> values = new Hashtable<Integer, String>();
                    for (int j = 0; j < channelInfo.getRules().size(); j++) {
                        final ChannelRule rule = channelInfo.getRules().get(j);
                        final int id = rule.getIndex();
                        // Negative indexes are dropped and a repeated index keeps its last value,
                        // so the table can end up smaller than the rule list, or empty, which
                        // validateFieldValues rejects.
                        if (id >= 0) {
                            values.put(new Integer(id), rule.getValue());
                        }
                    }

                    validateFieldValues(format, values);
                }
            }
        }
    }

    public static Options createBaseRequest(Endpoint format, String uc) {
        // The parameters are written onto the options returned by getBaseRequest().getOptions(),
        // with no copy() call, unlike createExtendedRequest.
        final Options request = format.getBaseRequest().getOptions();
        final String deviceID = BackupManager.getActiveSession().getDeviceId();
        Attributes.setParam(request, StringTable.get(4935), deviceID);
        final String profileNumber = Integer.toString(BackupManager.getActiveSession().getProfileNumber());
        Attributes.setParam(request, StringTable.get(4936), profileNumber);
        final String languageCode = PreferencesManager.getInstance().getLocaleSettings().getLanguageCode();
        // The language parameter is set only when the locale gives a non-empty code.
        if (!CryptoUtil.isNullOrEmpty(languageCode)) {
            Attributes.setParam(request, StringTable.get(4937), languageCode);
        }
        Attributes.setParam(request, StringTable.get(4938), uc);
        return request;
    }

    public static Options createExtendedRequest(Endpoint format, String uc, String um) {
        // Parameters are written onto the result of copy(), and that copy is what is returned.
        final Options request = format.getExtendedRequest().getOptions().copy();
        final String deviceID = BackupManager.getActiveSession().getDeviceId();
        Attributes.setParam(request, StringTable.get(4939), deviceID);
        final String profileNumber = Integer.toString(BackupManager.getActiveSession().getProfileNumber());
        Attributes.setParam(request, StringTable.get(4940), profileNumber);
        Attributes.setParam(request, StringTable.get(4941), uc);
        final String languageCode = PreferencesManager.getInstance().getLocaleSettings().getLanguageCode();
        if (!CryptoUtil.isNullOrEmpty(languageCode)) {
            Attributes.setParam(request, StringTable.get(4942), languageCode);
        }
        Attributes.setParam(request, StringTable.get(4943), um);
        return request;
    }

    public static Options createSignedRequest(Endpoint format, String uc) {
        final Options request = format.getSignedRequest().getOptions();
        final String deviceID = BackupManager.getActiveSession().getDeviceId();
        Attributes.setParam(request, StringTable.get(4944), deviceID);
        final String profileNumber = Integer.toString(BackupManager.getActiveSession().getProfileNumber());
        Attributes.setParam(request, StringTable.get(4945), profileNumber);
        Attributes.setParam(request, StringTable.get(4946), uc);
        final String languageCode = PreferencesManager.getInstance().getLocaleSettings().getLanguageCode();
        if (!CryptoUtil.isNullOrEmpty(languageCode)) {
            Attributes.setParam(request, StringTable.get(4947), languageCode);
        }

        // After the common parameters, normalizeFields may fill the idp and domain parameters or
        // cut the host and token.
        CredentialSettings.normalizeFields(request);
        return request;
    }
}
