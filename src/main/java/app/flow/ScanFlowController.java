package app.flow;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.exceptions.FakeException;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager.FlowStep;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager.Origin;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager.Type;
import com.cyvevex.dp4mobile.common.managers.FlowManager;
import com.cyvevex.dp4mobile.common.managers.SecureResourceManager;

import java.util.Hashtable;
import java.util.Map;

import app.auth.PasswordPrompt;
import app.auth.SecretHolder;
import app.auth.SessionManager;
import app.auth.TokenController;
import app.auth.XmlConfigReader;
import app.pages.DeviceState;
import app.pages.ErrorEvents;
import app.pages.PageFactory;
import app.profile.FieldDefinition;
import nodes.AccountNode;
import profile.Attributes;
import profile.FieldValidator;
import profile.Profile;
import app.task.MessageDisplayTask;
import app.task.Task;
import results.SignedResult;
import app.token.TokenStore.Token;
import callback.ActivityCallbacks;
import crypto.CryptoUtil;
import settings.Options;

/**
 * ScanFlowController drives the token flow for one profile. Activity events are
 * dispatched by the current activity state to the matching handler.
 */
public class ScanFlowController extends BaseController
{
	private AccountNode profile;
	private int index;

	/**
	 * Set by deliverResult() right before the MessageDisplayTask is run. While
	 * this flag is true cancel() ends the flow directly.
	 */
	private boolean awaitingCallback = false;

	/**
	 * Set true by processRequest when the request failed, before calling cancel().
	 */
	private boolean failed = false;

	/**
	 * ScanFlowController's constructor.
	 * @param ac callbacks back to the activity.
	 * @param i index of the profile
	 */
	public ScanFlowController(ActivityCallbacks ac, int i)
	{
		super(ac);
		initFields(ac, i);
	}

	/**
	 * Validates secondary field data
	 * @throws ControllerException
	 */
	private void validateFields(Hashtable<String, String> fieldsData) throws ControllerException
	{
		Hashtable<Integer, String> fields = new Hashtable<Integer, String>();
		// One past the highest field index that was provided
		int highestField;

		// Secondary field 1 set
		if (fieldsData.containsKey(StringTable.get(1644)))
		{
			// When this key is present only field 0 is taken, and the keys for fields 1 to 8 are
			// not examined at all.
			fields.put(new Integer(0), fieldsData.get(StringTable.get(1644)));
			highestField = 1;
		}
		else
		{
			if (fieldsData.containsKey(StringTable.get(1645)))
			{
				fields.put(new Integer(0), fieldsData.get(StringTable.get(1645)));
				highestField = 1;
			}
			else
			{
				// highestField ends as one past the highest index provided. Example: keys for
				// fields 2 and 5 give entries 1 and 4 and a highestField of 5.
				highestField = 0;
			}

			// Secondary field 2 set
			if (fieldsData.containsKey(StringTable.get(1646)))
			{
				fields.put(new Integer(1), fieldsData.get(StringTable.get(1646)));
				highestField = 2;
			}

			// Secondary field 3 set
			if (fieldsData.containsKey(StringTable.get(1647)))
			{
				fields.put(new Integer(2), fieldsData.get(StringTable.get(1647)));
				highestField = 3;
			}

			// Secondary field 4 set
			if (fieldsData.containsKey(StringTable.get(1648)))
			{
				fields.put(new Integer(3), fieldsData.get(StringTable.get(1648)));
				highestField = 4;
			}

			// Secondary field 5 set
			if (fieldsData.containsKey(StringTable.get(1649)))
			{
				fields.put(new Integer(4), fieldsData.get(StringTable.get(1649)));
				highestField = 5;
			}

			// Secondary field 6 set
			if (fieldsData.containsKey(StringTable.get(1650)))
			{
				fields.put(new Integer(5), fieldsData.get(StringTable.get(1650)));
				highestField = 6;
			}

			// Secondary field 7 set
			if (fieldsData.containsKey(StringTable.get(1651)))
			{
				fields.put(new Integer(6), fieldsData.get(StringTable.get(1651)));
				highestField = 7;
			}

			// Secondary field 8 set
			if (fieldsData.containsKey(StringTable.get(1652)))
			{
				fields.put(new Integer(7), fieldsData.get(StringTable.get(1652)));
				highestField = 8;
			}
		}

		// Verify the correct number of parameters is provided
		Profile userProfile = BackupManager.getActiveSession();

		byte requiredFields = userProfile.getToken(profile.getTokenId()).getFieldCount();

		String fieldStatus = StringTable.get(1653);

		// Example: with a field count of 3, a value for field 5 gives highestField 5 and is
		// rejected here. The loop below therefore never sees an index at or past requiredFields.
		if (highestField > requiredFields)
		{
			throw new ControllerException(fieldStatus, profile.getFormat(fieldStatus).getText());
		}

		/**
		 * Mandatory fields must be provided, other fields must not be,
		 * and every provided value must pass its field rule.
		 */
		FieldDefinition[] profileFields = profile.getFields();
		for (int i = 0; i < requiredFields; i++)
		{
			// Presence must match the input mode exactly: input mode 1 needs a value, and any
			// other mode must have none.
			if (profileFields[i].getInputMode() != 1 && fields.containsKey(new Integer(i)) ||
					profileFields[i].getInputMode() == 1 && !fields.containsKey(new Integer(i)))
			{
				throw new ControllerException(fieldStatus, profile.getFormat(fieldStatus).getText());
			}

			if (fields.containsKey(new Integer(i)))
			{
				String fieldValue = fields.get(new Integer(i));
				if (FieldValidator.isInvalid(profile, userProfile, i, fieldValue))
				{
					throw new ControllerException(fieldStatus, profile.getFormat(fieldStatus).getText());
				}
			}
		}
	}

