package app.push;

import strings.StringTable;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessaging;
import com.cyvevex.digipass.sdk.utils.notification.client.exceptions.NotificationSDKClientException;

import java.util.HashMap;
import java.util.Map;

import notify.NotificationConfig;

import com.google.android.gms.tasks.Task;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Static helpers for requesting a push token and reading push data from intents. requestToken
 * reports every outcome through its callback instead of throwing.
 */
public class PushRegistration 
{
	/**
	 * A callback interface providing communication with a user
	 */
    public interface TokenCallback 
    {
        void onSuccess(String token);

        void onFailure(NotificationSDKClientException exception);
    }

    /**
     * Only reached on API 23 and above, because isNetworkAvailable routes older versions
     * elsewhere. Having no active network counts as having no internet.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static Boolean hasInternetCapability(ConnectivityManager connectivityManager) 
    {
        Network network = connectivityManager.getActiveNetwork();
        if(network != null)
        {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            
            return networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        else
        {
            return false;
        }
    }

    /**
     * Calls exactly one of onSuccess or onFailure. An unsuccessful task is reported as -5460, the
     * same code used when starting the request throws.
     */
    private static void onTokenResult(TokenCallback callback, Task task)
    {
    	if(task.isSuccessful() == false)
    	{
			callback.onFailure(new NotificationSDKClientException(-5460));
    		
    		return;
    	}
    	
    	String token = null;
    	
    	try
    	{
    		// A NullPointerException while reading the result is reported as -5461 rather than
    		// propagated.
    		token = (String) task.getResult();
     	}
    	catch(NullPointerException e)
    	{
			callback.onFailure(new NotificationSDKClientException(-5461));
			
			return;
    	}
    	
		TokenPayload tokenPayload = new TokenPayload();
		
		tokenPayload.setToken(token);
		
		try
		{
			// The callback receives the encoded payload built by TokenPayload, not the raw token.
			callback.onSuccess(tokenPayload.buildPayload());
		}
		catch(NotificationSDKClientException requestException)
		{
			// Only the error code is carried over. The original exception is not attached as a
			// cause.
			callback.onFailure(new NotificationSDKClientException(requestException.getErrorCode()));
		}
    }

    /**
     * A missing ConnectivityManager counts as no network. Below API 23 the older NetworkInfo check
     * is used.
     */
    private static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(StringTable.get(1616));
        if (connectivityManager == null) 
        {
            return false;
        } 
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return isActiveNetworkConnected(connectivityManager);
        } 
        else 
        {
            return hasInternetCapability(connectivityManager);
        }
    }

    private static boolean isActiveNetworkConnected(ConnectivityManager connectivityManager) {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return (networkInfo != null) && networkInfo.isConnected();
    }

    /**
     * Uses the same codes as getStringPayload: -5454 for a null intent and -5455 for a missing
     * extra. The cast is unchecked, so values of another type only fail when they are read.
     */
    public static Map<String, String> getSerializableExtras(Intent intent) throws NotificationSDKClientException
    {
        if(intent == null)
        {
            throw new NotificationSDKClientException(-5454);
        }
        
        @SuppressWarnings("unchecked")
        HashMap<String, String> extras = (HashMap<String, String>) intent.getSerializableExtra(StringTable.get(1617));
        
        if(extras == null)
        {
            throw new NotificationSDKClientException(-5455);
        }
        return extras;
    }

    /**
     * Gets the push notificaction's flag from a given intent.
     * 
     * @param intent intent representing a push notification
     * @return flag extracted from the intent
     */
	public static boolean isFlagSet(Intent intent) 
    {
		// An intent without this extra reads as false.
		return intent.getBooleanExtra(StringTable.get(1618), false);
	}

    /**
     * Tells if a given intent is a valid push notification.
     * 
     * @param intent intent representing a push notification
     * @return true can be returned, if the intent is valid and false, if it is invalid
     * @throws NotificationSDKClientException exeption will be thrown in case of a technical process error
     */
	public static boolean isValidIntent(Intent intent) throws NotificationSDKClientException 
	{
        // Any NotificationSDKClientException from getStringPayload, such as a null intent or a
        // missing payload, means invalid. Every other exception is wrapped as -5450 and thrown.
        try 
        {
            getStringPayload(intent);
            
            return true;
        } 
        catch(NotificationSDKClientException e) 
        {
            return false;
        } 
        catch(Exception e) 
        {
            throw new NotificationSDKClientException(-5450, e);
        }
	}

    /**
     * Gets the Payload message of the push notification from a given intent.
     * 
     * @param intent intent representing a push notification
     * @return Payload message extracted from the intent
     * @throws NotificationSDKClientException thrown when the intent is null or doesn't contain a Payload
     */
	public static String getStringPayload(Intent intent) throws NotificationSDKClientException
    {
        if(intent == null)
        {
            throw new NotificationSDKClientException(-5454);
        }

        String payload = intent.getStringExtra(StringTable.get(1619));
        
        if(payload == null)
        {
            throw new NotificationSDKClientException(-5455);
        }
        return payload;
    }

    /**
     * Generates a token.
     * 
     * @param context the context of the calling activity
     * @param callback A callback interface providing communication with the user.
     */
    public static void requestToken(Context context, TokenCallback callback) 
    {
    	// Init checks
    	if(context == null)
    	{
     		// callback must not be null, because every path, including this one, calls it. The
     		// order of the checks decides which code is reported when several of them would fail.
     		callback.onFailure(new NotificationSDKClientException(-5457));

     		return;
    	}
    	
        if(!isNetworkAvailable(context))
        {
     		callback.onFailure(new NotificationSDKClientException(-5456));

     		return;
        }
        
        try
        {
            // A failure here is forwarded unchanged, keeping its own code.
            NotificationConfig.init(context);
        }
    	catch(NotificationSDKClientException e)
    	{
     		callback.onFailure(e);

     		return;
    	}
    	
    	if(!isPlayServicesAvailable(context))
    	{
     		callback.onFailure(new NotificationSDKClientException(-5458));

     		return;
    	}
    	
        try
        {
            // Exceptions thrown while starting the request are reported as -5460. Later failures
            // arrive through onTokenResult.
            FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> onTokenResult(callback, task));
        }
        catch(Exception e) 
        {
            callback.onFailure(new NotificationSDKClientException(-5460, e));
        }
    }
    
    private static boolean isPlayServicesAvailable(Context context)
    {
    	// Only a result of 0 counts as available. Any other value fails with -5458.
    	return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
    
}
