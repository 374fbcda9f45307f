package binding;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.cyvevex.digipass.sdk.utils.devicebinding.DeviceBindingSDKException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * Stand-in for the vendor device-binding SDK: encode computes a device fingerprint (hex SHA-256 of
 * the salt, the package name and the properties the request selects); load answers an identifier
 * that stays the same for this installation (a random value kept in the app's preferences,
 * hashed with the salt). A request that selects no property gives -4403; missing salt or
 * context -4401 / -4402.
 */
public final class TokenCodec {

    private static final String PREFS = "device_binding";

    public static String encode(TokenRequest request) throws DeviceBindingSDKException {
        if (!request.flagOne && !request.flagTwo) {
            throw new DeviceBindingSDKException(-4403);
        }
        StringBuilder sb = new StringBuilder(request.mask).append('|').append(request.context.getPackageName());
        if (request.flagOne) {
            sb.append('|').append(Build.MANUFACTURER).append('|').append(Build.MODEL)
                    .append('|').append(Build.BOARD).append('|').append(Build.HARDWARE);
        }
        if (request.flagTwo) {
            sb.append('|').append(Settings.Secure.getString(request.context.getContentResolver(), Settings.Secure.ANDROID_ID));
        }
        return sha256Hex(sb.toString());
    }

    public static String load(String mask, Context context) throws DeviceBindingSDKException {
        if (mask == null || mask.isEmpty()) {
            throw new DeviceBindingSDKException(-4401);
        }
        if (context == null) {
            throw new DeviceBindingSDKException(-4402);
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String installation = prefs.getString("installation", null);
        if (installation == null) {
            byte[] random = new byte[16];
            new SecureRandom().nextBytes(random);
            installation = crypto.CryptoUtil.toHex(random);
            prefs.edit().putString("installation", installation).commit();
        }
        return sha256Hex(mask + '|' + installation);
    }

    private static String sha256Hex(String text) throws DeviceBindingSDKException {
        try {
            return crypto.CryptoUtil.toHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new DeviceBindingSDKException(-4400, e);
        }
    }
}