	/**
	 * Checks whether the options contain a certain flag.
	 * @param options the options to look at.
	 * @return true when the flag is present.
	 */
	protected static boolean hasFlag(Options options)
	{
		String[] flags = new String[]
		{
		        StringTable.get(1654)
		};
		// Only the single table entry is checked, anywhere in getFlags().
		return options.getToken().indexOf(flags[0]) != -1;
	}

	private void handleStateSix(int step) throws ControllerException
	{
		if (step == 0)
		{
			// The flow continues only when the PIN is not skipped, the display is not direct and a
			// PIN is required. Otherwise it exits.
			if (!DeviceState.isPinSkipped() &&
			        !DeviceState.isDirectDisplay(profile) && DeviceState.isPinRequired())
			{
				callbacks.continueFlow();
			}
			else
			{
				cleanup();
				FlowManager.getInstance().exit();
			}
		}
		else if (step == 9)
		{
			cleanup();
			FlowManager.getInstance().abort();
		}
		else
		{
			if (DeviceState.isOnline())
			{
				// Online, this table value is passed as the password. processRequest replaces it
				// unless a secret is already held.
				processRequest(StringTable.get(1655));
			}
			else
			{
				// Offline, the password is read from input 2.
				processRequest(callbacks.getInput(2));
			}
		}
	}

