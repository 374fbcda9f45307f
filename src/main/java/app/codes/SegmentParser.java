/*
 * Splits text into segments at each match of a pattern read from the string table, parses each
 * piece with Segment.parse, and wraps the result in a SegmentList. The pattern is compiled once
 * and also shared through matcher, which SegmentList.hasMultipleSegments uses.
 */
package app.codes;

import strings.StringTable;

import app.gsm.CodecUtil;

import com.cyvevex.message.exception.SecureMessagingSDKException;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SegmentParser {

    private static final Pattern segmentPattern = Pattern.compile(StringTable.get(2116)); 

    /**
     * Piece i runs from its match start to the next match start, and the last piece runs to the
     * end. For example, starts 0, 5 and 12 in a 20-character text give the pieces [0,5), [5,12)
     * and [12,20).
     */
    private static List<Segment> buildSegments(String text, int version, List<Integer> segmentsPositionsList) throws SecureMessagingSDKException {
        int mListSize = segmentsPositionsList.size();
        List<Segment> mSegmentList = new LinkedList<Segment>();
        for (int i = 0; i < mListSize; i++) {
            String mSegStr;
            if (i == mListSize - 1) {
                mSegStr = text.substring(segmentsPositionsList.get(i));
            } else {
                mSegStr = text.substring(segmentsPositionsList.get(i), segmentsPositionsList.get(i + 1));
            }
            mSegmentList.add(Segment.parse(mSegStr, version));
        }
        return mSegmentList;
    }

    /**
     * Empty text throws -4841, and text in which no piece starts throws -4864, as an empty list
     * does. Any text before the first match is not part of any piece.
     */
    static SegmentList parse(String text, int version) throws SecureMessagingSDKException {
        if (CodecUtil.isEmpty(text)) {
            throw new SecureMessagingSDKException(-4841);
        }
        Matcher m = segmentPattern.matcher(text);
        List<Integer> segmentsPositionsList = new LinkedList<Integer>();
        while (m.find()) {
            segmentsPositionsList.add(m.start());
        }
        List<Segment> segmentList = buildSegments(text, version, segmentsPositionsList);
        if (segmentList.isEmpty()) {
            throw new SecureMessagingSDKException(-4864);
        }
        // The first segment's secondary code becomes the code of the whole list, and the
        // SegmentList constructor replaces whatever code the other pieces carried.
        Segment s = segmentList.get(0);
        return new SegmentList(segmentList, s.getSecondaryCode(), version);
    }

    static Matcher matcher(String text) {
        return segmentPattern.matcher(text);
    }

}
