/*
 * Sends a request to the registry's server URL and turns the reply into a parameter table.
 * sendRequest first stamps the Options with device, account, profile, key and version data plus a
 * fixed set of parameters all set to one constant value. It then has the subclass open the
 * connection, reads the whole body, and parses it as JSON, as key/value text or as XML, depending
 * on the content type and a marker string. finishRequest runs on both success and failure, and the
 * parsed table is then validated, may adjust the app time shift, and is checked for a server
 * result code that becomes a ControllerException.
 */
package app.auth;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppManager;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.SecureResourceManager;

import app.accounts.Account;
import profile.Attributes;
import profile.Profile;
import registry.ComponentRegistry;
import nativeapi.NativeCrypto;
import app.http.HttpResponse;
import settings.Options;
import params.ParamNames;
import crypto.CryptoUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

public abstract class ResponseHandler {
    protected static ResponseHandler instance;

    protected abstract void finishRequest() throws ControllerException;

    protected abstract HttpResponse openConnection(Options options, String url) throws IOException, KeyManagementException, NoSuchAlgorithmException;

    /**
     * Treats a null, empty or success result code as no error. One specific code maps to its own
     * exception key and registry text; any other code throws a general key whose text is the
     * server message or, when that is empty, the registry template with the code substituted into
     * its placeholder.
     */
    static void checkResponseError(String resultCode, String message, ComponentRegistry strings) throws ControllerException {
        if (!(CryptoUtil.isNullOrEmpty(resultCode) || resultCode.equals(StringTable.get(4600)))) {
            String exceptionCode;
            String text;
            if (StringTable.get(4601).equals(resultCode)) {
                exceptionCode = StringTable.get(4604);
                text = strings.getFormat(exceptionCode).getText();
            } else {
                exceptionCode = StringTable.get(4602);
                if (CryptoUtil.isNullOrEmpty(message)) {
                    text = Attributes.replace(strings.getFormat(exceptionCode).getText(), StringTable.get(4603), resultCode);
                } else {
                    text = message;
                }
            }
            throw new ControllerException(exceptionCode, text);
        }
    }