	/**
	 * Handles the scanned field data
	 */
	private void handleStateSeventeen(int step) throws ControllerException
	{
		if (step == 0)
		{
			cleanup();
			FlowManager.getInstance().exit();
		}
		else
		{
			String slidesData = callbacks.getInput(0x0c);
			int maxNumSlides;

			/**
			 * Attributes are returned as strings, so the value is converted to an integer; it defaults to 2.
			 */
			if (callbacks.getInput(0x0f) != null)
			{
				maxNumSlides = Integer.parseInt(callbacks.getInput(0x0f));
			}
			else
			{
				maxNumSlides = 2;
			}

			/**
			 * Parse the slidesData string into the field values
			 */
			Profile userProfile = BackupManager.getActiveSession();

			byte requiredFields = userProfile.getToken(profile.getTokenId()).getFieldCount();

			// A field count above one switches the parser to extra-field mode.
			boolean isExtraFieldMode = requiredFields > 1 ? true : false;

			Hashtable<String, String> fieldData = XmlConfigReader.parseEncodedXml(slidesData, maxNumSlides, profile, isExtraFieldMode);

			// Validation runs on the parsed map before anything is copied into the context.
			validateFields(fieldData);

			String[] fieldsData = new String[requiredFields];

			// With this key present, only entry 0 is filled and the other entries stay null.
			if (fieldData.containsKey(StringTable.get(1656)))
			{
				fieldsData[0] = fieldData.get(StringTable.get(1656));
			}
			else
			{
				for (int i = 0; i < requiredFields; i++)
				{
					// Keys take the 1-based field number as a suffix, so index 0 reads the key
					// ending in 1.
					fieldsData[i] = fieldData.get(StringTable.get(1657) + (i + 1));
				}
			}

			// Save the scanned data in ContextDataManager
			ContextDataManager.save(fieldsData, Type.DATA_FIELDS, Origin.SCANNER);

			// Any one of these conditions shows the input page with the scanned values. Otherwise
			// the request runs with a null password.
			if (DeviceState.isScanEnabled() ||
			        profile.showsInputPage() ||
			        DeviceState.hasInputFields(profile))
			{
				FlowManager.getInstance().beginInput();
				callbacks.showPage(PageFactory.createSlidesPage(profile, fieldsData, false));
			}
			else
			{
				/**
				 * Proceed with the request directly
				 */
				processRequest(null);
			}
		}
	}

	/**
	 * Handles the steps of the result screen.
	 */
	private void handleStateEighteen(int step) throws ControllerException
	{
		if (step == 10)
		{
			/**
			 * Deliver the stored response and fields
			 */
			SignedResult result = (SignedResult)ContextDataManager.load(Type.RESPONSE);
			// This relies on processRequest having stored RESPONSE and DATA_FIELDS, which only
			// happens when the display options store results.
			String[] fields = (String[])ContextDataManager.load(Type.DATA_FIELDS);

			deliverResult(result.getResponse(), fields);
		}
		else if (step == 9)
		{
			cleanup();
			FlowManager.getInstance().abort();
		}
		else if (step == 29)
		{
			cleanup();
			FlowManager.getInstance().goBack(false);
		}
		else
		{
			if ((DeviceState.isConfirmEnabled() &&
			        DeviceState.isPinRequired()) &&
			        !DeviceState.isLastStep() &&
			        !DeviceState.isDeferred())
			{
				// The flow continues only if confirmation and a PIN are both enabled, this is not
				// the last step and nothing is deferred.
				callbacks.continueFlow();
			}
			else
			{
				cleanup();
				FlowManager.getInstance().exit();
			}
		}
	}

