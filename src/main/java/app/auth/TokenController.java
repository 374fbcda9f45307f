package app.auth;

import strings.StringTable;

import app.accounts.Account;
import app.model.Device;
import app.model.ConfigSection;
import app.model.ReportSection;
import app.pages.DeviceState;
import settings.Options;
import channel.ChannelMessage;
import com.cyvevex.digipass.sdk.utils.clientscore.ClientScoreSDKException;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.exceptions.FadParseException;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.IntegrityManager;
import com.cyvevex.dp4mobile.common.managers.SecureResourceManager;
import config.ConfigEntry;
import config.ConfigPair;
import app.errors.ReturnError;
import app.token.TokenStore;
import lombok.SneakyThrows;
import nodes.AccountNode;
import nativeapi.NativeCrypto;
import params.ParamNames;
import profile.Attributes;
import profile.Profile;
import registry.ComponentRegistry;
import results.ApiResponse;
import results.ApiResult;
import results.ChallengeResult;
import results.MessageResult;
import results.SignedResult;
import results.StringResult;
import results.TokenConfig;
import score.ScoreGroup;
import score.ScoreItem;
import settings.ScoreSettings;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import static crypto.CryptoUtil.isAlphanumeric;
import static crypto.CryptoUtil.isDigitsOnlyString;
import static crypto.CryptoUtil.isNullOrEmpty;

/** PIN checks, signatures and token information for the current accounts.
 * It doesn't handle any GUI display, only returns computed data.
 */
public final class TokenController
{
	/** Check that the specified PIN is accepted by all accounts.
	 * @param pin the pin
	 * @param reg the component registry
	 * @param all true to check all, false to check all except the current one
	 * @throws ControllerException on failure */
	@SneakyThrows
	public static void verifyAllAccounts(String pin, ComponentRegistry reg, boolean all)
	{
		// A null or empty PIN returns without checking anything and without persisting.
		if(!isNullOrEmpty(pin))
		{
			//Check all accounts
			List<Account> accounts = BackupManager.getInstance().getState().getAccounts();
			if(accounts != null && accounts.size() > 0)
			{
				// current is -1 when the active account is not in the list, so with all set to
				// false every account is still checked.
				int failedAt=-1,error=-1,locked=0,current = accounts.indexOf(BackupManager.getInstance().getState().getCurrent());
                boolean success = true;
				ApiResponse verifyResponse=null;
				// Every selected account is tried even after a failure, so each one receives the
				// session data from its own attempt.
				for(int i=0;i<accounts.size();i++)
				{
					// by default, only consider non-current accounts
					if((!all) && i==current)
						continue;
					Account a = accounts.get(i);
                    String identifier = SecureChannel.getInstance().getIdentifierFor(a);
                    verifyResponse = NativeCrypto.verifyAccount(a.getPrimaryKey(), a.getSecondaryKey(), pin, identifier);
					a.setSecondaryKey(verifyResponse.getSessionData());
					if(verifyResponse.getReturnCode() == -4029)
	                {
	                    // failedAt keeps the index reported by the last account that returned
	                    // -4029.
	                    failedAt = verifyResponse.getFailedIndex();
	                    success = false;
	                }
					else if(verifyResponse.getReturnCode() == -4030)
	                {
	                    locked = 1;
	                }
	                else if(verifyResponse.getReturnCode() != 0)
	                {
	                	error = verifyResponse.getReturnCode();
	                }
                }
                
                // Call persist() before throwing so the session keys are correctly saved
                BackupManager.getInstance().persist();
                
                // Outcomes are ranked: -4030 on any account wins over -4029, which wins over any
                // other non-zero code.
                if (locked != 0)
                {
                	String lockedKey = StringTable.get(4810);
                    throw new ControllerException(lockedKey, reg==null ? lockedKey : reg.getFormat(lockedKey).getText());
                }
                else if (!success)
                {
                	String userMessageKey = StringTable.get(4811);
					
					String userMessage = reg==null ? userMessageKey : reg.getFormat(userMessageKey).getText();
					userMessage = Attributes.replace(userMessage, StringTable.get(4812), Integer.toString(failedAt));
					
                    throw new ControllerException(userMessageKey, userMessage);
                }
				else if (error != -1)
				{
					throw new ControllerException(buildErrorForCodeAndToken(reg, error, 0));
				}
            }
		}
    }

	/** Check that the specified PIN is accepted by the current account.
	 * @param pin the pin
	 * @param reg the component registry
	 * @throws ControllerException on failure */
	@SneakyThrows
	public static void verifyActiveAccount(String pin, ComponentRegistry reg)
	{
		// As in verifyAllAccounts, a null or empty PIN returns without a check.
		if(!isNullOrEmpty(pin))
		{
			Account a = BackupManager.getInstance().getState().getCurrent();
			String identifier = SecureChannel.getInstance().getIdentifierFor(a);
			ApiResponse verifyResponse = NativeCrypto.verifyAccount(a.getPrimaryKey(), a.getSecondaryKey(), pin, identifier);
			// The session data is stored on the account before the code is inspected, so it
			// changes on failure too.
			a.setSecondaryKey(verifyResponse.getSessionData());
			// Call persist() before throwing so the session keys are correctly saved
			BackupManager.getInstance().persist();
			if(verifyResponse.getReturnCode() == -4029)
			{
				int failedAt = verifyResponse.getFailedIndex();
			
				String userMessageKey = StringTable.get(4813);
				
				String userMessage = reg==null ? userMessageKey : reg.getFormat(userMessageKey).getText();
				// The failed index with a table suffix appended replaces the placeholder.
				String attemptsMessageValue = Integer.toString(failedAt) + StringTable.get(4814);
				userMessage = Attributes.replace(userMessage, StringTable.get(4815), attemptsMessageValue);
				
				throw new ControllerException(userMessageKey, userMessage);
			}
			else if(verifyResponse.getReturnCode() == -4030)
			{
				String lockedKey = StringTable.get(4816);
				throw new ControllerException(lockedKey, reg==null ? lockedKey : reg.getFormat(lockedKey).getText());
			}
			else if(verifyResponse.getReturnCode() != 0)
			{
				throw new ControllerException(buildErrorForCodeAndToken(reg, verifyResponse.getReturnCode(), 0));
			}
		}
    }

