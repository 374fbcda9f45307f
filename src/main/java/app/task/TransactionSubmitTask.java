/*
 * Submits a transaction request and turns the server reply into navigation, an item list or an
 * error. fetchResponse builds either a base request from the request id or an extended one that
 * adds a reference, sends it and stores the reply; processResponse then reads that stored reply,
 * so it must run afterwards. Both update the shared RequestFlags state and clear the notification
 * on the failure paths they handle.
 */
package app.task;

import app.flow.RequestFlags;
import nodes.Endpoint;
import app.pages.ErrorEvents;
import app.pages.PageFactory;
import settings.Options;
import app.auth.RequestValidator;
import app.auth.ResponseHandler;
import strings.StringTable;
import callback.ActivityCallbacks;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.NavigationManager;
import com.cyvevex.dp4mobile.common.managers.NotificationManager2;
import com.cyvevex.dp4mobile.common.managers.SecureResourceManager;

import java.util.Hashtable;
import java.util.List;

public class TransactionSubmitTask extends ControllerTask
{
	private Hashtable<String, Object> response;
	private String requestId;
	private Endpoint endpoint;
	private String reference;
	/**
	 * True selects the base request; the four-argument constructor sets it false so the reference
	 * is sent as well.
	 */
	private boolean usesRequestId;

	/**
	 * The request is built from the endpoint and request id only.
	 */
	public TransactionSubmitTask(Endpoint endpoint, ActivityCallbacks callbacks, String requestId)
	{
		this.callbacks = callbacks;
		this.requestId = requestId;
		this.endpoint = endpoint;
		this.usesRequestId = true;
	}

	public TransactionSubmitTask(Endpoint endpoint, ActivityCallbacks callbacks, String reference, String requestId)
	{
		this.callbacks = callbacks;
		this.reference = reference;
		this.requestId = requestId;
		this.endpoint = endpoint;
		this.usesRequestId = false;
	}

	@Override
	protected void fetchResponse() throws ControllerException
	{
		// Only processResponse clears this flag, so it stays set when sending throws.
		RequestFlags.requestPending = true;
		
		try
		{
			Options request;
			if (usesRequestId)
			{
				request = RequestValidator.createBaseRequest(endpoint, requestId);
			}
			else
			{
				request = RequestValidator.createExtendedRequest(endpoint, reference, requestId);
			}

			response = ResponseHandler.getInstance().sendRequest(request, endpoint);
		}
		catch (ControllerException ce)
		{
			// Only this error code clears the notification; every ControllerException is rethrown
			// unchanged.
			if (ce.getCode().equals(StringTable.get(3161)))
			{
				NotificationManager2.clearNotification();
			}

			throw ce;
		}		
	}

	@Override
	protected void processResponse() throws ControllerException
	{
		RequestFlags.requestPending = false;
		
		// When the endpoint requires validation, a reply without this field is rejected before the
		// dynamic codes are read.
		if (endpoint.isValidationRequired() && crypto.CryptoUtil.isNullOrEmpty((String)response.get(StringTable.get(3162))))
		{
			NotificationManager2.clearNotification();
			
            String description = SecureResourceManager.getCurrentConfig().getRegistry().getFormat(StringTable.get(3163)).getText();
			throw new ControllerException(StringTable.get(3163), description);
	    }

		// The list may be null; the branches below treat null and empty alike.
		List dynamicCodeArray = (List)response.get(StringTable.get(3164));

		try
		{			
			RequestValidator.validateParams(endpoint, false, dynamicCodeArray);
		}
		catch (ControllerException ce)
		{
			// A validation failure clears the notification before propagating, as the
			// missing-field case does.
			NotificationManager2.clearNotification();
			throw ce;
		}

		String errorMessage, errorDetail;

		errorMessage = (String)response.get(StringTable.get(3165));
		errorDetail = (String)response.get(StringTable.get(3166));

		// No text in either error field means success: with no codes the flow resumes through
		// NavigationManager using these callbacks, otherwise the codes are saved and shown as an
		// item list.
		if (crypto.CryptoUtil.isNullOrEmpty(errorMessage) && crypto.CryptoUtil.isNullOrEmpty(errorDetail))
		{
			if (dynamicCodeArray == null || dynamicCodeArray.isEmpty())
			{
				NotificationManager2.clearNotification();
				NavigationManager.getInstance().setCallbacks(callbacks);
				NavigationManager.getInstance().resume();
			}
			else
			{
				ContextDataManager.save(
					dynamicCodeArray, ContextDataManager.Type.TRANSACTION_LIST, ContextDataManager.Origin.SERVER);
				callbacks.showPage(PageFactory.createItemListPage(endpoint, dynamicCodeArray));
			}
		}
		else
		{
			// Combine the error message and the labelled detail into one text
			StringBuffer errorBuffer = new StringBuffer();

			if (!crypto.CryptoUtil.isNullOrEmpty(errorMessage))
			{
				errorBuffer.append(errorMessage);
			}

			// For message A and detail B the text becomes A, a newline, the endpoint's label, then
			// B; with only B there is no newline.
			if (!crypto.CryptoUtil.isNullOrEmpty(errorDetail))
			{
				if (!crypto.CryptoUtil.isNullOrEmpty(errorMessage))
				{
					errorBuffer.append('\n');
				}

				errorBuffer.append(endpoint.getFormat(StringTable.get(3167)).getText());
				errorBuffer.append(errorDetail);
			}

			// On error the codes are still saved when present, but only the error is shown.
			if (dynamicCodeArray == null || dynamicCodeArray.isEmpty())
			{
				NotificationManager2.clearNotification();
			}
			else
			{
				ContextDataManager.save(
					dynamicCodeArray, ContextDataManager.Type.TRANSACTION_LIST, ContextDataManager.Origin.SERVER);
			}

			callbacks.showError(ErrorEvents.createMessage(errorBuffer.toString()));
			// Set after the error is shown, marking that this reply was reported as an error.
			RequestFlags.errorReported = true;
		}
	}
}
