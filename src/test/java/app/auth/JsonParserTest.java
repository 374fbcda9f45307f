/*
 * Checks that JsonParser.parse turns a JSON object into a Hashtable: scalar members become
 * strings, nested objects become nested Hashtables, arrays become Lists and null members are
 * dropped. Text that is not JSON raises json-simple's ParseException.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.simple.parser.ParseException;
import org.junit.Test;

import java.util.Hashtable;
import java.util.List;

public class JsonParserTest {

    @Test
    public void membersBecomeEntriesWithNumbersAsTextAndNullsLeftOut() throws Exception {
        Hashtable<String, Object> reply = JsonParser.parse(
                "{\"code\":0,\"ok\":true,\"message\":\"done\",\"none\":null,\"inner\":{\"time\":12},\"list\":[1,2]}");

        assertEquals("0", reply.get("code"));
        assertEquals("true", reply.get("ok"));
        assertEquals("done", reply.get("message"));
        // A Hashtable cannot hold null values, so a null member is left out rather than stored.
        assertFalse(reply.containsKey("none"));
        // Numbers inside nested objects are also turned into text, such as 12 into "12".
        assertEquals("12", ((Hashtable<?, ?>) reply.get("inner")).get("time"));
        assertEquals(2, ((List<?>) reply.get("list")).size());
    }

    @Test(expected = ParseException.class)
    public void textThatIsNotJsonIsRefused() throws Exception {
        JsonParser.parse("code=0");
    }
}