    /**Signs challenge and returns response.
	 * 
	 * @param pin secret, the stored secret is used if null
	 * @param challenge The challenge to sign
	 * @param handleDrift passed to the time computation
	 * @return response digits string */
	@SneakyThrows
    public static String generateResponse(String pin, String challenge, boolean handleDrift)
    {
		// First check the validity of the PIN if required
		Profile profile = BackupManager.getActiveSession();
		ReportSection rs = null;
		
		ConfigSection sect = SecureResourceManager.getCurrentConfig().getCipherEngine();
		if(sect != null)
		{
			// Only the first item of the config section is read, and it must be a ConfigPage or
			// the cast throws.
			rs = ((Device) sect.getItems().get(0)).getReportSection();
		}
		
		// Only a null pin falls back to the stored secret. An empty string is kept as it is, and
		// fails the required-PIN check below when the profile needs a PIN.
		String tmpPin = pin != null ? pin : SecretHolder.getSecret();
		if(profile != null && profile.isPinRequired() && isNullOrEmpty(tmpPin))
        {
			String requiredKey = StringTable.get(4817);
			throw new ControllerException(requiredKey, rs != null ? rs.getFormat(requiredKey).getText() : requiredKey);
        }
		
		// Prepare the parameters
		byte keyA[] = BackupManager.getInstance().getState().getCurrent().getPrimaryKey();
		byte keyB[] = BackupManager.getInstance().getState().getCurrent().getSecondaryKey();
		long timeStamp = BackupManager.getInstance().getState().getTime(handleDrift);
		// Without a config section the position is 0, the required-PIN text falls back to the raw
		// key, and processResult gets a null registry.
		int pos = rs != null ? rs.getPosition() : 0;
		String identifier = SecureChannel.getInstance().getDefaultIdentifier();
        ChallengeResult result = NativeCrypto.signChallenge(keyA, keyB, tmpPin, timeStamp, pos, identifier, challenge);
        
        //Just throw back any error to the UI
        processResult(rs, result, false, null, pos, (byte)0);
        // The secret is remembered only after processResult returned without throwing, so a
        // rejected PIN is not stored.
        SecretHolder.setSecret(tmpPin);
		
		return result.getResponse();
    }

	/** Compute the client score.
	 * @param reg the registry
	 * @param index the token index (not used)
	 * @return the client score
	 * @throws ControllerException on failure */
	public static byte computeClientScore(ComponentRegistry reg, int index) throws ControllerException
	{
		// index is not read; the score depends only on device and configuration state.
		String userMsgKey = StringTable.get(4818);
		
		try
		{
			ScoreSettings opt = SecureResourceManager.getCurrentConfig().getRegistry().getScoreSettings();
			
			Vector<ScoreItem> p1ScoreItems = new Vector<ScoreItem>();
			// Platform value 2 is the only one that marks the first item as at risk.
			int p1RiskLevel = BackupManager.getInstance().getState().getMode() == 2 ? 1 : 0;
			p1ScoreItems.add(new ScoreItem(p1RiskLevel == 1, (float)opt.getPlatformWeight()));
			
			boolean wrongHost;
			double p2Score = 0.0d;
			String serverUrl = ConfigSource.getInstance().getHost();
			// The value from getEnvironment picks which expected host and score pair applies, and wrongHost is
			// true when the configured host does not match that host. Any other value adds a
			// non-risk item with weight 0.
			switch (ConfigSource.getInstance().getEnvironment())
			{	
				case 0:
				{
					wrongHost = !Attributes.matches(serverUrl, opt.getProductionHost());
					p2Score = opt.getProductionScore();
					break;
				}
				case 1:
				{
					wrongHost = !Attributes.matches(serverUrl, opt.getBackupHost());
					p2Score = opt.getBackupScore();
					break;
				}
				case 2:
				{
					wrongHost = !Attributes.matches(serverUrl, opt.getApiHost());
					p2Score = opt.getApiScore();
					break;
				}
				case 3:
				{
					wrongHost = !Attributes.matches(serverUrl, opt.getStagingHost());
					p2Score = opt.getStagingScore();
					break;
				}
				default:
				{
					wrongHost = false;
					p2Score = 0.0d;
				}
			}
			
			p1ScoreItems.addElement(new ScoreItem(wrongHost, (float)p2Score));
			ScoreGroup p1 = new ScoreGroup(p1ScoreItems, (float)opt.getGroup1Weight());
			
			Vector<ScoreItem> p34ScoreItems = new Vector<ScoreItem>();
			// A null active session fails here and ends in the generic catch below.
			p34ScoreItems.addElement(new ScoreItem(!BackupManager.getActiveSession().isPinRequired(), (float)opt.getPinWeight()));
			// The device item is added only for a logged-in session, so the second group holds one
			// or two items.
			if(SessionManager.getInstance().isLoggedIn())
				p34ScoreItems.addElement(new ScoreItem(!DeviceState.isFlagged(), (float)opt.getDeviceWeight()));
			ScoreGroup p34 = new ScoreGroup(p34ScoreItems, (float)opt.getGroup2Weight());
						
			Vector<ScoreItem> p5ScoreItems = new Vector<ScoreItem>();
			p5ScoreItems.addElement(new ScoreItem(!IntegrityManager.getInstance().isDetected(), (float)opt.getEnvironmentWeight()));
			ScoreGroup p5 = new ScoreGroup(p5ScoreItems, (float)opt.getGroup3Weight());

			return com.cyvevex.digipass.sdk.utils.clientscore.a_2.e(p1, p34, p5);
		}
		catch (ClientScoreSDKException e)
		{
			String userMessage = reg==null ? userMsgKey : reg.getFormat(userMsgKey).getText();
			// The SDK error code from e.a() fills the placeholder, so code 12 shows as "12".
			userMessage = Attributes.replace(userMessage, StringTable.get(4819), Integer.toString(e.a()));
			throw new ControllerException(userMessage, e);
		}
		catch (Exception e)
		{
			// This path uses the registry from SecureResourceManager rather than reg, and keeps
			// the key as the exception title.
			String userMessage = SecureResourceManager.getCurrentConfig().getRegistry().getFormat(userMsgKey).getText();
			throw new ControllerException(userMsgKey, userMessage, e);
		}
	}

