/*
 * Pairs two parts, each a Segment or a SegmentList in this package, and joins their string forms
 * with a separator.
 */
package app.codes;

import strings.StringTable;

public class SegmentPair {

    public interface Part {
    }

    private Part first;
    private Part second;

    @Override
    public String toString() {
        // A null part stands as a string-table default, and the separator is added only when the
        // second part's string is non-empty.
        String p1 = (first != null) ? first.toString() : StringTable.get(2191);
        String p2 = (second != null) ? second.toString() : StringTable.get(2191);
        if(p2.length() != 0) {
            return p1 + StringTable.get(2192) + p2;
        } else {
            return p1;
        }
    }

    public SegmentPair(Part first, Part second) {
        this.first = first;
        this.second = second;
    }

    public Part getFirst() {
        return first;
    }

    public Part getSecond() {
        return second;
    }

}
