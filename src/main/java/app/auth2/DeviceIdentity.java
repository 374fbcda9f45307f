/*
 * Supplies the secure channel with device-bound codes and identifiers. transformCode and
 * transformSecret each build a TokenRequest from a configured mask and the current activity, set
 * its two flags from their input, and return it encoded by TokenCodec. loadLocalId joins the
 * Android id with the telephony device id, and loadRemoteId and loadBackupId load a value through
 * TokenCodec.load. Both identifier loaders first check a runtime permission through
 * PermissionChecker. Device-binding failures surface as ControllerException carrying the message
 * from TokenController.errorFromCode.
 */
package app.auth2;

import strings.StringTable;

import android.content.pm.PackageManager;

import app.auth.SecureChannel;
import app.auth.TokenController;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.digipass.sdk.utils.devicebinding.DeviceBindingSDKException;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;

import binding.TokenCodec;
import binding.TokenRequest;

import compat.PermissionChecker;

import config.ConfigLookup;

//*****************************************************************************
// Class used to supply the device identifiers and codes to the secure channel.
//*****************************************************************************
public class DeviceIdentity extends SecureChannel 
{
//****************************************************************************
// From the SecureChannel class.
//****************************************************************************
@Override
protected String transformCode(String authenticationDigest) throws ControllerException 
{
    try 
    {
    	// The mask is resolved through ConfigLookup from two string-table entries, so its value
    	// comes from configuration, not from this class.
    	String mask = ConfigLookup.lookup(StringTable.get(5476),StringTable.get(5477));
    	
    	//****************************************************************************
        // Update the tokenRequest.
    	//****************************************************************************
        TokenRequest tokenRequest = new TokenRequest(mask, DPMobileApplication.getCurrentActivity());
        // The two flags are set as opposites here: a digest equal to entry 5478 gives flagOne
        // false and flagTwo true, and any other digest, null included, gives flagOne true and
        // flagTwo false.
        if (null != authenticationDigest && authenticationDigest.equals(StringTable.get(5478))) 
        {
            tokenRequest.setFlagOne(false);
            tokenRequest.setFlagTwo(true);
        } 
        else 
        {
            tokenRequest.setFlagOne(true);
            tokenRequest.setFlagTwo(false);
        }
        
        return TokenCodec.encode(tokenRequest);
    } 
    catch (DeviceBindingSDKException exception) 
    {
        // The SDK exception is not chained; only the message that TokenController.errorFromCode
        // builds from exception.a() reaches the caller.
        throw new ControllerException(TokenController.errorFromCode(exception.a()));
    } 
}

@Override
protected String transformSecret(String userDefinedPassword) throws ControllerException
{
    try 
    {
    	String mask = ConfigLookup.lookup(StringTable.get(5479),StringTable.get(5480));

    	//****************************************************************************
        // Update the tokenRequest.
    	//****************************************************************************
        TokenRequest tokenRequest = new TokenRequest(mask, DPMobileApplication.getCurrentActivity());
        // Unlike transformCode, flagOne is set to true for every input, and only flagTwo depends
        // on the password.
        tokenRequest.setFlagOne(true);
        // A null password, or one that differs from entry 5481, leaves flagTwo false.
        if (null != userDefinedPassword && userDefinedPassword.equals(StringTable.get(5481))) 
        {
            tokenRequest.setFlagTwo(true);
        } 
        else 
        {
            tokenRequest.setFlagTwo(false);
        }
        
        return TokenCodec.encode(tokenRequest);
    } 
    catch (DeviceBindingSDKException exception) 
    {
        throw new ControllerException(TokenController.errorFromCode(exception.a()));
    }
}

@Override
protected String loadBackupId() throws ControllerException 
{
    // Shares loadRemoteId's permission check, so it also returns null when permission 5484 is
    // refused.
    return loadRemoteId();
}

@Override
protected String loadLocalId() 
{
    // Verify that the permission was granted.
    if (PackageManager.PERMISSION_GRANTED != PermissionChecker.check(DPMobileApplication.getCurrentActivity(),StringTable.get(5482))) 
    {
        // A non-zero check result means permission 5482 is missing, and only the Android id is returned.
        return DPMobileApplication.getAndroidId();
    }
	
    // Build the local identifier.
    StringBuffer localId = new StringBuffer();
    // The Android id comes first and the second part is appended with no separator between them.
    localId.append(DPMobileApplication.getAndroidId());
    try 
    {
        // If getTelephonyDeviceId() is refused with SecurityException, entry 5483 is appended in its place.
        localId.append(DPMobileApplication.getTelephonyDeviceId());
    } 
    catch (SecurityException exception) 
    {
        localId.append(StringTable.get(5483));
    }
    
    return localId.toString();
}

@Override
protected String loadRemoteId() throws ControllerException 
{
    // Starting from null means a refused permission returns null instead of throwing.
    String remoteId = null;
	
    // Verify that the permission was granted.
    if (PackageManager.PERMISSION_GRANTED != PermissionChecker.check(DPMobileApplication.getCurrentActivity(),
    		StringTable.get(5484))) 
    {
        return remoteId;
    }
	
    try 
    {
    	String mask1 = ConfigLookup.lookup(StringTable.get(5485),StringTable.get(5486));

    	remoteId = TokenCodec.load(mask1, DPMobileApplication.getCurrentActivity());
    } 
    catch (DeviceBindingSDKException exception) 
    {
        throw new ControllerException(TokenController.errorFromCode(exception.a()));
    }
	
    return remoteId;
}

public static void install() 
{
    // Each call replaces SecureChannel.instance with a new object.
    SecureChannel.instance = new DeviceIdentity();
}
}