	//-----------------------------------------------------------------------------------------------------------------------------
	
	/**Basic wrapper for generateResponse, using stored PIN when available.
	 * 
	 * @param pin the PIN, or null to use the stored one
	 * @param challenge The challenge to sign
	 * @return digits of the signed challenge */
	public static String generateSimpleResponse(String pin, String challenge)
	{
		return generateResponse(pin,challenge,false);
	}
	
	/**This method only checks the PIN validity, and throws an exception if needed.
	 * 
	 * @param pin The PIN to check
	 * @param numDigMsg The message key used when the PIN is not alphanumeric
	 * @param numDigTitle The message key used when the PIN is not digits only
	 * @param reg the component registry */
	public static void validatePin(String pin, String numDigMsg, String numDigTitle, ComponentRegistry reg)
	{
		checkPinPolicy(pin, numDigMsg, numDigTitle, reg, false);
	}
	
	/**Checks a PIN against the digits and alphanumeric policies.
	 * 
	 * @param pin the PIN to check
	 * @param numDigMsg the message key used when the PIN is not alphanumeric
	 * @param numDigTitle the message key used when the PIN is not digits only
	 * @param reg the component registry
	 * @param target true to use the secondary policies */
	@SneakyThrows
	public static void checkPinPolicy(String pin, String numDigMsg, String numDigTitle, ComponentRegistry reg, boolean target)
	{
		boolean digits=DeviceState.needsDigitsPin(), alpha=DeviceState.needsAlphaPassword();
		// target selects the secondary policy pair, which changePin uses for the new PIN.
		if(target)
		{
			digits = DeviceState.needsDigitsPinSecondary();
			alpha = DeviceState.needsAlphaPasswordSecondary();
		}
		// The digits-only test runs first, so a PIN failing both policies reports numDigTitle.
		if(digits && !isDigitsOnlyString(pin))
        {
        	throw new ControllerException(numDigTitle, reg==null ? numDigTitle : reg.getFormat(numDigTitle).getText());
        }
        if(alpha && !isAlphanumeric(pin))
        {
        	throw new ControllerException(numDigMsg, reg==null ? numDigMsg : reg.getFormat(numDigMsg).getText());
        }
	}
	
	/** Encrypts the channel message with the current account.
	 * @param msg the channel message
	 * @param reg the component registry
	 * @return the OTP */
	public static String calculateOtp(ChannelMessage msg, ComponentRegistry reg) throws ControllerException
	{
		//We expect an account to be loaded
		int ret;
		StringResult otp = NativeCrypto.encryptChannelMessage(
				BackupManager.getInstance().getState().getCurrent().getPrimaryKey(),
				BackupManager.getInstance().getState().getCurrent().getSecondaryKey(), msg, SecureChannel.getInstance().getDefaultIdentifier());
		ret = otp.getReturnCode();
		if(ret != 0)
		{
			// msg.mode selects among the mode-specific texts for the codes that have them.
			throw new ControllerException(buildErrorForCode(reg, ret, msg.mode));
		}
		return otp.getValue();
	}
	
	/** Sync with server. Must be called in a worker thread.
	 * @param time the server time returned by the HTTP request
	 * @throws ControllerException on failure */
	public static void syncTime(long time) throws ControllerException
	{
		long offset;
		
		// Calculate the time offset and store it
		offset = NativeCrypto.fetchServerTime(time / 1000);
		BackupManager.getInstance().getState().setTimeOffset(offset);
		// This is persisted at once so the stored state holds the new offset.
		BackupManager.getInstance().persist();
	}
	
	/**Stores the session data of a result and throws on error.
	 * 
	 * @param reg the component registry
	 * @param result the result, may be null
	 * @param handleDrift passed to the error handling
	 * @param cfg the profile config, or null for the active profile
	 * @param ind the token index
	 * @param m the mode */
	@SneakyThrows
	public static void processResult(ComponentRegistry reg, ApiResult result, boolean handleDrift, String cfg, int ind, byte m)
	{
		//Skip updating session if result is null
		if((result != null ? result.getSessionData() : null) != null)
		{
			// Get the session data
			BackupManager.getInstance().getState().getCurrent().setSecondaryKey(result.getSessionData());
		}
		
		// Call persist() before throwing so the session keys are correctly saved
		BackupManager.getInstance().persist();
		
		//Just throw back any error to the UI
		if((result!=null ? result.getReturnCode() : -1) != 0)
		{
			// A null result counts as return code -1 and always throws, after any session data has
			// been persisted.
			throw new ControllerException(handleResult(reg, result, handleDrift, m, cfg, ind));
		}
	}
	
	/**Just requests an event message from the DPA, so the OTP can be encrypted.
	 *
	 * @param a is the Account in use
	 * @return Event ChannelMessage, or null on failure */
	public static ChannelMessage fetchChallenge(Account a, String cfg)
	{
        MessageResult result = NativeCrypto.requestChannel(a.getPrimaryKey(), a.getSecondaryKey(), cfg, (byte) 1, SecureChannel.getInstance().getIdentifierFor(a));
		// Any non-zero return code collapses to null, so the caller gets no code and must check
		// for null.
		if(result.getReturnCode() == 0)
			return result.getMessage();
		else
			return null;
	}
	
