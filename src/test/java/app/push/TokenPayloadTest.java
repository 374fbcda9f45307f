/*
 * Checks that TokenPayload ends its payload with the token's encoded bytes, and refuses to build
 * when no token was set.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyvevex.digipass.sdk.utils.notification.client.exceptions.NotificationSDKClientException;

import org.junit.Test;

public class TokenPayloadTest {

    /** The payload closes with the token's UTF-8 bytes in hexadecimal. */
    @Test
    public void payloadEndsWithTheEncodedTokenBytes() throws Exception {
        TokenPayload payload = new TokenPayload();
        payload.setToken("f1:aé");

        // Worked case: "f1:aé" is 66 31 3A 61 in UTF-8, then C3 A9 for é, which takes two bytes.
        // Written as upper-case hex without separators, that gives the expected ending.
        assertTrue(payload.buildPayload().endsWith("66313A61C3A9"));
    }

    @Test
    public void payloadWithoutTokenFails() {
        try {
            new TokenPayload().buildPayload();
            fail();
        } catch (NotificationSDKClientException e) {
            // Building without setToken throws with error code -5453.
            assertEquals(-5453, e.getErrorCode());
        }
    }
}