    public static ResponseHandler getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new IllegalStateException(StringTable.get(4605));
    }

    /**
     * Applies four replacements that all substitute the same string, then splits the text into
     * pairs on a delimiter. Only pairs that split into exactly two parts are kept, and null parts
     * fall back to that same string. Names matching one of the four registry aliases become fixed
     * internal keys; any other name collapses to one shared key, so a later unknown pair
     * overwrites an earlier one.
     */
    private static Hashtable<String, Object> parseParams(String data) {
        Hashtable<String, Object> params = new Hashtable<>();
        String[] pairs = Attributes.split(Attributes.replace(Attributes.replace(Attributes.replace(Attributes.replace(data.trim(), StringTable.get(4606), StringTable.get(4607)), StringTable.get(4608), StringTable.get(4607)), StringTable.get(4609), StringTable.get(4607)), StringTable.get(4610), StringTable.get(4607)), StringTable.get(4611));
        for (int i = 0; i < pairs.length; i++) {
            String kv = pairs[i];
            String key = StringTable.get(4607);
            String value;
            String[] kvs = Attributes.split(kv, StringTable.get(4612));
            if (kvs != null && kvs.length == 2) {
                String name;
                if (kvs[0] == null) {
                    name = key;
                } else {
                    name = kvs[0].trim();
                }
                if (kvs[1] == null) {
                    value = key;
                } else {
                    value = kvs[1].trim();
                }
                if (name.equals(SecureResourceManager.getCurrentConfig().getRegistry().getResponseAliases().getFirstAlias())) {
                    name = StringTable.get(4613);
                } else if (name.equals(SecureResourceManager.getCurrentConfig().getRegistry().getResponseAliases().getSecondAlias())) {
                    name = StringTable.get(4614);
                } else if (name.equals(SecureResourceManager.getCurrentConfig().getRegistry().getResponseAliases().getThirdAlias())) {
                    name = StringTable.get(4615);
                } else if (name.equals(SecureResourceManager.getCurrentConfig().getRegistry().getResponseAliases().getFourthAlias())) {
                    name = StringTable.get(4616);
                } else {
                    name = key;
                }
                params.put(name, value);
            }
        }
        return params;
    }

    /**
     * An absent or empty value does nothing. A digits-only value sets the time shift from
     * NativeCrypto.fetchServerTime and persists the backup state, but a digit string too long for
     * a long makes parseLong throw NumberFormatException, which is not caught here. Any other
     * value instead adds a fixed entry under another key.
     */
    private static void applyTimeShift(Hashtable<String, Object> params) throws ControllerException {
        String addParam = (String) params.get(StringTable.get(4617));
        if (!CryptoUtil.isNullOrEmpty(addParam)) {
            if (CryptoUtil.isDigitsOnlyString(addParam)) {
                AppManager.getInstance().setTimeShift(NativeCrypto.fetchServerTime(Long.parseLong(addParam)));
                BackupManager.getInstance().persist();
                return;
            }
            params.put(StringTable.get(4618), StringTable.get(4619));
        }
    }

    /**
     * Sets one constant value on a fixed list of parameter names, including the first eight
     * entries of ParamNames.NAMES, so that array must hold at least eight names.
     */
    public static void addHeaders(Options options) {
        Attributes.setParam(options, StringTable.get(4620), StringTable.get(4621));
        Attributes.setParam(options, StringTable.get(4622), StringTable.get(4621));
        Attributes.setParam(options, StringTable.get(4623), StringTable.get(4621));
        Attributes.setParam(options, StringTable.get(4624), StringTable.get(4621));
        Attributes.setParam(options, StringTable.get(4625), StringTable.get(4621));
        Attributes.setParam(options, StringTable.get(4626), StringTable.get(4621));
        Attributes.setParam(options, StringTable.get(4627), StringTable.get(4621));
        Attributes.setParam(options, StringTable.get(4628), StringTable.get(4621));
        Attributes.setParam(options, StringTable.get(4629), StringTable.get(4621));
        Attributes.setParam(options, StringTable.get(4630), StringTable.get(4621));
        Attributes.setParam(options, StringTable.get(4631), StringTable.get(4621));
        Attributes.setParam(options, StringTable.get(4632), StringTable.get(4621));
        for (int i = 0; i < 8; i++) {
            Attributes.setParam(options, ParamNames.NAMES[i], StringTable.get(4621));
        }
        Attributes.setParam(options, StringTable.get(4633), StringTable.get(4621));
        Attributes.setParam(options, StringTable.get(4634), StringTable.get(4621));
        Attributes.setParam(options, StringTable.get(4635), StringTable.get(4621));
        Attributes.setParam(options, StringTable.get(4636), StringTable.get(4621));
        Attributes.setParam(options, StringTable.get(4637), StringTable.get(4621));
        Attributes.setParam(options, StringTable.get(4638), StringTable.get(4621));
    }

    /**
     * Account and profile parameters are added only when present, and the profile number only for
     * a non-default profile. keyHolder.getValue may derive the key on first use and throws
     * ControllerException if that fails.
     */
    public static void addDeviceInfo(Options options) throws ControllerException {
        AppManager manager = AppManager.getInstance();
        KeyHolder keyHolder = KeyHolder.getInstance();
        String id = manager.getDeviceId();
        Attributes.setParam(options, StringTable.get(4639), id);
        Account activeAccount = manager.getActiveAccount();
        if (activeAccount != null) {
            Attributes.setParam(options, StringTable.get(4640), activeAccount.getName());
        }
        Profile activeProfile = BackupManager.getActiveSession();
        if (activeProfile != null) {
            Attributes.setParam(options, StringTable.get(4641), activeProfile.getId());
            if (!activeProfile.isDefault()) {
                Attributes.setParam(options, StringTable.get(4642), String.valueOf(activeProfile.getProfileNumber()));
            }
        }
        Attributes.setParam(options, StringTable.get(4643), keyHolder.getValue());
        // Fills the mode-dependent value only when the parameter is missing, so a value the caller
        // already set is kept.
        if (Attributes.isParamMissing(options, StringTable.get(4644))) {
            String value;
            String key = StringTable.get(4644);
            if (manager.getMode() == 2) {
                value = StringTable.get(4645);
            } else {
                value = StringTable.get(4646);
            }
            Attributes.setParam(options, key, value);
        }
        Attributes.setParam(options, StringTable.get(4647), manager.getAppVersion());
        addHeaders(options);
    }

    /**
     * Blocks until the whole body has been read.
     */
    public Hashtable<String, Object> sendRequest(Options options, ComponentRegistry strings) throws ControllerException {
        String errTitle = StringTable.get(4648);
        String errNetworkTitle = StringTable.get(4649);
        String paramsErrValue = StringTable.get(4650);
        String paramsErrKey = StringTable.get(4651);
        String paramsErrMessage = StringTable.get(4652);
        ByteArrayOutputStream buffer = null;
        Hashtable<String, Object> params;
        try {
            try {
                addDeviceInfo(options);
                HttpResponse response = openConnection(options, SecureResourceManager.getCurrentConfig().getRegistry().getServerUrl());
                int resCode = response.getStatusCode();
                // Accepts only 200 through 299; a 404, for example, throws with "404" substituted
                // into the template.
                if (resCode < 200 || resCode >= 300) {
                    throw new ControllerException(errTitle, Attributes.replace(strings.getFormat(errTitle).getText(), paramsErrKey, Integer.toString(resCode)));
                }
                // Reads in 2048-byte chunks until read returns -1.
                byte[] byteBuffer = new byte[2048];
                buffer = new ByteArrayOutputStream();
                int count = response.getBody().read(byteBuffer);
                while (count != -1) {
                    buffer.write(byteBuffer, 0, count);
                    count = response.getBody().read(byteBuffer);
                }
                byte[] data = buffer.toByteArray();
                // Decodes with the platform default charset.
                String content = new String(data);
                // Content type 2 goes to the JSON parser; other text goes to parseParams when the
                // marker string is absent and to the XML reader when it is present.
                if (response.getContentType() == 2) {
                    params = JsonParser.parse(content);
                } else if (content.indexOf(StringTable.get(4653)) == -1) {
                    params = parseParams(content);
                } else {
                    params = XmlConfigReader.parseXml(content);
                }
            } catch (ControllerException ce) {
                throw ce;
            } catch (UnknownHostException uhe) {
                throw new ControllerException(errNetworkTitle, SecureResourceManager.getCurrentConfig().getRegistry().getFormat(errNetworkTitle).getText(), uhe);
            } catch (SocketTimeoutException e2) {
                throw new ControllerException(paramsErrMessage, Attributes.replace(SecureResourceManager.getCurrentConfig().getRegistry().getFormat(paramsErrMessage).getText(), paramsErrKey, StringTable.get(4656)), e2);
            } catch (Exception ge) {
                throw new ControllerException(paramsErrMessage, Attributes.replace(SecureResourceManager.getCurrentConfig().getRegistry().getFormat(paramsErrMessage).getText(), paramsErrKey, paramsErrValue), ge);
            }
        } catch (Throwable th) {
            // Release the request and the buffer before passing the error on.
            try {
                finishRequest();
                if (buffer != null) {
                    buffer.close();
                }
            } catch (Exception e3) {
                throw new ControllerException(paramsErrMessage, Attributes.replace(SecureResourceManager.getCurrentConfig().getRegistry().getFormat(paramsErrMessage).getText(), paramsErrKey, paramsErrValue), e3);
            }
            // Rethrows the original error after cleanup; if cleanup itself fails, a generic
            // ControllerException replaces it.
            throw th;
        }
        // On success a cleanup failure also becomes the generic ControllerException and the parsed
        // params are discarded.
        try {
            finishRequest();
            buffer.close();
        } catch (Exception e) {
            throw new ControllerException(paramsErrMessage, Attributes.replace(SecureResourceManager.getCurrentConfig().getRegistry().getFormat(paramsErrMessage).getText(), paramsErrKey, paramsErrValue), e);
        }
        // Validation comes first, then the time shift, then the result-code check, so an error
        // reply still updates the time shift before throwing.
        ResponseValidator.validate(params);
        applyTimeShift(params);
        checkResponseError((String) params.get(StringTable.get(4654)), (String) params.get(StringTable.get(4655)), strings);
        return params;
    }
}