	/** Signs a channel message with the current account.
	 * @param pin the input PIN to use, or empty to use the stored one
	 * @param cm the challenge to sign
	 * @param token the token
	 * @param reg the component registry
	 * @param extended true to add the client score
	 * @return the signed result
	 * @throws ControllerException on failure */
	public static SignedResult signTransaction(String pin, ChannelMessage cm, int token, ComponentRegistry reg, boolean extended) throws ControllerException
	{
		//Possible preconditions:
		// - PIN may be stored
		// - or Profile may ask for PIN, so we need to check it here
		// - Computing response
		Profile pr = BackupManager.getActiveSession();
		// This may throw before any signing happens, on the required-PIN, policy and
		// minimum-length checks and, with sync enabled, on verification of every account.
		String secret = checkInput(pin, pr, reg);

		SignedResult signResult;
		Account a = BackupManager.getInstance().getState().getCurrent();
        String identifier = SecureChannel.getInstance().getIdentifierFor(a);
		long timeStamp = BackupManager.getInstance().getState().getTime(false);
		if(extended)
		{
			// The client score is computed only for the extended call, and a failure there aborts
			// the signing.
			signResult = NativeCrypto.signTransactionEx(a.getPrimaryKey(), a.getSecondaryKey(), cm, secret, timeStamp, token, identifier, computeClientScore(reg, token));
		}
		else
		{
			signResult = NativeCrypto.signTransaction(a.getPrimaryKey(), a.getSecondaryKey(), cm, secret, timeStamp, token, identifier);
		}
		
		//Just throw back any error to the UI
		checkResult(reg, signResult, false, token, (byte)0);
		// The secret is stored only after checkResult accepted the result.
		SecretHolder.setSecret(secret);
		
		return signResult;
	}

	/** Create the basic request.
	 * @param entry the config entry
	 * @return the style instance created */
	public static Options createBaseRequest(AccountNode entry)
	{
		Options opt = entry.getSettings().getDefaults().getOptions();
		ResponseValidator.validate(opt);
		return opt;
	}
	
	/**Checks the input has valid PIN, if a PIN is expected (profile.isPinRequired)
	 * 
	 * @param pin the PIN, or empty to use the stored one
	 * @param pr the profile
	 * @param reg the component registry
	 * @return the PIN to use */
	@SneakyThrows
	private static String checkInput(String pin, Profile pr, ComponentRegistry reg)
	{
		String ret = pin;
		// A null or empty pin falls back to the stored secret, which may itself be empty.
		if(isNullOrEmpty(pin))
		{
			ret = SecretHolder.getSecret();
		}
		
		// When the profile is null or needs no PIN, ret is returned with no checks.
		if(pr != null && pr.isPinRequired())
		{
			if(isNullOrEmpty(ret))
			{
				String requiredKey = StringTable.get(4820);
				throw new ControllerException(requiredKey, reg==null ? requiredKey : reg.getFormat(requiredKey).getText());
			}
			
			validatePin(pin, StringTable.get(4821), StringTable.get(4822), reg);
			
			// The length is checked on ret, so a stored secret must also meet the minimum.
			if(ret.length() < pr.getMinPinLength())
			{
				String userMessageKey = StringTable.get(4823);
				
				String userMessage = reg==null ? userMessageKey : reg.getFormat(userMessageKey).getText();
				userMessage = Attributes.replace(userMessage, StringTable.get(4824), Integer.toString(pr.getMinPinLength()));

				throw new ControllerException(userMessageKey, userMessage);
			}
			
			if(DeviceState.isSyncEnabled())
			{
				// With all set to true, the current account is verified too.
				verifyAllAccounts(pin, reg, true);
			}
		}
		return ret;
	}

	/** Find the value for a token using the token index.
	 * @param config the token configuration
	 * @param index the token index
	 * @return the value */
	private static long findValueById(TokenConfig config, int index)
	{
		// Returns 0 when no token has the index; with duplicate indexes the last match wins.
		long val=0;
		for(int i=0;i<config.getTokens().length;i++)
		{
			TokenConfig.Token t = config.getTokens()[i];
			if(t.getIndex() == index)
				val = t.getValue();
		}
		return val;
	}

	/** Create the request.
	 * @param entry the config entry
	 * @param serial the value set first after the mandatory ones
	 * @param params the params values, may be null
	 * @return the style instance created */
	public static Options buildParamRequest(AccountNode entry, String serial, String[] params)
	{
		Options opt = createBaseRequest(entry);
		
		// Mandatory
		Profile profile = BackupManager.getActiveSession();
		String formModelVal = profile != null ? profile.getFormFactor() : StringTable.get(4825);
		Attributes.setParam(opt, StringTable.get(4826), formModelVal);
		
		String showCrVal = Integer.toString(profile != null ? profile.getShowCr() : 0);
		Attributes.setParam(opt, StringTable.get(4827), showCrVal);
		
		//Optional
		Attributes.setParam(opt, StringTable.get(4828), serial);

		if(params != null)
		{
	        // params[i] is stored under ParamNames.NAMES[i] by position, so params may not be
	        // longer than that array.
	        for(int i=0;i<params.length;i++)
	        	Attributes.setParam(opt, ParamNames.NAMES[i], params[i]);
        }
        
        if(profile != null && DeviceState.isDependent(profile, entry.getTokenId()))
        {
    		// When params is non-null it must hold at least one element here, since element 0 is
    		// read as the PIN.
    		String pin = params != null ? params[0] : null;
    		
    		Attributes.setParam(opt, StringTable.get(4829), pin);
        }
        
		Account current = BackupManager.getInstance().getState().getCurrent();
		String deviceId = current != null ? current.getDeviceId() : null;
		if(!isNullOrEmpty(deviceId))
		{
			Attributes.setParam(opt, StringTable.get(4830), deviceId);
		}
        
		return opt;
	}
	
	/** Get the token's info from the current account.
	 * @return the dictionary */
	public static Hashtable<String, String> getCurrentInfo()
	{
		return getInfo(BackupManager.getInstance().getState().getCurrent());
	}
	
