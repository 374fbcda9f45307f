package app.push;

import strings.StringTable;

import com.cyvevex.digipass.sdk.utils.notification.client.exceptions.NotificationSDKClientException;

import java.nio.charset.StandardCharsets;

import notify.ByteEncoder;

/**
 * This class prepares the string representation of an obtained token.
 */
public class TokenPayload
{
    /** Internal Payload string */
    protected String token = null;

    protected int version = 0;

    /**
     * Protected constructor.
     */
    protected TokenPayload()
    {
    }

    /**
     * This method creates the string representation of the payload.
     * 
     * @return the Payload as string
     * @throws NotificationSDKClientException thrown when the token is not set or an internal error occurs
     */
    public String buildPayload() throws NotificationSDKClientException
    {
        // setToken must have been called first. Otherwise the request fails with -5453.
        if (ByteEncoder.isEmpty(token))
        {
            // Invalid token provided, we cannot continue with the request
            throw new NotificationSDKClientException(-5453);
        }

        // The header values are constants. Only the length and the encoded body depend on the
        // token.
        byte appVersion = 1;
        
        String clientVersion = String.format(StringTable.get(3888), appVersion);

        byte tokenCode = 0;        
        short subVersion = 1;
        byte reserved = 1;

        
        String tokenFields = String.format(StringTable.get(3889), tokenCode, subVersion, reserved);

        byte[] encodedToken = token.getBytes(StandardCharsets.UTF_8);
        // This is the UTF-8 byte count, not the character count. For example, "aé" is 2 characters
        // but 3 bytes.
        int messageLength = encodedToken.length;

        String messageAsString = ByteEncoder.encode(encodedToken);
        byte messageLengthOnSingleByte = 2;
        
        String ppLength = String.format(StringTable.get(3890), messageLengthOnSingleByte, messageLength);

        // The order is fixed: client version, token fields, length, then the encoded token.
        return clientVersion + tokenFields + ppLength +
                messageAsString;
    }

    /**
     * A public interface to set the token
     * 
     * @param token the token received
     */
    public void setToken(String token)
    {
        this.token = token;
    }
}
