package app.auth;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.util.Hashtable;
import java.util.Map;

/**
 * Reads a JSON server reply into the table ResponseHandler reads: one entry per member of the top
 * object. Numbers and booleans become their text; nested objects become tables themselves, arrays
 * stay lists; null members are left out.
 */
public final class JsonParser {

    private JsonParser() {
    }

    /**
     * @throws ParseException when the text is not JSON
     * @throws ClassCastException when its top value is not an object
     */
    public static Hashtable<String, Object> parse(String content) throws ParseException {
        return toTable((JSONObject) new JSONParser().parse(content));
    }

    private static Hashtable<String, Object> toTable(Map<?, ?> object) {
        Hashtable<String, Object> table = new Hashtable<String, Object>();
        for (Map.Entry<?, ?> member : object.entrySet()) {
            Object value = member.getValue();
            if (value instanceof Map) {
                table.put((String) member.getKey(), toTable((Map<?, ?>) value));
            } else if (value instanceof Number || value instanceof Boolean) {
                table.put((String) member.getKey(), value.toString());
            } else if (value != null) {
                table.put((String) member.getKey(), value);
            }
        }
        return table;
    }
}