	/** Get the token's info from an account.
	 * @param a the account
	 * @return the dictionary */
	public static Hashtable<String, String> getInfo(Account a)
	{
		Hashtable<String, String> ret = new Hashtable<String, String>();
		TokenConfig cfg = NativeCrypto.fetchTokenConfig(a.getPrimaryKey(), a.getSecondaryKey());
		
		ret.put(StringTable.get(4831), cfg.getSerialNumber());
		
		if(cfg.hasCounter()) //has counter
		{
			String count = Integer.toString(cfg.getCounter());
			ret.put(StringTable.get(4832), count);
		}
		
		// Add name and device ID, if any
		String userName = a.getRealm();
		if(!isNullOrEmpty(userName))
		{
			ret.put(StringTable.get(4833), userName);
		}
		String deviceId = a.getDeviceId();
		if(!isNullOrEmpty(deviceId))
		{
			ret.put(StringTable.get(4834), deviceId);
		}
		
		boolean timeInfoWritten = false;
		List<Object> conf = SecureResourceManager.getInstance().getCurrentConfig().getEnvelopeCodec().getItems();
		String tokenKeyPrefix = StringTable.get(4835);
		
		// Legacy devices in advanced mode list tokens straight from the token array. Otherwise
		// only the entries and pairs in the current config are considered.
		if(DeviceState.isLegacy() && DeviceState.hasAdvancedMode())
		{
			for(int i=0;i<cfg.getTokens().length;i++)
			{
				if(cfg.getTokens()[i].isEnabled())
				{
					if(cfg.getTokens()[i].isTimeBased())
						timeInfoWritten = true;
					// Keys are the prefix plus the token index, so index 3 gives the prefix
					// followed by "3".
					if(cfg.getTokens()[i].isDisplayed())
						ret.put(tokenKeyPrefix+(int)cfg.getTokens()[i].getIndex(), Long.toString(cfg.getTokens()[i].getValue()));
				}
			}
		}
		else
		{
			for(int i=0;i<conf.size();i++)
			{
				if(conf.get(i) instanceof ConfigEntry)
				{
					ConfigEntry entry = (ConfigEntry) conf.get(i);
					if(DeviceState.isVisibleField(entry) && entry.isEditable())
			        {
			            // Get the token info
						TokenConfig.Token t = cfg.getTokens()[entry.getIndex()-1];
						if(t != null && t.isEnabled())
						{
							if(t.isTimeBased()) //Is it time related ?
								timeInfoWritten = true;
							if(t.isDisplayed())
								ret.put(tokenKeyPrefix+entry.getIndex(), Long.toString(findValueById(cfg, entry.getIndex())));
						}
					}
				}
				else if (conf.get(i) instanceof ConfigPair)
				{
					ConfigPair pair = (ConfigPair)conf.get(i);
					if(DeviceState.isPairValid(pair))
					{
			            // Get the token data
						TokenConfig.Token t1 = cfg.getTokens()[pair.getFirstIndex()-1];
						TokenConfig.Token t2 = cfg.getTokens()[pair.getSecondIndex()-1];
						
						// A pair is listed only when both tokens are enabled, and each one is then
						// shown according to its own display flag.
						if(t1 != null && t1.isEnabled()
							&& t2 != null && t2.isEnabled())
						{
							if(t1.isTimeBased() || t2.isTimeBased()) // if any
								timeInfoWritten = true;
							if(t1.isDisplayed()) // if displayed
								ret.put(tokenKeyPrefix+pair.getFirstIndex(), Long.toString(findValueById(cfg, pair.getFirstIndex())));
							if(t2.isDisplayed()) // if displayed
								ret.put(tokenKeyPrefix+pair.getSecondIndex(), Long.toString(findValueById(cfg, pair.getSecondIndex())));
						}
					}
				}
			}
		}

		//Extra Time info
		if(timeInfoWritten)
		{
			// Time values are added when any enabled time-based token was seen, even if none of
			// them is displayed.
			ret.put(StringTable.get(4836), Long.toString(cfg.getCurrentTime()));
		
			ret.put(StringTable.get(4837), String.valueOf(BackupManager.getInstance().getState().getTime(false)));
		}
		
		return ret;
	}

    /**Gets the profile either from cfg, or the active profile.
	 *Transforms parse errors into ControllerException.
	 *
     * @param reg the component registry
     * @param cfg the profile config, or null for the active profile
     * @param tokenIndex the token index
     * @return Profile of the config */
    private static Profile parseConfig(ComponentRegistry reg, String cfg, int tokenIndex) throws ControllerException
    {
		Profile pr;
		
		if(cfg == null)
			pr = BackupManager.getActiveSession();
		else
		{			
			try
			{
				pr = new Profile(cfg);
			} 
			catch (FadParseException fde)
			{
				// The nested error build passes a null cfg. A code that needs the profile again
				// reads the active session instead of reparsing cfg, so the recursion stops after
				// one level.
				throw new ControllerException(buildErrorForResult(reg, new ApiResult(fde.errorCode), tokenIndex),  fde);
			}
		}
		
		return pr;
    }

