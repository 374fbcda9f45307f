package channel;

/**
 * One field of a server reply's channel entry: its value, the index of the field it fills, and
 * how it is shown (the flags and mode of its text style, and whether it is left out).
 */
public class ChannelRule {

    private String value;

    private int index = -1;

    private boolean primaryFlag;

    private int mode;

    private boolean secondaryFlag;

    private boolean hidden;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isPrimaryFlag() {
        return primaryFlag;
    }

    public void setPrimaryFlag(boolean primaryFlag) {
        this.primaryFlag = primaryFlag;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isSecondaryFlag() {
        return secondaryFlag;
    }

    public void setSecondaryFlag(boolean secondaryFlag) {
        this.secondaryFlag = secondaryFlag;
    }

    /**
     * @return true when the field is left out of the page
     */
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
