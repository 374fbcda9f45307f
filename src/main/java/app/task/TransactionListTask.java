/*
 * Fetches the transactions for an endpoint request and either selects the single one or lists
 * them. fetchResponse builds a signed request from the endpoint and transaction ID and sends it.
 * processResponse checks the reply, validates the returned channel list against the request and
 * saves it as context data, then selects the transaction or opens a list page. The open-request
 * check, the validation and one send error code each clear the notification and show the home
 * page, when callbacks exist, before the error propagates.
 */
package app.task;

import callback.ActivityCallbacks;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppManager;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.NotificationManager2;
import com.cyvevex.dp4mobile.common.managers.SecureResourceManager;

import app.auth.RequestValidator;
import app.auth.ResponseHandler;
import channel.ChannelInfo;
import crypto.CryptoUtil;
import flow.TransactionFlow;
import app.pages.PageFactory;
import nodes.Endpoint;
import settings.Options;
import strings.StringTable;

import java.util.Hashtable;
import java.util.List;

/**
 * The background task that asks the server for the list of transactions matching a request.
 */
public class TransactionListTask extends ControllerTask {

    private Endpoint request;
    private String transactionId;

    private Hashtable<String, Object> response;

    public TransactionListTask(Endpoint request, ActivityCallbacks cb, String transactionId) {
        this.callbacks = cb;
        this.transactionId = transactionId;
        this.request = request;
    }

    @Override
    protected void fetchResponse() throws ControllerException {
        // The transaction flow's static busy flag is cleared before the request is built, whether
        // or not the request later succeeds.
        TransactionFlow.busy = false;
        try {
            Options options = RequestValidator.createSignedRequest(request, transactionId);
            response = ResponseHandler.getInstance().sendRequest(options, request);
        } catch (ControllerException e) {
            if (e.getCode().equals(StringTable.get(3096))) {
                NotificationManager2.clearNotification();
                if (callbacks != null) {
                    callbacks.showPage(PageFactory.createHomePage());
                }
            }
            throw e;
        }
    }

    @Override
    protected void processResponse() throws ControllerException {
        // An open request whose reply lacks a non-empty value for one string-table key is rejected
        // with an error whose text comes from the configuration parameters.
        if (request.isOpen() && CryptoUtil.isNullOrEmpty((String)response.get(StringTable.get(3097)))) {
            NotificationManager2.clearNotification();
            if (callbacks != null) {
                callbacks.showPage(PageFactory.createHomePage());
            }
            String key = StringTable.get(3098);
            String value = SecureResourceManager.getCurrentConfig().getParameters().getFormat(key).getText();
            throw new ControllerException(key, value);
        }
        List<ChannelInfo> channels = (List<ChannelInfo>)response.get(StringTable.get(3099));

        try {
            // Validation runs against the returned list with true as the second argument; on
            // failure the user is sent home and the same error is rethrown.
            RequestValidator.validateParams(request, true, channels);
        } catch (ControllerException e) {
            NotificationManager2.clearNotification();
            if (callbacks != null) {
                callbacks.showPage(PageFactory.createHomePage());
            }
            throw e;
        }

        ContextDataManager.save(channels, ContextDataManager.Type.TRANSACTION_LIST, ContextDataManager.Origin.SERVER);
        // Exactly one transaction is selected directly: the old selection is cleared, the new one
        // is saved, and the current flow, cast to a transaction flow, is given it. Zero or several
        // transactions take the list page path.
        if (channels.size() == 1) {
            ChannelInfo channel = channels.get(0);
            ContextDataManager.clear(ContextDataManager.Type.SELECTED_TRANSACTION);
            ContextDataManager.save(channel, ContextDataManager.Type.SELECTED_TRANSACTION);
            TransactionFlow flow = (TransactionFlow)AppManager.getInstance().getFlow();
            flow.setSelectedTransaction(channel);
        } else {
            callbacks.showPage(PageFactory.createItemListPage(request, channels));
        }
    }
}
