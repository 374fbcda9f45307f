package app.auth2;

import strings.StringTable;

import android.content.Context;

import app.auth.SessionManager;

import biometric.AuthCallback;
import biometric.MessageProvider;
import biometric.SensorGateway;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.digipass.sdk.utils.biometricsensor.BiometricSensorSDKException;
import com.cyvevex.digipass.sdk.utils.devicebinding.DeviceBindingSDKException;
import com.cyvevex.digipass.sdk.utils.securestorage.SecureStorageSDKException;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.SecureResourceManager;

import crypto.CryptoUtil;

import binding.TokenCodec;
import binding.TokenRequest;

import storage.SecureStore;

import config.ConfigLookup;

import java.util.AbstractMap;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

//****************************************************************************
// This class implements the interface required to access the secure storage,
// guarded by the biometric sensor.
//****************************************************************************
public class BiometricAuthenticator extends SessionManager
{
//============================================================================
// Global variables.
//============================================================================
private Lock lock;
/**
 * Both are replaced on every fetchResult call, and deliverResult uses them, so a sensor callback
 * is only handled after fetchResult has created them.
 */
private Condition condition;
private final Context context;
/**
 * The waiter loops on this flag rather than on the signal alone, so a result that arrives before
 * await starts is still seen.
 */
private boolean resultReady;
private final SensorCallback callback;
private Map.Entry<Integer, String> result;
/**
 * While non-empty, getSetting returns this value for every key instead of reading the store.
 */
private String cachedValue = null;

 
//****************************************************************************
// private void deliverResult(int resultCode, String error)
//
// Callback from the sensor service.
//
// RESULT_SUCCESS = 0
// RESULT_RECOVERABLE_ERROR  = 1
// RESULT_NOT_RECOGNIZED = 2
// RESULT_LOCKED = 3
//****************************************************************************
private void deliverResult(int resultCode, String error)
{
    // Save result.
    this.result = new AbstractMap.SimpleEntry<Integer, String>(resultCode,
            error);

    // Resume the authentication process.
    this.lock.lock();
    // result is written before the lock is taken, so the waiter sees the new entry once it holds
    // the lock again after the signal.
    this.resultReady = true;
    this.condition.signal();
    this.lock.unlock();
}

 
//****************************************************************************
// private String buildPayload()
//****************************************************************************
private String buildPayload() throws DeviceBindingSDKException, ControllerException
{
	// Update the request.
    String mask = ConfigLookup.lookup(StringTable.get(5408),StringTable.get(5409));
    String authMode = SecureResourceManager.getCurrentConfig().getRegistry().getAuthenticationMode();
    
    TokenRequest tokenRequest = new TokenRequest(mask, context);
    // A null mode takes the else branch. The two flags are always set opposite to each other.
    if (null != authMode && authMode.equals(StringTable.get(5410)))
    	{
            tokenRequest.setFlagOne(false);
            tokenRequest.setFlagTwo(true);
    	}    	
    else 
    	{
            tokenRequest.setFlagOne(true);
            tokenRequest.setFlagTwo(false);
    	}
    
    // This encoded string is the key that openStore tries first, and persistSecret saves the store
    // under a fresh one.
    return TokenCodec.encode(tokenRequest);
}

//****************************************************************************
// private String loadSecret()
//****************************************************************************
private String loadSecret() throws DeviceBindingSDKException
{
	// This value is only the fallback for opening the store after the payload has been refused.
	String mask1 = ConfigLookup.lookup(StringTable.get(5411),StringTable.get(5412));    
	
    return TokenCodec.load(mask1, context); 
}

//****************************************************************************
// private SecureStore openStore()
//****************************************************************************
private SecureStore openStore() 
{
    SecureStore myStore = null;    
    String myKey = StringTable.get(5413);
	
    // Try to open the store using the payload.
    try 
    {
		// The same mode value, 320, is used for every open and save of this store.
		myStore = SecureStore.open(myKey, buildPayload(), 320, context);
    }
    catch (SecureStorageSDKException exception) 
    {
        try 
        {
        	// If that failed, retry with the loaded secret when the configuration allows it, else delete the store.
        	if (SecureResourceManager.getCurrentConfig().getRegistry().isFallbackAllowed() == true)
        	{
            	// After a fallback open succeeds, the store is saved again under a newly built
            	// payload, which is what the first attempt above uses.
            	myStore = SecureStore.open(myKey, loadSecret(), 320, context);
            	persistSecret(myStore);
           	}
        	else
        	{
                // When the fallback is not allowed, the store is deleted and myStore stays null,
                // so callers get null.
                SecureStore.remove(myKey, context);        		
        	}

        }
        catch (SecureStorageSDKException | DeviceBindingSDKException exception1) 
        {
            // Any failure on the fallback path deletes the store.
            try 
            {
                SecureStore.remove(myKey, context);
            }
            catch (SecureStorageSDKException exception2) 
            {
                // myStore is still null here, because no exception reaching this handler can
                // follow a successful assignment, so both returns yield null.
                return myStore;
            }
            return myStore;
        }
    }
    catch (DeviceBindingSDKException | ControllerException exception) 
    {
        // If the payload cannot be built, null is returned and the stored data is left untouched.
        return null;
    }
    
    return myStore;
}

//****************************************************************************
// private void persistSecret(SecureStore store)
//****************************************************************************
private void persistSecret(SecureStore store) 
{
    // Every failure is swallowed, and the store keeps whatever it held before.
    String payload;
    
    // Build the payload.
    try 
    {
        payload = buildPayload();
    } 
    catch (DeviceBindingSDKException exception1) 
    {
        return;
    } catch (ControllerException exception1) 
    {
        return;
    }
    
    // Save the store with the new payload.
    try 
    {
        store.setValueWithMode(payload, 320, context);
    } 
    catch (SecureStorageSDKException exception) 
    {
    }
}

// Methods.
//****************************************************************************
// Asks the user for biometric authentication. We have to wait until the
// sensor has delivered its result before continuing.
//****************************************************************************
@Override
public Map.Entry<Integer, String> fetchResult(String supplLabel, int flags, String tmsErrorContext, String title, String unlockButtonDesc, boolean requestMorePasscode) 
{	
	//==================================================================
    // Default result.
	//==================================================================
    this.result = new AbstractMap.SimpleEntry<Integer, String>(
            1, null);
    
	//==================================================================
    // Only ask for biometric authentication if available.
	//==================================================================
    if (!this.isActivated()) { return this.result; };
    
	//==================================================================
    // Setup the blocking authentication process resume.
	//==================================================================
    this.resultReady = false;
    // resultReady is cleared before the sensor is started, so only a callback from this request
    // (or its failed start) ends the wait. If biometrics are not enrolled, the default (1, null)
    // was already returned above.
    this.lock = new ReentrantLock();
    this.condition = this.lock.newCondition();

    // Ask for the biometric authentication.
    try 
    {
        // Confirmation is required exactly when requestMorePasscode is set, and only then is the
        // negative button labelled.
        MessageProvider.Builder messageBuilder = new MessageProvider.Builder(this.context)
        		.setDescription(supplLabel)
        		.setSubtitle(tmsErrorContext)
        		.setTitle(title)
        		.setConfirmationRequired(requestMorePasscode);
       
        // Set the explicit authentication button text.
        if (requestMorePasscode) 
        {
        	messageBuilder.setNegativeButton(unlockButtonDesc);
        }
        
        // Launch the biometric authentication process.
        SensorGateway.authenticate(callback, DPMobileApplication.getCurrentActivity(),
        		messageBuilder.build());
    } 
    catch (BiometricSensorSDKException exception) 
    {
        // No callback will come: end the wait below with the default result.
        deliverResult(1, null);
    }
    
	//==================================================================
    // Wait for the callback to be called with a result code that will
    // be saved in this.result.
	//==================================================================
    try 
    {
        // The loop re-checks resultReady and ignores spurious wakeups. On interrupt the wait ends
        // and whatever result is current is returned, possibly still the default (1, null).
        this.lock.lock();
        while (!this.resultReady) 
        {
            this.condition.await();
        }
    } 
    catch (InterruptedException exception) 
    {
    } 
    finally 
    {
        this.lock.unlock();
    }
    
    return this.result;
}

//****************************************************************************
// Methods from the SessionManager interface.
//****************************************************************************
@Override
public void clearSession(String key) 
{
    SecureStore store = openStore();
    if (null == store) { return; }
    
    try 
    {
        // getSetting answers from cachedValue whenever it is non-empty, so this read only reaches
        // the store while the cache is empty. If setValue throws, the value read here stays
        // cached.
        this.cachedValue = getSetting(key);
        store.setValue(key);
        // The store is saved under a fresh payload after every change.
        persistSecret(store);
        // From here on, getSetting returns table entry 5414 for any key, without reading the
        // store, unless that entry is empty.
        this.cachedValue = StringTable.get(5414);
    } 
    catch (SecureStorageSDKException exception) 
    {
    }
}

@Override
public String getSetting(String key) 
{
    String result;
    
    SecureStore store = openStore();
    if (null == store) { return null; }
    
    try 
    {
        // A non-empty cache wins for every key. Null is returned when the store cannot be opened
        // or read.
        if (CryptoUtil.isNullOrEmpty(cachedValue)) 
        {
            result = store.get(key);
        } 
        else 
        {
            result = cachedValue;
        }
        
        return result;
    } 
    catch (SecureStorageSDKException exception) 
    {
        return null;
    }
}

@Override
public void putSetting(String key, String value) 
{
    SecureStore store = openStore();
    if (null == store) { return; }
    
    try 
    {
        // putValue takes the value before the key. The cache is not touched, so a non-empty
        // cachedValue still answers getSetting afterwards.
        store.putValue(value, key);
        persistSecret(store);
    } 
    catch (SecureStorageSDKException exception) 
    {
    }
}

//****************************************************************************
// Other methods.
//****************************************************************************
public static void install(Context context) 
{
	// Create a new instance of the class.
    SessionManager.instance = new BiometricAuthenticator(context);
}

//****************************************************************************
// Constructors.
//****************************************************************************
private BiometricAuthenticator(Context context) 
{
    // The constructor is private, so install is the only way to create an instance.
    this.context = context;
    this.callback = new SensorCallback();
}

// Private implementation to receive sensor authentication callback.
//****************************************************************************
private class SensorCallback implements AuthCallback 
{
    @Override
    public void onError(int errorCode, String message) 
    {
        // Only pass the message along for error code -5212.
    	if (errorCode == -5212)
    	{
    		// Every error maps to code 1. The message is kept only for -5212 and is null
    		// otherwise.
    		deliverResult(1, message);
    	}
    	else
    	{
    		deliverResult(1, null);
    	}
    }

    /**
     * Help events deliver nothing, so the waiting fetchResult keeps blocking until a final event
     * arrives.
     */
    @Override
    public void onHelp(int helpCode, String message) 
    {
    }

    @Override
    public void onLockedOut() 
    {
        // Code 3 means locked.
        deliverResult(3, null);
    }

    @Override
    public void onSucceeded() 
    {
    	deliverResult(0, null);
    }

    @Override
    public void onNotRecognized() 
    {
    	deliverResult(2, null);
    }
}

//****************************************************************************
// Interrogative methods.
//****************************************************************************
@Override
public boolean isLoggedIn() 
{
    // Biometric security feature status.
    try 
    {
        // Any sensor exception is read as not supported.
        return SensorGateway.isSupported(this.context);
    } 
    catch (BiometricSensorSDKException exception) 
    {
        return false;
    }
}

@Override
public boolean isSecure() 
{
	// Identical to isActivated.
	return isActivated();
}

@Override
public boolean isActivated() 
{
    try 
    {
        // When this is false, fetchResult returns its default without prompting.
        return SensorGateway.isEnrolled(this.context);
    } 
    catch (BiometricSensorSDKException exception) 
    {
        return false;
    }
}

@Override
public boolean isOffline() 
{
    return false;
}
}
