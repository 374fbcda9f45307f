/*
 * Checks that Profile reads the serial, the counter and per-token field counts from an account's
 * two key blobs. It also checks that FieldValidator limits the input fields of an AccountNode
 * bound to token 1. A second test checks that unreadable profile data throws FadParseException
 * carrying the native library's own return code.
 */
package profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.accounts.Account;

import com.cyvevex.dp4mobile.common.exceptions.FadParseException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import nativeapi.NativeCrypto;

import app.state.ConfigParser;

import nodes.AccountNode;

import org.junit.Test;

public class FieldValidatorTest {

    /**
     * Profile data as key=value lines: token 1 lists two fields and token 2 none, as the counts
     * below confirm.
     */
    private static final String VECTOR = "serial=0012345678\nsecret=00112233445566778899aabbccddeeff\ndigits=6\n"
            + "token.1=ET,2\ntoken.2=EC\n";

    @Test
    public void profileReadsItsTokensAndFieldsFollowTheirRules() throws Exception {
        Account account = new Account();
        account.setName("id");
        account.setPrimaryKey(VECTOR.getBytes(StandardCharsets.UTF_8));
        // The counter is read from the secondary key, apart from the token data in the primary
        // key.
        account.setSecondaryKey("counter=4\n".getBytes(StandardCharsets.UTF_8));
        Profile profile = new Profile(account);
        assertEquals("0012345678", profile.getSerialNumber());
        assertEquals(4, profile.getCounter());
        assertEquals(2, profile.getToken(1).getFieldCount());
        assertEquals(0, profile.getToken(2).getFieldCount());

        // A two-line configuration yields an AccountNode bound to token 1, whose fields the
        // validator then checks.
        AccountNode node = (AccountNode) ConfigParser.parse(new ByteArrayInputStream(
                "envelopeCodec.items.0 = nodes.AccountNode\nenvelopeCodec.items.0.tokenId = 1\n".getBytes(StandardCharsets.UTF_8)))
                .getEnvelopeCodec().getItems().get(0);
        // Field 0 takes up to 6 characters: six digits pass, seven fail, and getMaxLength reports
        // 6, the same as digits in VECTOR.
        assertFalse(FieldValidator.isInvalid(node, profile, 0, "123456"));
        assertTrue(FieldValidator.isInvalid(node, profile, 0, "1234567"));
        // Field 1 refuses a letter, and it refuses a null value too.
        assertTrue(FieldValidator.isInvalid(node, profile, 1, "12a"));
        assertTrue(FieldValidator.isInvalid(node, profile, 1, null));
        assertEquals(6, FieldValidator.getMaxLength(node, profile, 0));
    }

    @Test
    public void unreadableProfileDataGivesTheLibraryCode() {
        byte[] data = "serial=1\n".getBytes(StandardCharsets.UTF_8);
        // The expected code comes from the native call on the same bytes with an empty second
        // argument, so the test does not fix its value, only that it is non-zero and carried over.
        int code = NativeCrypto.fetchTokenConfig(data, new byte[0]).getReturnCode();
        try {
            // This constructor takes the profile data as hex text.
            new Profile(HexFormat.of().formatHex(data));
            fail();
        } catch (FadParseException e) {
            assertTrue(code != 0);
            assertEquals(code, e.errorCode);
        }
    }
}