	/**Builds the error title and message for a result.
	 * 
	 * @param reg the component registry, or null for no error
	 * @param result the result
	 * @param handleDrift changes the message for return code -4023
	 * @param mode picks the message for some return codes
	 * @param cfg the profile config, or null for the active profile
	 * @param index the token index
	 * @return the error model */
	private static ReturnError handleResult(ComponentRegistry reg, ApiResult result, boolean handleDrift, byte mode, String cfg, int index) throws ControllerException
	{
		String errMsgTitle, errMsg;

		if(reg != null)
		{
			try
			{
				// Codes that share a case body share one message. -4023, -4013 and -4012 pick
				// their text by handleDrift, and -4071 and -4070 to -4068 pick theirs by mode 0 to
				// 3.
				switch(result.getReturnCode())
				{
					case -4524:
					{
						errMsg = reg.getFormat(StringTable.get(4885)).getText();
						errMsgTitle = StringTable.get(4886);
						break;
					}
					case -4023:
					{
						if(handleDrift)
						{
							errMsg = reg.getFormat(StringTable.get(4885)).getText();
							errMsgTitle = StringTable.get(4886);
						}
						else
						{
							errMsg = reg.getFormat(StringTable.get(4887)).getText();
							errMsgTitle = StringTable.get(4888);
						}
						break;
					}
					case -4074:
					{
						errMsgTitle = StringTable.get(4853);
						errMsg = reg.getFormat(errMsgTitle).getText();
						break;
					}
					case -4065:
					{
						errMsgTitle = StringTable.get(4852);
						errMsg = reg.getFormat(errMsgTitle).getText();
						break;
					}
					case -4063:
					{
						errMsgTitle = StringTable.get(4851);
						errMsg = reg.getFormat(errMsgTitle).getText();
						break;
					}
					case -4044:
					{
						errMsgTitle = StringTable.get(4850);
						errMsg = reg.getFormat(errMsgTitle).getText();
						break;
					}
					case -4035:
					{
						// The first byte of the token's limits array fills the placeholder.
						// Parsing the profile can itself throw, and the outer catch wraps that.
						byte pos = parseConfig(reg, cfg, index).getToken(index).getMaxLengths()[0];
						errMsg = Attributes.replace(reg.getFormat(StringTable.get(4882)).getText(), StringTable.get(4883), Integer.toString(pos));
						errMsgTitle = StringTable.get(4884);
						break;
					}
					case -4077:
					{
						errMsgTitle = StringTable.get(4855);
						errMsg = reg.getFormat(errMsgTitle).getText();
						break;
					}
					case -4076:
					{
						errMsgTitle = StringTable.get(4854);
						errMsg = reg.getFormat(errMsgTitle).getText();
						break;
					}
					case -4026:
					{
						// The profile's minimum PIN length replaces the placeholder, so a minimum
						// of 6 shows as "6".
						int min = parseConfig(reg, cfg, index).getMinPinLength();
						errMsg = Attributes.replace(reg.getFormat(StringTable.get(4879)).getText(), StringTable.get(4880), Integer.toString(min));
						errMsgTitle = StringTable.get(4881);
						break;
					}
					case -4025:
					{
						errMsgTitle = StringTable.get(4846);
						errMsg = reg.getFormat(errMsgTitle).getText();
						break;
					}
					case -4010:
					{
						errMsgTitle = StringTable.get(4842);
						errMsg = reg.getFormat(errMsgTitle).getText();
						break;
					}
					case -4009:
					{
						errMsgTitle = StringTable.get(4841);
						errMsg = reg.getFormat(errMsgTitle).getText();
						break;
					}
					case -4071:
					{
						switch(mode)
						{
							case 0:
								errMsg = reg.getFormat(StringTable.get(4871)).getText();
								errMsgTitle = StringTable.get(4872);
								break;
							case 1:
								errMsg = reg.getFormat(StringTable.get(4873)).getText();
								errMsgTitle = StringTable.get(4874);
								break;
							case 3:
								errMsg = reg.getFormat(StringTable.get(4875)).getText();
								errMsgTitle = StringTable.get(4876);
								break;
							case 2:
								errMsg = reg.getFormat(StringTable.get(4877)).getText();
								errMsgTitle = StringTable.get(4878);
								break;
							default:
								errMsg = null;
								errMsgTitle = null;
						}
						break;
					}
					case -4070:
					case -4069:
					case -4068:
					{
						switch(mode)
						{
							case 0:
								errMsg = reg.getFormat(StringTable.get(4863)).getText();
								errMsgTitle = StringTable.get(4864);
								break;
							case 1:
								errMsg = reg.getFormat(StringTable.get(4865)).getText();
								errMsgTitle = StringTable.get(4866);
								break;
							case 3:
								errMsg = reg.getFormat(StringTable.get(4867)).getText();
								errMsgTitle = StringTable.get(4868);
								break;
							case 2:
								errMsg = reg.getFormat(StringTable.get(4869)).getText();
								errMsgTitle = StringTable.get(4870);
								break;
							default:
								errMsg = null;
								errMsgTitle = null;
						}
						break;
					}
					case -4030:
					{
						errMsgTitle = StringTable.get(4849);
						errMsg = reg.getFormat(errMsgTitle).getText();
						break;
					}
					case -4029:
					{
						errMsgTitle = StringTable.get(4848);
						errMsg = reg.getFormat(errMsgTitle).getText();
						break;
					}
					case -4028:
					{
						errMsgTitle = StringTable.get(4847);
						errMsg = reg.getFormat(errMsgTitle).getText();
						break;
					}
					case -4021:
					case -4015:
					{
						errMsgTitle = StringTable.get(4845);
						errMsg = reg.getFormat(errMsgTitle).getText();
						break;
					}
					case -4020:
					case -4014:
					{
						errMsgTitle = StringTable.get(4844);
						errMsg = reg.getFormat(errMsgTitle).getText();
						break;
					}
					case -4019:
					{
						errMsgTitle = StringTable.get(4857);
						errMsg = reg.getFormat(errMsgTitle).getText();
						break;
					}
					case -4018:
					{
						errMsgTitle = StringTable.get(4856);
						errMsg = reg.getFormat(errMsgTitle).getText();
						break;
					}
					case -4016:
					{
						errMsgTitle = StringTable.get(4843);
						errMsg = reg.getFormat(errMsgTitle).getText();
						break;
					}
					case -4013:
					{
						if(handleDrift)
						{
							errMsgTitle = StringTable.get(4857);
							errMsg = reg.getFormat(errMsgTitle).getText();
						}
						else
						{
							errMsg = reg.getFormat(StringTable.get(4861)).getText();
							errMsgTitle = StringTable.get(4862);
						}
						break;
					}
					case -4012:
					{
						if(handleDrift)
						{
							errMsgTitle = StringTable.get(4856);
							errMsg = reg.getFormat(errMsgTitle).getText();
						}
						else
						{
							errMsg = reg.getFormat(StringTable.get(4859)).getText();
							errMsgTitle = StringTable.get(4860);
						}
						break;
					}
					case -4003:
					{
						errMsgTitle = StringTable.get(4840);
						errMsg = reg.getFormat(errMsgTitle).getText();
						break;
					}
					case -4002:
					case -4001:
					{
						errMsgTitle = StringTable.get(4839);
						errMsg = reg.getFormat(errMsgTitle).getText();
						break;
					}
					default:
					{
						errMsgTitle = StringTable.get(4838);
						// Unlisted codes show the generic text with the numeric code filled in, so
						// -4999 appears as "-4999".
						errMsg = Attributes.replace(reg.getFormat(errMsgTitle).getText(), StringTable.get(4858), Integer.toString(result.getReturnCode()));
						break;
					}
				}
				
				//replace the placeholder in errMsg
				if(errMsg.indexOf(StringTable.get(4889)) != -1)
				{
					// This runs after every case, so any message containing the table placeholder
					// gets the profile maximum, including codes whose own case already filled in
					// another value. The profile comes from cfg, or from the active session when
					// cfg is null.
					errMsg = Attributes.replace(errMsg, StringTable.get(4890), Integer.toString(parseConfig(reg, cfg, index).getMax()));
				}
			}
			catch (Exception e)
			{
				// Any failure inside the mapping, including a parse error from parseConfig,
				// reaches the caller as a ControllerException that carries only that failure's
				// message.
				throw new ControllerException(e.getMessage(), e);
			}
		}
		else
		{
			// A null registry yields a ReturnError with a null title and a null message instead of
			// throwing.
			errMsgTitle=null;
			errMsg=null;
		}
		
		return new ReturnError(errMsgTitle, errMsg);
	}
	
