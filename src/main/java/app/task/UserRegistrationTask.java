/*
 * Sends device details to the server using the display section of the current flow's advanced
 * settings, then passes the returned payload to the native crypto call. fetchResponse sets the
 * device ID, app ID, serial, model and version on the section's options. processResponse saves any
 * returned context data as the user ID and checks the native return code. It then gives the result
 * value and the metadata to the current login flow.
 */
package app.task;

import callback.ActivityCallbacks;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppManager;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;

import app.auth.ResponseHandler;
import app.auth.TokenController;
import crypto.CryptoUtil;
import flow.FlowController;
import flow.LoginFlow;
import app.model.AdvancedSection;
import app.model.DisplaySection;
import nativeapi.NativeCrypto;
import profile.Attributes;
import results.StringResult;
import settings.Options;
import strings.StringTable;

import java.util.Hashtable;

/**
 * The background task that registers or updates the server with parameters about the device and its registered user.
 */
public class UserRegistrationTask extends ControllerTask {

    private Hashtable<String, Object> response;

    private String deviceId;
    private String appId;
    private String serial;
    private String model;
    private String version;

    public UserRegistrationTask(ActivityCallbacks cb, String deviceId, String appId, String serial, String model, String version) {
        this.callbacks = cb;
        this.deviceId = deviceId;
        this.appId = appId;
        this.serial = serial;
        this.model = model;
        this.version = version;
    }

    @Override
    protected void fetchResponse() throws ControllerException {
        DisplaySection section = ((AdvancedSection) ((FlowController) AppManager.getInstance().getFlow()).advanced).getDisplaySection();
        Options options = section.getSectionNodes().getOptions().copy();
        Attributes.setParam(options, StringTable.get(3087), deviceId);
        Attributes.setParam(options, StringTable.get(3088), appId);
        Attributes.setParam(options, StringTable.get(3089), serial);
        Attributes.setParam(options, StringTable.get(3090), model);
        Attributes.setParam(options, StringTable.get(3091), version);

        response = ResponseHandler.getInstance().sendRequest(options, section);
    }

    @Override
    protected void processResponse() throws ControllerException {
        // Each value is null when the response is null, and a null payload still reaches the
        // native call.
        String payload = response != null ? (String)response.get(StringTable.get(3092)) : null;
        String metadata = response != null ? (String)response.get(StringTable.get(3093)) : null;
        String contextData = response != null ? (String)response.get(StringTable.get(3094)) : null;
        // The context data is saved before the native call, so it is kept even when that call
        // fails.
        if (!CryptoUtil.isNullOrEmpty(contextData)) {
            ContextDataManager.save(contextData, ContextDataManager.Type.USER_ID, ContextDataManager.Origin.SERVER);
        }
        StringResult result = NativeCrypto.execute(payload);
        // A non-zero return code becomes an error built from the display section with 1 as the
        // last argument, where the activation task passes 0 to the same builder.
        if (result.getReturnCode() != 0) {
            DisplaySection data = ((AdvancedSection) ((FlowController) AppManager.getInstance().getFlow()).advanced).getDisplaySection();
            throw new ControllerException(TokenController.buildErrorForCode(data, result.getReturnCode(), (byte) 1));
        }
        ((LoginFlow) AppManager.getInstance().getFlow()).setResult(result.getValue(), metadata);
    }
}
