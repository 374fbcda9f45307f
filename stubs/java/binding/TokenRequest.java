package binding;

import android.content.Context;

import com.cyvevex.digipass.sdk.utils.devicebinding.DeviceBindingSDKException;

/**
 * Stand-in for the vendor device-binding SDK's fingerprint request: the salt ("mask") the
 * fingerprint is computed with, the app context, and which device properties go in: flag one the
 * device's build identity (maker, model, board, hardware), flag two the Android id. A missing
 * salt gives -4401, a missing context -4402.
 */
public class TokenRequest {

    final String mask;
    final Context context;
    boolean flagOne;
    boolean flagTwo;

    public TokenRequest(String mask, Context context) throws DeviceBindingSDKException {
        if (mask == null || mask.isEmpty()) {
            throw new DeviceBindingSDKException(-4401);
        }
        if (context == null) {
            throw new DeviceBindingSDKException(-4402);
        }
        this.mask = mask;
        this.context = context;
    }

    public void setFlagOne(boolean flagOne) {
        this.flagOne = flagOne;
    }

    public void setFlagTwo(boolean flagTwo) {
        this.flagTwo = flagTwo;
    }
}