	/** Transform a result into an error response.
	 * @param result the result
	 * @return the error model
	 * @throws ControllerException on failure */
	public static ReturnError errorFromResult(ApiResult result) throws ControllerException
	{
		ReturnError ret = null;
		
		// Without a SecureResourceManager instance, the code is only substituted into a fixed
		// table text and the title is null.
		if(SecureResourceManager.getInstance() == null)
		{
			String code = Integer.toString(result.getReturnCode());
			String errMsg = Attributes.replace(StringTable.get(4891), StringTable.get(4892), code);
			ret = new ReturnError(null, errMsg);
		}
		else
		{
			ret = handleResult(SecureResourceManager.getCurrentConfig().getRegistry(), result, false, (byte)0, null, 0);
		}
		
		return ret;
	}

	/**Signs data with the current account.
	 *
	 * @param reg the component registry
	 * @param toki the token index
	 * @param pin the PIN, or empty to use the stored one
	 * @param txSign the values to sign, null entries are replaced
	 * @param extended true to add the client score
	 * @return the signed result */
	public static SignedResult signData(ComponentRegistry reg, int toki, String pin, String[] txSign, boolean extended) throws ControllerException
	{
		SignedResult ret;
		
		//Optional check of profile available
		Profile pr = BackupManager.getActiveSession();
		String secret = checkInput(pin, pr, reg);
		
		TokenStore.Token t = null;
		if(pr != null)
			t = pr.getToken(toki);
		
		byte m = 0;
		// Without an active profile the mode stays 0 and the token stays null, so the simple
		// variant is used.
		if(pr != null)
			m = pr.getMode();

		String id=null;
		// No identifier is passed for mode 56 or modes below 3 unless multiple use is allowed.
		// Every other case uses the default identifier.
		if((m == 56 || m < 3)
				&& !DeviceState.allowsMultiple())
		{
			id=null;
		}
		else
			id=SecureChannel.getInstance().getDefaultIdentifier();
		
		// Arguments are signed only when the token declares parameters and txSign is given.
		// Otherwise the simple variant is used and txSign is ignored.
		if(t != null && t.getFieldCount() > 0 && txSign != null)
		{
			// Null entries among the first getFieldCount values are replaced in the caller's own
			// array, which must be at least that long.
			for(int i=0;i<t.getFieldCount();i++)
				if(txSign[i] == null){
					txSign[i] = StringTable.get(4893);
				}
				
			if(extended)
			{	
				ret = NativeCrypto.signDataWithArgsFull(
						BackupManager.getInstance().getState().getCurrent().getPrimaryKey(),
						BackupManager.getInstance().getState().getCurrent().getSecondaryKey(),
						txSign, secret, BackupManager.getInstance().getState().getTime(false),
						toki, id, computeClientScore(reg, toki));
			}
			else
			{	
				ret = NativeCrypto.signDataWithArgs(
						BackupManager.getInstance().getState().getCurrent().getPrimaryKey(),
						BackupManager.getInstance().getState().getCurrent().getSecondaryKey(),
						txSign, secret, BackupManager.getInstance().getState().getTime(false),
						toki, id);
			}
		}
		else
		{
			if(extended)
			{
				ret = NativeCrypto.signDataSimpleFull(
						BackupManager.getInstance().getState().getCurrent().getPrimaryKey(),
						BackupManager.getInstance().getState().getCurrent().getSecondaryKey(),
						secret, BackupManager.getInstance().getState().getTime(false),
						toki, id, computeClientScore(reg, toki));
			}
			else
			{
				ret = NativeCrypto.signDataSimple(
						BackupManager.getInstance().getState().getCurrent().getPrimaryKey(),
						BackupManager.getInstance().getState().getCurrent().getSecondaryKey(),
						secret, BackupManager.getInstance().getState().getTime(false),
						toki, id);
			}
		}

		//Just update sessionKey and error message
		checkResult(reg, ret, false, toki, (byte)0);
		SecretHolder.setSecret(secret);
		
		return ret;
	}
	
