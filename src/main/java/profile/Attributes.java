package profile;

import settings.Options;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Text helpers: literal replace and split, URL decoding, masking, dates and host matching, and
 * the parameters of a request. A request's parameters are kept in its options' token as
 * {@code name=value} pairs joined by {@code &}, names and values URL-encoded.
 */
public final class Attributes {

    private static final String PAIR_SEPARATOR = "&";

    private static final String NAME_SEPARATOR = "=";

    private static final String ENCODING = "UTF-8";

    /** In a mask, takes the next character of the value. */
    private static final char MASK_KEEP = '#';

    /** In a mask, hides the next character of the value. */
    private static final char MASK_HIDE = '*';

    private Attributes() {
    }

    /**
     * @return the text with every occurrence of the key replaced by the value (removed for a null value)
     */
    public static String replace(String text, String key, String value) {
        return text.replace(key, value != null ? value : "");
    }

    /**
     * Splits the text at each occurrence of the separator, taken literally. Empty pieces are
     * kept, so "a,,b" gives three pieces.
     */
    public static String[] split(String text, String separator) {
        List<String> pieces = new ArrayList<String>();
        int start = 0;
        int at = text.indexOf(separator);
        while (at != -1) {
            pieces.add(text.substring(start, at));
            start = at + separator.length();
            at = text.indexOf(separator, start);
        }
        pieces.add(text.substring(start));
        return pieces.toArray(new String[0]);
    }

    /**
     * @return the URL-decoded text
     */
    public static String decode(String text) {
        try {
            return URLDecoder.decode(text, ENCODING);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lays the value out along the mask: '#' takes the value's next character, '*' hides it,
     * any other mask character is copied. Value characters left over are appended.
     */
    public static String applyMask(String value, String mask) {
        StringBuilder result = new StringBuilder();
        int next = 0;
        for (int i = 0; i < mask.length(); i++) {
            char c = mask.charAt(i);
            if (c == MASK_KEEP || c == MASK_HIDE) {
                if (next == value.length()) {
                    break;
                }
                result.append(c == MASK_KEEP ? value.charAt(next) : MASK_HIDE);
                next++;
            } else {
                result.append(c);
            }
        }
        result.append(value.substring(next));
        return result.toString();
    }

    /**
     * @return the date and time of the instant (milliseconds), in the device's short format
     */
    public static String formatTimestamp(long millis) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(millis));
    }

    /**
     * @return true when the URL points to the host: it starts with it, ignoring case
     */
    public static boolean matches(String url, String host) {
        return url != null && host != null && url.toLowerCase().startsWith(host.toLowerCase());
    }

    /**
     * Sets a parameter of the request, replacing its earlier value.
     */
    public static void setParam(Options options, String name, String value) {
        List<String> pairs = pairs(options.getToken());
        String prefix = encode(name) + NAME_SEPARATOR;
        for (int i = pairs.size() - 1; i >= 0; i--) {
            if (pairs.get(i).startsWith(prefix)) {
                pairs.remove(i);
            }
        }
        // A null value leaves the parameter out.
        if (value != null) {
            pairs.add(prefix + encode(value));
        }
        options.setToken(String.join(PAIR_SEPARATOR, pairs));
    }

    /**
     * @return true when the request has the parameter, in its token or in its host's query
     */
    public static boolean hasAttribute(Options options, String name) {
        return find(options.getToken(), name) != null || find(query(options.getHost()), name) != null;
    }

    /**
     * @return true when the request's token lacks the parameter
     */
    public static boolean isParamMissing(Options options, String name) {
        return find(options.getToken(), name) == null;
    }

    /**
     * @return the value of the parameter in the request's token, or the fallback when it has none
     */
    public static String getString(Options options, String name, String fallback) {
        String value = find(options.getToken(), name);
        return value != null ? value : fallback;
    }

    private static String find(String token, String name) {
        String prefix = encode(name) + NAME_SEPARATOR;
        for (String pair : pairs(token)) {
            if (pair.startsWith(prefix)) {
                return decode(pair.substring(prefix.length()));
            }
        }
        return null;
    }

    private static List<String> pairs(String token) {
        List<String> pairs = new ArrayList<String>();
        if (token != null && !token.isEmpty()) {
            for (String pair : split(token, PAIR_SEPARATOR)) {
                pairs.add(pair);
            }
        }
        return pairs;
    }

    private static String query(String url) {
        if (url == null || url.indexOf('?') == -1) {
            return null;
        }
        return url.substring(url.indexOf('?') + 1);
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, ENCODING);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