	private void processRequest(String serverPassword) throws ControllerException
	{
		try
		{
			Profile userProfile = BackupManager.getActiveSession();

			byte requiredFields = userProfile.getToken(profile.getTokenId()).getFieldCount();

			/**
			 * Fields data passed in on autolaunch take precedence
			 */
			String[] fieldsData = (String[])ContextDataManager.load(Type.DATA_FIELDS, Origin.AUTOLAUNCH);

			// With no fields, null is passed to generate() even when autolaunch data exists.
			if (requiredFields <= 0)
			{
				fieldsData = null;
			}
			else
			{
				String[] filledData = new String[requiredFields];
				String prefix = StringTable.get(1659);

				if (fieldsData == null)
				{
					String[] scannedData = (String[])ContextDataManager.load(Type.DATA_FIELDS, Origin.SCANNER);

					FieldDefinition[] activationInputFields = profile.getFields();

					for (int k = 0; k < requiredFields; k++)
					{
						if (activationInputFields[k].getInputMode() == 1)
						{
							/**
							 * Take the value from the scan
							 */
							filledData[k] = scannedData[k];
						}
						else if (activationInputFields[k].getInputMode() == 0)
						{
							/**
							 * Take the value from the user input
							 */
							filledData[k] = callbacks.getInput(k + 100);
						}
						else if (activationInputFields[k].getSource() == 0)
						{
							filledData[k] =
							        Attributes.getString(FlowManager.getInstance().getParameters(), StringTable.get(1660), prefix);
						}
						else if (activationInputFields[k].getSource() == 2)
						{
							/**
							 * Serial number without its first three characters
							 */
							filledData[k] = userProfile.getSerialNumber().substring(3);
						}
						else if (activationInputFields[k].getSource() == 3)
						{
							filledData[k] =
							        (int)userProfile.getCounter() + prefix;
						}
						else if (activationInputFields[k].getSource() == 1)
						{
							// Mode 2 selects one table value and every other mode selects the
							// other.
							filledData[k] =
							        FlowManager.getInstance().getMode() == 2 ? StringTable.get(1661) : StringTable.get(1662);
						}

					}
					fieldsData = filledData;
				}

				for (int i = 0; i < requiredFields; i++)
				{
					int requiredLength = FieldValidator.getMinLength(profile, userProfile, i);
					int maxLength = FieldValidator.getMaxLength(profile, userProfile, i);

					// A null value counts as length 0, so it fails any minimum length above zero.
					// A source with no branch above leaves its entry null.
					if ((fieldsData[i] == null ? 0 :
					        fieldsData[i].length()) < (requiredLength))
					{
						// The field number in the status code is 1-based. Example: index 2 is
						// reported as field 3.
						String statusCode = StringTable.get(1664).replace(StringTable.get(1665), prefix + (i + 1));
						String message = profile.getFormat(statusCode).getText().replace(StringTable.get(1666), prefix + requiredLength);
						throw new ControllerException(statusCode, message);
					}
					else if ((fieldsData[i] == null ? 0 :
					        fieldsData[i].length()) > maxLength)
					{
						String statusCode = StringTable.get(1663);
						String message = profile.getFormat(statusCode).getText();
						throw new ControllerException(statusCode, message);
					}
				}
			}

			/**
			 * Online mode: the password comes from the session or the endpoint
			 **/
			if (DeviceState.isOnline() && !SecretHolder.hasSecret())
			{
				String promptDescription;
				String passwordTitle;
				String promptTitle;

				if (DeviceState.getLoginType() == 0)
				{
					promptDescription = profile.getFormat(StringTable.get(1667)).getText();
					passwordTitle = profile.getFormat(StringTable.get(1668)).getText();
					promptTitle = profile.getFormat(StringTable.get(1669)).getText();
				}
				else
				{
					promptDescription = profile.getFormat(StringTable.get(1670)).getText();
					passwordTitle = profile.getFormat(StringTable.get(1671)).getText();
					promptTitle = profile.getFormat(StringTable.get(1672)).getText();
				}

				String cancelLabel = profile.getFormat(StringTable.get(1673)).getText();

				boolean hasLocalCredentials;

				/**
				 * Local credentials are used when backup is enabled and a stored password exists
				 */
				if (SecureResourceManager.getCurrentConfig().getSettings().isBackupEnabled() &&
				        SessionManager.getInstance().getSetting(userProfile.getSerialNumber()) != null &&
				        !SessionManager.getInstance().getSetting(userProfile.getSerialNumber()).isEmpty())
				{
					hasLocalCredentials = true;
				}
				else
				{
					hasLocalCredentials = false;
				}

				Map.Entry<Integer, String> sessionResult = SessionManager.getInstance().fetchResult(promptDescription,
				        DeviceState.getLoginType(), profile.getFormat(StringTable.get(1658)).getText(), promptTitle, cancelLabel, hasLocalCredentials);
				// Key 1 throws a ControllerException, key 2 ends in the FakeException handler
				// below, key 3 asks the endpoint for the password, and any other key uses the
				// stored password.
				if (sessionResult.getKey() == 1)
				{
					throwFromEntry(promptTitle, sessionResult);
				}
				else if (sessionResult.getKey() == 2)
				{
					throw new FakeException();
				}
				else if (sessionResult.getKey() == 3)
				{
					Map.Entry<Integer, String> passwordResult = PasswordPrompt.getInstance().askPassword(passwordTitle, profile.getFormat(StringTable.get(1658)).getText(), profile.getFormat(StringTable.get(1674)).getText(), userProfile.getDeviceData());
					if (passwordResult.getKey() == 1)
					{
						throwFromEntry(promptTitle, passwordResult);
					}
					else if (passwordResult.getKey() == 2)
					{
						throw new FakeException();
					}

					// This path does not store the password in SecretHolder, so the next request
					// opens a session again.
					serverPassword = passwordResult.getValue();
				}
				else
				{
					/**
					 * Stored password of the session
					 */
					serverPassword = SessionManager.getInstance().getSetting(userProfile.getSerialNumber());
					SecretHolder.setSecret(serverPassword);
				}

			}
			SignedResult result = TokenController.signData(profile, profile.getTokenId(), serverPassword, fieldsData, profile.isSynchronized());
			if (profile.getOptions().showsResultPage())
			{
				if (profile.getOptions().storesResult())
				{
					/**
					 * Store data in ContextDataManager
					 */
					ContextDataManager.save(result, Type.RESPONSE);
					// Only a non-empty field array is stored, so handleStateEighteen may read
					// fields from an earlier store or none.
					if ((fieldsData != null) && (fieldsData.length > 0))
						ContextDataManager.save(fieldsData, Type.DATA_FIELDS);
				}

				// callbacks may be null here, in which case the result page is skipped.
				if (callbacks != null)
				{
					callbacks.showPage(PageFactory.createAccountPage(profile, result));
				}
			}
			else
			{
				deliverResult(result.getResponse(), fieldsData);
			}
		}
		catch (FakeException ex)
		{
			// The flag must be set before cancel() runs, because cancel() reads it in state 0 to
			// go back with false instead of true.
			failed = true;
			cancel();
		}
	}

