/*
 * Holds a non-empty, ordered list of segments that share one secondary code and one codec version,
 * built either from given segments or by SegmentParser from text. toString writes that shared code
 * once, then each segment's raw form.
 */
package app.codes;

import strings.StringTable;

import app.gsm.CodecUtil;

import com.cyvevex.message.exception.SecureMessagingSDKException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

public class SegmentList implements SegmentPair.Part {

    private final List<Segment> segments = new ArrayList<Segment>();
    private static final List<Character> secondaryTypes = Arrays.asList(new Character[]{'L', 'C', 'D'});

    /**
     * Each input segment is rebuilt rather than kept, which forces secondaryType and version onto
     * every copy and re-encodes its text. A null or empty list throws -4864, and a segment with
     * empty text throws -4865.
     */
    public SegmentList(List<Segment> segmentList, char secondaryType, int version) throws SecureMessagingSDKException {
        if (segmentList == null || segmentList.isEmpty()) {
            throw new SecureMessagingSDKException(-4864);
        }
        for (Segment segment : segmentList) {
            if (CodecUtil.isEmpty(segment.getText())) {
                throw new SecureMessagingSDKException(-4865);
            }
            segments.add(new Segment(segment.getText(), segment.isOptionC(), segment.isOptionD(), segment.isOptionE(),
                    segment.getPrimaryCode(), secondaryType, version));
        }
    }

    /**
     * Counts pattern matches in the text and returns true once there are two or more.
     */
    public static boolean hasMultipleSegments(String text) {
        int i = 0;
        Matcher m = SegmentParser.matcher(text);
        while (m.find()) {
            i++;
        }
        return i > 1;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        char t = getType();
        if (secondaryTypes.contains(t)) {
            builder.append(StringTable.get(2189)); 
            builder.append(t);
        }
        for (Segment segment : segments) {
            builder.append(segment.toRawString());
        }
        return builder.toString();
    }

    public static SegmentList parse(String text, int version) throws SecureMessagingSDKException {
        return SegmentParser.parse(text, version);
    }

    /**
     * The constructor ensures at least one segment and gives every segment the same secondary
     * code, so the first one stands for the list.
     */
    public char getType() {
        return segments.get(0).getSecondaryCode();
    }

}
