/*
 * Models one coded text piece: a text plus three option flags, a primary code and a secondary
 * code, kept both as plain text and as a codec-encoded remainder. The constructors check both
 * codes and encode the text with the codec table of the given or default version. parse works the
 * other way: it strips three-character prefixes from encoded input to set flags and codes, then
 * decodes what is left. toString and toRawString rebuild encoded output from the flags, codes and
 * remainder, so a parsed segment writes back its remainder as it was read rather than re-encoding
 * it.
 */
package app.codes;

import strings.StringTable;

import app.gsm.CodecTable;

import com.cyvevex.message.exception.SecureMessagingSDKException;

public class Segment implements SegmentPair.Part {

    /**
     * Set by the constructor or by parse; appendOptions emits a marker for each set flag, in the
     * order C, D, E.
     */
    private boolean optionC, optionD, optionE;
    private char primaryCode;
    private char secondaryCode;
    /**
     * text is the decoded form, while remainder is the encoded form that both string methods write
     * after their prefixes.
     */
    private String text;
    private String remainder;
    private int version;

    /**
     * Both codes are checked before the text is encoded, so an invalid primary code fails with
     * -4840 and an invalid secondary code with -4839.
     */
    public Segment(String text, boolean optionC, boolean optionD, boolean optionE, char primaryCode, char secondaryCode, int version) throws SecureMessagingSDKException {
        this.optionC = optionC;
        this.optionD = optionD;
        this.optionE = optionE;
        setPrimaryCode(primaryCode);
        setSecondaryCode(secondaryCode);
        this.text = text;
        this.remainder = CodecTable.forVersion(version).encode(text);
        this.version = version;
    }
    public Segment(String text, boolean optionC, boolean optionD, boolean optionE, char primaryCode, char secondaryCode) throws SecureMessagingSDKException {
        this(text, optionC, optionD, optionE, primaryCode, secondaryCode, CodecTable.defaultVersion());
    }

    /**
     * Leaves all options off and the secondary code blank, and uses the default codec version.
     */
    public Segment(String text, char primaryCode) throws SecureMessagingSDKException {
        this(text, false, false, false, primaryCode, ' ');        
    }

    /**
     * parse starts from this instance and overwrites its fields, so these blank codes and cleared
     * flags are what a parsed segment keeps unless a prefix changes them.
     */
    public Segment() throws SecureMessagingSDKException{
        this(StringTable.get(1962), ' ');
    }

    public String getText() {
        return this.text;
    }

    public char getPrimaryCode() {
        return this.primaryCode;
    }

    public char getSecondaryCode() {
        return this.secondaryCode;
    }

    public boolean isOptionC() {
        return this.optionC;
    }

    public boolean isOptionE() {
        return this.optionE;
    }

    public boolean isOptionD() {
        return this.optionD;
    }

    /**
     * Accepts only a blank or one of B, G, K, R; anything else throws -4840 and leaves the field
     * unchanged.
     */
    private void setPrimaryCode(char primaryCode) throws SecureMessagingSDKException {
        if (primaryCode != ' ' && primaryCode != 'B'
                && primaryCode != 'G' && primaryCode != 'K'
                && primaryCode != 'R') {
            throw new SecureMessagingSDKException(-4840);
        }
        this.primaryCode = primaryCode;
    }

    private void appendOptions(StringBuffer sb) {
        if (this.optionC) {
            sb.append(StringTable.get(1963));
        }
        if (this.optionD) {
            sb.append(StringTable.get(1964));
        }
        if (this.optionE) {
            sb.append(StringTable.get(1965));
        }
        // A blank primary code writes nothing, so only a set code appears, after its own marker.
        if ('B' == this.primaryCode ||
                'G' == this.primaryCode ||
                'K' == this.primaryCode ||
                'R' == this.primaryCode) {
            sb.append(StringTable.get(1966)).append(this.primaryCode);
        }
    }

    /**
     * Accepts only a blank or one of L, C, D; anything else throws -4839.
     */
    private void setSecondaryCode(char secondaryCode) throws SecureMessagingSDKException {
        if (secondaryCode != ' ' && secondaryCode != 'L'
                && secondaryCode != 'C' && secondaryCode != 'D') {
            throw new SecureMessagingSDKException(-4839);
        }
        this.secondaryCode = secondaryCode;
    }

    /**
     * Null input is first replaced by a string-table default; then any character outside the
     * allowed set from the string table fails the whole parse with -4841.
     */
    public static Segment parse(String text, int version) throws SecureMessagingSDKException {
        if(text == null) {
            text = StringTable.get(1967);
        }
        // Check allowed character set
        boolean allCharsAllowed = true;
        for (int i = 0; i < text.length(); i++) {
            if (StringTable.get(1968).indexOf(text.charAt(i)) == -1) {
                allCharsAllowed = false;
                break;
            }
        }
        if(!allCharsAllowed) {
            throw new SecureMessagingSDKException(-4841);
        }

        int pos;
        Segment segment = new Segment();

        // Each pass needs the prefix marker at position 0 and at least three characters. It reads
        // the code from the third character and drops three characters, and a marker found
        // anywhere later is an error. For example, prefixes ending in 'S' then 'B' set optionC,
        // then primary code 'B', and remove six characters. Repeated prefixes are accepted, and a
        // later code replaces an earlier one.
        while (true) {
            pos = text.indexOf(StringTable.get(1969));
            if (pos == -1) {
                break;
            }
            if (pos != 0 || text.length() < 3) {
                throw new SecureMessagingSDKException(-4841);
            }
            char c = text.charAt(2);
            switch (c) {
                case 'S':
                    segment.optionC = true;
                    break;
                case 'I':
                    segment.optionD = true;
                    break;
                case 'A':
                    segment.optionE = true;
                    break;
                case 'N':
                    // accepted, sets nothing
                    break;
                case 'B':
                case 'G':
                case 'K':
                case 'R':
                    // Setter failures are reported as -4841, like the other parse errors.
                    try {
                        segment.setPrimaryCode(c);
                    } catch (SecureMessagingSDKException e) {
                        throw new SecureMessagingSDKException(-4841);
                    }
                    break;
                case 'L':
                case 'C':
                case 'D':
                    try {
                        segment.setSecondaryCode(c);
                    } catch (SecureMessagingSDKException e) {
                        throw new SecureMessagingSDKException(-4841);
                    }
                    break;
                // Any other code letter is rejected.
                default:
                    throw new SecureMessagingSDKException(-4841);
            }
            text = text.substring(3);
        }

        // What remains is kept as the encoded remainder and decoded into text with the codec for
        // this version.
        segment.remainder = text;
        segment.version = version;
        segment.text = CodecTable.forVersion(version).decode(text);
        return segment;
    }

    /**
     * SegmentList writes the shared secondary code once itself, so this form leaves the secondary
     * code out. It adds a leading string-table marker only when optionC is off.
     */
    final String toRawString() {
        StringBuffer sb = new StringBuffer();
        if (!optionC) {
            sb.append(StringTable.get(1970));
        }
        appendOptions(sb);
        return sb.append(remainder).toString();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        appendOptions(sb);
        // Unlike toRawString, this writes the secondary code after its marker when it is L, C or
        // D, and adds no leading marker when optionC is off.
        if ('C' == this.secondaryCode ||
            'D' == this.secondaryCode ||
            'L' == this.secondaryCode) {
            sb.append(StringTable.get(1971)); 
            sb.append(this.secondaryCode);
        }
        return sb.append(remainder).toString();
    }

}
