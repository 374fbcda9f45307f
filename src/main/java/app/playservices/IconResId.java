package app.playservices;

public final class IconResId {
    /**
     * Only read to probe that app resources resolve.
     */
    public static final int ID = 2131230735;
}