	/** Change the PIN on all accounts.
	 * @param curPin the current PIN
	 * @param newPin the new PIN
	 * @param confirmPin the PIN to confirm
	 * @throws ControllerException on failure */
	public static void changePin(String curPin, String newPin, String confirmPin) throws ControllerException
	{
		ComponentRegistry reg = SecureResourceManager.getCurrentConfig().getRegistry();
		
		// Check inputs
		Profile pr = BackupManager.getActiveSession();
		// The active session must exist, because pr is dereferenced without a check.
		if(isNullOrEmpty(curPin) && pr.isPinRequired())
        {
			String requiredKey = StringTable.get(4894);
			throw new ControllerException(requiredKey, reg.getFormat(requiredKey).getText());
        }
		else if(isNullOrEmpty(newPin))
		{
			String requiredKey = StringTable.get(4908);
			throw new ControllerException(requiredKey, reg.getFormat(requiredKey).getText());
		}
		
		int minDigCount = pr.getMinPinLength();
		boolean pinRequired = pr.isPinRequired();
		String attemptsMessageKey = StringTable.get(4895);
		// The current PIN's length matters only when a PIN is required, while the new PIN always
		// has to meet the minimum.
		if(pinRequired && curPin.length() < minDigCount)
        {
			String userMessageKey = StringTable.get(4896);
			
			String userMessage = reg.getFormat(userMessageKey).getText();
			userMessage = Attributes.replace(userMessage, attemptsMessageKey, Integer.toString(minDigCount));

			throw new ControllerException(userMessageKey, userMessage);
        }
        
        if(newPin.length() < minDigCount)
        {
			String userMessageKey = StringTable.get(4907);
			
			String userMessage = reg.getFormat(userMessageKey).getText();
			userMessage = Attributes.replace(userMessage, attemptsMessageKey, Integer.toString(minDigCount));

			throw new ControllerException(userMessageKey, userMessage);
        }
        
		checkPinPolicy(curPin, StringTable.get(4897), StringTable.get(4898), reg, false);
        // The new PIN is held to the secondary policies and the current one to the primary ones.
        checkPinPolicy(newPin, StringTable.get(4899), StringTable.get(4900), reg, true);

        // The confirmation is compared only when the policy is enforced.
        if(DeviceState.isPolicyEnforced() && !newPin.equals(confirmPin)) 
        {
        	String confirmKey = StringTable.get(4901);
			throw new ControllerException(confirmKey, reg.getFormat(confirmKey).getText());
        }
        
        // Change pin
        if(DeviceState.isSyncEnabled())
        {
        	List<Account> accounts = BackupManager.getInstance().getState().getAccounts();
        	boolean isSuccess = true, isPinConstraint = false, isLocked = false;
			int error = -1;
			// Every account is attempted even after one fails, so session data is set on all of
			// them before the single persist.
			for(Account a : accounts)
			{
				String identifier = SecureChannel.getInstance().getIdentifierFor(a);
				ApiResult result = NativeCrypto.changePinRequest(a.getPrimaryKey(), a.getSecondaryKey(), curPin, newPin, identifier);
				a.setSecondaryKey(result.getSessionData()); // needed in each iteration
				if (result.getReturnCode() == -4029)
                {
                    isSuccess = false;
                }
				else if (result.getReturnCode() == -4028)
                {
                    isPinConstraint = true;
                }
                else if (result.getReturnCode() == -4030)
                {
                    isLocked = true;
                }
                else if (result.getReturnCode() != 0)
                {
                	error = result.getReturnCode();
                }
        	}
			BackupManager.getInstance().persist(); // call persist outside of the loop so session keys are correctly saved
            
			// Outcome order is locked, then PIN constraint, then rejection, then the last other
			// non-zero code.
			if (isLocked)
            {
				String lockedKey = StringTable.get(4906);
                throw new ControllerException(lockedKey, reg.getFormat(lockedKey).getText());
            }
            else if (isPinConstraint)
            {
            	String constraintKey = StringTable.get(4905);
                throw new ControllerException(constraintKey, reg.getFormat(constraintKey).getText());
            }
            else if (!isSuccess)
            {
            	String rejectedKey = StringTable.get(4904);
                throw new ControllerException(rejectedKey, reg.getFormat(rejectedKey).getText());
            }			
			else if (error != -1)
			{
				String userMessageKey = StringTable.get(4902);
				String userMessage = reg.getFormat(userMessageKey).getText();
				String attemptsMessageValue = Integer.toString(error);
				userMessage = Attributes.replace(userMessage,StringTable.get(4903),attemptsMessageValue);
				throw new ControllerException(userMessageKey, userMessage);
			}
			
			// The target mode is applied to all accounts only after every account accepted the
			// change.
			if(DeviceState.getCurrentMode() != DeviceState.getTargetMode())
			{
				// change configuration as changePinRequest was successful
				for(Account a : accounts)
					a.setLevel(DeviceState.getTargetMode());
		    	BackupManager.getInstance().persist();
			}
        }
        else
        {
        	Account a = BackupManager.getInstance().getState().getCurrent();
            String identifier = SecureChannel.getInstance().getIdentifierFor(a);
			// checkResult stores the session data and persists before throwing on a non-zero code.
			checkResult(reg, NativeCrypto.changePinRequest(a.getPrimaryKey(), a.getSecondaryKey(), curPin, newPin, identifier), false, 0, (byte)0);
			
			if(DeviceState.getCurrentMode() != DeviceState.getTargetMode())
			{
				// change configuration as changePinRequest was successful
				BackupManager.getInstance().getState().getCurrent().setLevel(DeviceState.getTargetMode());
		    	BackupManager.getInstance().persist();
			}
        }
		
		// The new PIN becomes the stored secret only after all checks and requests have passed.
		SecretHolder.setSecret(newPin);
	}

	/** Stores the session data of a result and throws on error, using the active profile.
	 * @param reg the component registry
	 * @param result the result
	 * @param handleDrift passed to the error handling
	 * @param ind the token index
	 * @param m the mode */
	public static void checkResult(ComponentRegistry reg, ApiResult result, boolean handleDrift, int ind, byte m)
	{
		processResult(reg, result, handleDrift, null, ind, m);
	}

	/** Transform a return code into an error response.
	 * @param code the return code
	 * @return the error model */
	public static ReturnError errorFromCode(int code) throws ControllerException
	{
		return errorFromResult(new ApiResult(code));
	}

	/** Transform a return code into an error response.
	 * @param reg the component registry
	 * @param code the return code
	 * @param mode the mode
	 * @return the error model */
	public static ReturnError buildErrorForCode(ComponentRegistry reg, int code, byte mode) throws ControllerException
	{
		return handleResult(reg, new ApiResult(code), false, mode, null, 0);
	}

	/** Transform a return code into an error response.
	 * @param reg the component registry
	 * @param code the return code
	 * @param index the token index
	 * @return the error model */
	public static ReturnError buildErrorForCodeAndToken(ComponentRegistry reg, int code, int index) throws ControllerException
	{
		return buildErrorForResult(reg, new ApiResult(code), index);
	}

	/** Transform a result into an error response.
	 * @param reg the component registry
	 * @param result the result
	 * @param index the token index
	 * @return the error model */
	public static ReturnError buildErrorForResult(ComponentRegistry reg, ApiResult result, int index) throws ControllerException
	{
		return handleResult(reg, result, false, (byte)0, null, index);
	}

}
