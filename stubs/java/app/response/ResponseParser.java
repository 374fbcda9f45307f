package app.response;

import app.codes.Segment;
import app.codes.SegmentPair;
import app.gsm.CodecTable;

import com.cyvevex.message.exception.SecureMessagingSDKException;

import crypto.CryptoUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor secure-messaging SDK's parser. A reply is "CODE" or "CODE:message"
 * (CODE a signed integer). Transaction details are hex of UTF-8 name=value lines: id (selected
 * token, default 1), ref (token reference, default id), the flags success, confirmed, silent,
 * primary, secondary, hint (1 = set), and for a composite transaction kind (0, 1 or 2), version
 * (codec version) and its segments raw, primary, segment and pair.N=FIRST|SECOND, each in the
 * coded segment form Segment.parse reads. Malformed input gives -4841.
 */
public final class ResponseParser {

    public static ParsedResponse parse(String reply) throws SecureMessagingSDKException {
        if (reply == null) {
            throw new SecureMessagingSDKException(-4841);
        }
        String text = reply.trim();
        int colon = text.indexOf(':');
        ParsedResponse parsed = new ParsedResponse();
        try {
            parsed.code = Integer.parseInt(colon < 0 ? text : text.substring(0, colon).trim());
        } catch (NumberFormatException e) {
            throw new SecureMessagingSDKException(-4841, e);
        }
        parsed.message = colon < 0 ? null : text.substring(colon + 1).trim();
        return parsed;
    }

    public static ParsedResponse parseDetails(String payload) throws SecureMessagingSDKException {
        if (payload == null || payload.isEmpty() || payload.length() % 2 != 0 || !CryptoUtil.isHexString(payload)) {
            throw new SecureMessagingSDKException(-4841);
        }
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String line : new String(CryptoUtil.hexToBytes(payload), StandardCharsets.UTF_8).split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                map.put(line.substring(0, eq).trim(), line.substring(eq + 1));
            }
        }
        ParsedResponse parsed = new ParsedResponse();
        try {
            parsed.selectedId = map.containsKey("id") ? Integer.parseInt(map.get("id").trim()) : 1;
            parsed.tokenReference = map.containsKey("ref") ? Integer.parseInt(map.get("ref").trim()) : parsed.selectedId;
            parsed.successful = "1".equals(map.get("success"));
            parsed.confirmed = "1".equals(map.get("confirmed"));
            parsed.silent = "1".equals(map.get("silent"));
            parsed.primaryFlag = "1".equals(map.get("primary"));
            parsed.secondaryFlag = "1".equals(map.get("secondary"));
            parsed.hint = "1".equals(map.get("hint"));
            if (map.containsKey("kind")) {
                parsed.kind = Integer.parseInt(map.get("kind").trim());
                int version = map.containsKey("version") ? Integer.parseInt(map.get("version").trim()) : CodecTable.defaultVersion();
                parsed.raw = segment(map.get("raw"), version);
                parsed.primary = segment(map.get("primary"), version);
                parsed.segment = segment(map.get("segment"), version);
                List<SegmentPair> pairs = new ArrayList<SegmentPair>();
                for (int i = 1; map.containsKey("pair." + i); i++) {
                    String[] parts = map.get("pair." + i).split("\\|", 2);
                    pairs.add(new SegmentPair(segment(parts[0], version), segment(parts.length > 1 ? parts[1] : "", version)));
                }
                parsed.pairs = pairs.toArray(new SegmentPair[0]);
            }
        } catch (NumberFormatException e) {
            throw new SecureMessagingSDKException(-4841, e);
        }
        return parsed;
    }

    private static Segment segment(String coded, int version) throws SecureMessagingSDKException {
        return coded == null ? null : Segment.parse(coded, version);
    }
}
