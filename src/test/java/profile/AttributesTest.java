/*
 * Checks the Attributes string helpers: literal splitting and replacing, masking, the query
 * parameters kept in an Options object's token, and matching a URL to a host.
 */
package profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import settings.Options;

public class AttributesTest {

    @Test
    public void splitIsLiteralAndKeepsEmptyPieces() {
        // The "|" delimiter is matched literally. "a||b.c|" keeps both the empty piece between the
        // bars and the trailing empty piece, giving four pieces.
        assertArrayEquals(new String[] { "a", "", "b.c", "" }, Attributes.split("a||b.c|", "|"));
        assertArrayEquals(new String[] { "abc" }, Attributes.split("abc", "."));
        assertEquals("x-y-z", Attributes.replace("x.y.z", ".", "-"));
    }

    @Test
    public void maskKeepsHidesAndCopies() {
        // In the mask, '*' hides one input character, '#' copies one, and any other character is
        // inserted, so "12345678" with "****-####" gives "****-5678".
        assertEquals("****-5678", Attributes.applyMask("12345678", "****-####"));
        // Input left over after the mask is appended as it is, and output stops once the input
        // runs out, as "1" with "#*#" shows.
        assertEquals("12 34567", Attributes.applyMask("1234567", "## "));
        assertEquals("1", Attributes.applyMask("1", "#*#"));
    }

    @Test
    public void requestParametersAreSetReplacedAndFound() {
        Options options = new Options();
        options.setHost("https://host/path?lang=en");
        assertTrue(Attributes.isParamMissing(options, "user"));
        Attributes.setParam(options, "user", "a b&c");
        Attributes.setParam(options, "code", "1");
        Attributes.setParam(options, "user", "d");
        // Setting user a second time replaces its value, so the token holds one entry per name.
        assertEquals("code=1&user=d", options.getToken());
        assertEquals("d", Attributes.getString(options, "user", null));
        assertEquals("none", Attributes.getString(options, "other", "none"));
        // hasAttribute also finds lang, which sits in the host's own query string and not in the
        // token.
        assertTrue(Attributes.hasAttribute(options, "lang"));
        assertFalse(Attributes.isParamMissing(options, "code"));
        Attributes.setParam(options, "note", "a b&c=d");
        // A value holding spaces, '&' and '=' reads back unchanged through getString.
        assertEquals("a b&c=d", Attributes.getString(options, "note", null));
        assertEquals("a b", Attributes.decode("a%20b"));
    }

    @Test
    public void urlMatchesItsHostIgnoringCase() {
        // Scheme and host compare without regard to case, and a path after the host still matches;
        // a null URL gives false.
        assertTrue(Attributes.matches("HTTPS://Server.example/auth", "https://server.example"));
        assertFalse(Attributes.matches("https://other.example", "https://server.example"));
        assertFalse(Attributes.matches(null, "https://server.example"));
    }
}