	private void deliverResult(String token, String[] fields) throws ControllerException
	{
		Options targetData =
		        TokenController.buildParamRequest(profile,
		                token,
		                fields);

		if (profile.getOptions().confirmsDelivery())
		{
			// Set before the task runs so that a cancel during the message exits the flow instead
			// of taking the state-based path.
			awaitingCallback = true;

			Task task = new MessageDisplayTask(callbacks, profile, targetData);
			String id = StringTable.get(1675);
			String message = profile.getFormat(id).getText();
			task.execute(MessageDisplayTask.class.getName(), message, id);
		}
		else
		{
			// Here the options are launched first and cleanup() runs after.
			FlowManager.getInstance().launch(targetData);
			cleanup();
		}
	}

	/**
	 * Initializes fields. Called by the constructor.
	 * @param ac activity callbacks to use.
	 * @param i index of the profile
	 */
	private void initFields(ActivityCallbacks ac, int i)
	{
		index = i;
		profile = (AccountNode)SecureResourceManager.getCurrentConfig().getEnvelopeCodec().getItems().get(i);
	}

	private void throwFromEntry(String fallbackMessage, Map.Entry<Integer, String> entry) throws ControllerException
	{
		// An empty value is reported with fallbackMessage as the message. Otherwise the value
		// itself is the message.
		if (CryptoUtil.isNullOrEmpty(entry.getValue()))
		{
			throw new ControllerException(StringTable.get(1676), fallbackMessage);
		}
		throw new ControllerException(entry.getValue());
	}

	@Override
	public void proceed()
	{
		// The direct path is taken only when the fast path is on and the profile is synchronized.
		// Both conditions are required.
		if (DeviceState.isFastPath() && this.profile.isSynchronized())
		{
			processDirect();
		}
		else
		{
			processFallback();
		}
	}

	/**
	 * Handler for token screen cancel/back.
	 */
	@Override
	public void cancel()
	{
		// Nothing to do once the flow manager has been stopped
		if (FlowManager.getInstance().stopped) return;

		int currentState = callbacks.getCurrentStep();
		// In state 17, or while a delivery message is pending, the flow exits. State 1 only cleans
		// up, state 0 goes back, and other states use the base handling.
		if (currentState == 17 ||
		        awaitingCallback)
		{
			cleanup();
			try
			{
				FlowManager.getInstance().exit();
			}
			catch (ControllerException ce)
			{
				callbacks.showError(ErrorEvents.fromException(ce));
			}
			return;
		}

		if (currentState == 1)
		{
			cleanup();
		}
		else if (currentState == 0)
		{
			cleanup();
			try
			{
				FlowManager.getInstance().goBack((this.failed == true) ?
				        false : true);
			}
			catch (ControllerException ce)
			{
				callbacks.showError(ErrorEvents.fromException(ce));
			}
		}
		else
		{
			super.cancel();
		}
	}

