/*
 * Runs an activation round trip. fetchResponse parses the certificate into activation info, builds
 * a registration request from the username and secret, and sends it with the security section of
 * the current flow's advanced settings. processResponse decrypts the reply with the same username
 * and info and passes the result to the native crypto call. On a zero return code it saves any
 * server context data as the user ID and sets the native result as the login flow's session token.
 */
package app.task;

import callback.ActivityCallbacks;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppManager;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;

import activation.ServerActivation;
import app.auth.ResponseHandler;
import app.auth.TokenController;
import crypto.CryptoUtil;
import enrollment.ActivationInfo;
import flow.FlowController;
import flow.LoginFlow;
import app.model.AdvancedSection;
import app.model.SecuritySection;
import nativeapi.NativeCrypto;
import results.StringResult;
import settings.Options;
import strings.StringTable;

import java.util.Hashtable;

/**
 * The background task that sends an activation request to the server and passes the decrypted reply to the native crypto layer.
 */
public class ActivationTask extends ControllerTask {

    private String encryptedData;
    private String username;
    private String secret;
    private String certificate;

    /**
     * Set by fetchResponse and read by processResponse, so processResponse relies on fetchResponse
     * having run first.
     */
    Hashtable<String, Object> response;
    ActivationInfo info;

    public ActivationTask(ActivityCallbacks cb, String username, String secret, String certificate) {
        this.callbacks = cb;
        this.username = username;
        this.secret = secret;
        this.certificate = certificate;
    }

    @Override
    protected void fetchResponse() throws ControllerException {
        SecuritySection data = ((AdvancedSection) ((FlowController) AppManager.getInstance().getFlow()).advanced).getSecuritySection();
        info = ServerActivation.parseResponse(this.certificate);
        Options options = ServerActivation.buildRegistrationRequest(username, secret, info);
        response = ResponseHandler.getInstance().sendRequest(options, data);
    }

    @Override
    protected void processResponse() throws ControllerException {
        encryptedData = ServerActivation.decryptResponse(response, username, info);
        StringResult result = NativeCrypto.execute(encryptedData);
        // A non-zero native return code becomes a controller error built from the security section
        // with 0 as the last argument, and the session token is left unset.
        if (result.getReturnCode() != 0) {
            SecuritySection data = ((AdvancedSection) ((FlowController) AppManager.getInstance().getFlow()).advanced).getSecuritySection();
            throw new ControllerException(TokenController.buildErrorForCode(data, result.getReturnCode(), (byte) 0));
        }
        String contextData = (String)response.get(StringTable.get(3083));
        if (!CryptoUtil.isNullOrEmpty(contextData)) {
            ContextDataManager.save(contextData, ContextDataManager.Type.USER_ID, ContextDataManager.Origin.SERVER);
        }
        ((LoginFlow) AppManager.getInstance().getFlow()).setSessionToken(result.getValue());
    }
}
