/*
 * Checks that the GSM codec, segments and segment lists report bad input as
 * SecureMessagingSDKException codes, read through the exception's a() method. Each failing case
 * goes through assertCode, which runs a lambda and compares the thrown code with the expected one.
 */
package app.gsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import app.codes.Segment;
import app.codes.SegmentList;

import com.cyvevex.message.exception.SecureMessagingSDKException;

public class GsmCodecTest {

    /**
     * fail() throws an AssertionError, which this catch does not take, so a call that returns
     * normally fails the test and names the expected code.
     */
    private static void assertCode(int code, ThrowingRunnable r) {
        try {
            r.run();
            fail("expected " + code);
        } catch (SecureMessagingSDKException e) {
            assertEquals(code, e.a());
        }
    }

    /**
     * Needed because Runnable cannot throw the checked SDK exception.
     */
    interface ThrowingRunnable {
        void run() throws SecureMessagingSDKException;
    }

    @Test
    public void decodeKeepsPlainText() throws Exception {
        assertEquals("Pay 12,50 to Bob", CodecTable.forVersion(CodecTable.defaultVersion()).decode("Pay 12,50 to Bob"));
    }

    @Test
    public void encodeRefusesWideAndReservedCharacters() throws Exception {
        GsmCodec codec = CodecTable.forVersion(1);
        // Under version 1 the euro sign and a newline are both refused with the same code, -4861.
        assertCode(-4861, () -> codec.encode("\u20ac"));
        assertCode(-4861, () -> codec.encode("\n"));
    }

    @Test
    public void segmentsCheckCodesAndText() {
        assertCode(-4840, () -> new Segment("", 'X'));
        assertCode(-4839, () -> new Segment("", false, false, false, 'B', 'Q'));
        assertCode(-4841, () -> Segment.parse("{}", 1));
        assertCode(-4864, () -> new SegmentList(Collections.<Segment>emptyList(), 'L', 1));
        assertCode(-4864, () -> SegmentList.parse("no segment here", 1));
        // A list holding one plain segment is refused with -4865; an empty list gives -4864
        // instead.
        assertCode(-4865, () -> {
            List<Segment> list = new ArrayList<Segment>();
            list.add(new Segment("", 'K'));
            new SegmentList(list, 'C', 1);
        });
    }
}
