/*
 * Holds a string resource id that the availability check reads to confirm that resources load.
 */
package app.playservices;

import com.truist.authenticator.R;

public final class IconResId {
    public static final int ID = R.string.app_name;
}
