package nodes;

/**
 * How a page shows a value: framed or not, the masks of the first and second values, whether
 * the masked-number row is added, whether the value can be edited, the length of its
 * countdown, and whether a token result gets its own page, is kept and is confirmed.
 */
public class FieldOptions {

    private boolean editable;

    private boolean visible;

    private boolean masked;

    private String maskPattern;

    private boolean maskedAlt;

    private String maskAlt;

    private boolean extra;

    private int max;

    private boolean resultPage;

    private boolean storesResult;

    private boolean confirmsDelivery;

    public boolean isEditable() {
        return editable;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isMasked() {
        return masked;
    }

    public String getMaskPattern() {
        return maskPattern;
    }

    public boolean isMaskedAlt() {
        return maskedAlt;
    }

    public String getMaskAlt() {
        return maskAlt;
    }

    public boolean hasExtra() {
        return extra;
    }

    public int getMax() {
        return max;
    }

    public boolean showsResultPage() {
        return resultPage;
    }

    public boolean storesResult() {
        return storesResult;
    }

    public boolean confirmsDelivery() {
        return confirmsDelivery;
    }
}
