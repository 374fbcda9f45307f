package app.response;

import app.codes.Segment;
import app.codes.SegmentPair;

/**
 * Stand-in for the vendor secure-messaging SDK's parsed message (the app also names it
 * response.ParsedResponse and parser.ParsedResponse): a reply's code and message, or a
 * transaction's details (flags, token ids and, for a composite one, its display segments).
 * Made by ResponseParser.
 */
public class ParsedResponse {

    int code;
    String message;
    int selectedId;
    int tokenReference;
    boolean successful;
    boolean confirmed;
    boolean silent;
    boolean primaryFlag;
    boolean secondaryFlag;
    boolean hint;
    int kind = -1;
    Segment primary;
    Segment raw;
    Segment segment;
    SegmentPair[] pairs = new SegmentPair[0];

    public int getCode() { return code; }
    public String getMessage() { return message; }
    public int getSelectedId() { return selectedId; }
    public int getTokenReference() { return tokenReference; }
    public boolean isSuccessful() { return successful; }
    public boolean isConfirmed() { return confirmed; }
    public boolean isSilent() { return silent; }
    public boolean isPrimaryFlagSet() { return primaryFlag; }
    public boolean isSecondaryFlagSet() { return secondaryFlag; }
    public boolean hasHint() { return hint; }
    /** Composite details carry display segments; their kind is 0, 1 or 2. */
    public boolean isComposite() { return kind >= 0; }
    public int getKind() { return kind; }
    public Segment getPrimary() { return primary; }
    public Segment getRaw() { return raw; }
    public Segment getSegment() { return segment; }
    public SegmentPair[] getPairs() { return pairs; }
}
