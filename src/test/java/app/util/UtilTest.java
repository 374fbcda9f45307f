/*
 * Plain JUnit tests, without Robolectric, for PlatformUtil and Validation helpers. They cover
 * writing an unsigned 32-bit value, reflective lookups of names that do not resolve, the allowed
 * key sizes, case-insensitive prefix stripping and an inclusive range check.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;

import org.junit.Test;

public class UtilTest {

    @Test
    public void putUnsignedIntWritesTheLow32BitsAndRefusesOutOfRange() throws Exception {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        PlatformUtil.putUnsignedInt(buffer, 0xFFFFFFFFL);
        PlatformUtil.putUnsignedInt(buffer, 258);
        // 0xFFFFFFFF fills the first four bytes with -1. 258 is 0x00000102 and is written as 0, 0,
        // 1, 2, following ByteBuffer's default big-endian order.
        assertArrayEquals(new byte[] { -1, -1, -1, -1, 0, 0, 1, 2 }, buffer.array());
        // The buffer is already full, so these calls pass only if the range check throws
        // GeneralSecurityException before any write is attempted. Both values lie just outside 0
        // to 2^32 - 1.
        for (long bad : new long[] { -1, 0x100000000L }) {
            try {
                PlatformUtil.putUnsignedInt(buffer, bad);
                fail();
            } catch (GeneralSecurityException expected) {
            }
        }
    }

    @Test
    public void reflectionLookupsOfTableNamesReportAbsence() {
        // The class and field names are hidden strings; names that do not resolve give -1 / false.
        assertEquals(-1, PlatformUtil.readStaticIntField());
        assertFalse(PlatformUtil.isClassPresent());
    }

    @Test
    public void keySizeAllowsOnly16And32Bytes() throws Exception {
        // 16 and 32 are accepted, while 24, a size between them, is refused.
        Validation.checkKeySize(16);
        Validation.checkKeySize(32);
        try {
            Validation.checkKeySize(24);
            fail();
        } catch (InvalidAlgorithmParameterException expected) {
        }
    }

    @Test
    public void stripPrefixIgnoresTheTextsCaseAndKeepsTheRest() {
        // The prefix matches regardless of case, and the remainder keeps its own case, slash
        // included.
        assertEquals("Key/Abc", Validation.stripPrefix("type:", "TYPE:Key/Abc"));
        try {
            Validation.stripPrefix("type:", "other:x");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void rangeIsInclusive() throws Exception {
        // With an upper bound of 3, the values 0 and 3 both pass, while -1 and 4 throw.
        Validation.checkRange(0, 3);
        Validation.checkRange(3, 3);
        for (int bad : new int[] { -1, 4 }) {
            try {
                Validation.checkRange(bad, 3);
                fail();
            } catch (GeneralSecurityException expected) {
            }
        }
    }
}