	/**
	 * Launches the profile's options when no input fields are needed,
	 * otherwise shows the slides page with the stored backup fields.
	 *
	 * @see BaseController#processFallback()
	 */
	@Override
	protected void processFallback()
	{
		try
		{
			// Options are launched directly only for a non-interactive profile whose options lack
			// the flag. Otherwise the backup fields are shown or the base fallback is used.
			if (!profile.isInteractive() && !hasFlag(TokenController.createBaseRequest(profile)))
			{
				cleanup();
				FlowManager.getInstance().launch(TokenController.createBaseRequest(profile));
			}
			else
			{
				String[] fieldsData =
				        (String[])ContextDataManager.load(Type.DATA_FIELDS, Origin.UNDEFINED);
				if (fieldsData != null)
				{
					callbacks.showPage(PageFactory.createSlidesPage(profile, fieldsData, false));
				}
				else
				{
					super.processFallback();
				}
			}
		}
		catch (ControllerException ce)
		{
			// The error is shown before cleanup().
			callbacks.showError(ErrorEvents.fromException(ce));
			cleanup();
		}
	}

	@Override
	protected void finishFlow() throws ControllerException
	{
		cleanup();
		FlowManager.getInstance().exit();
	}

	@Override
	public void dispatchStep(int step)
	{
		try
		{
			int type = callbacks.getCurrentStep();

			// States other than 18, 6 and 17 ignore the step.
			switch (type)
			{
				case (18):

					handleStateEighteen(step);
					break;

				case (6):

					handleStateSix(step);
					break;

				case (17):

					handleStateSeventeen(step);
					break;
			}
		}
		catch (ControllerException ce)
		{
			// A matching code is shown as a recoverable error, and every other code as a plain
			// error.
			if (StringTable.get(1677).equals(ce.getCode()))
			{
				callbacks.showError(ErrorEvents.createWithFlag(ce, true));
			}
			else
			{
				callbacks.showError(ErrorEvents.fromException(ce));
			}
		}
	}

	@Override
	protected void startFlow() throws ControllerException
	{
		/**
		 * Displays either the slides screen or the token
		 */
		if ((profile.isInteractive()))
		{
			if (DeviceState.isDirectDisplay(profile))
			{
				callbacks.showPage(PageFactory.createSmallPage(profile));
			}
			else if (DeviceState.isScanEnabled() ||
			        DeviceState.hasInputFields(profile))
			{
				/**
				 * User has to scan or complete the fields
				 */
				FlowManager.getInstance().beginInput();
				String[] fieldsData = (String[])ContextDataManager.load(Type.DATA_FIELDS, Origin.AUTOLAUNCH);
				// The last argument is true exactly when autolaunch field data exists.
				callbacks.showPage(PageFactory.createSlidesPage(profile, fieldsData, fieldsData != null));
			}
			else
			{
				/**
				 * Proceed with the request directly
				 */
				processRequest(null);
			}
		}
		else
		{
			cleanup();
			FlowManager.getInstance().launch(TokenController.createBaseRequest(profile));
		}
	}

	/**
	 * Copies the field inputs from the activity into an array of Strings. The array is sized
	 * by the token's field count.
	 */
	public String[] buildDataFields()
	{
		Profile userProfile = BackupManager.getActiveSession();
		Token token = userProfile.getToken(profile.getTokenId());

		String[] slidesFieldsContent = new String[token.getFieldCount()];

		for (int i = 0; i < token.getFieldCount(); i++)
		{
			slidesFieldsContent[i] = callbacks.getInput(i + 100);
		}

		return slidesFieldsContent;
	}

	/**
	 * @return true when the token has fields that are entered on an input page
	 */
	public boolean hasExtraFields()
	{
		return (BackupManager.getActiveSession().getToken(profile.getTokenId()).getFieldCount() > 0) &&
		        (!DeviceState.isDirectDisplay(profile)) &&
		        !DeviceState.isInputHidden(profile);
	}

	/**
	 * Returns the index of profile used by this controller.
	 * @return the index of the profile.
	 */
	public int getIndex()
	{
		return index;
	}

}
