/*
 * Reads a static int through reflection, tests whether the bootstrap loader can find a class, and
 * writes a long into a buffer as four bytes after a range check.
 */
package app.util;

import strings.StringTable;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

public class PlatformUtil {
    /**
     * Reads a static int field of a class by reflection.
     *
     * @return The read value, or -1 when the class or field is not available
     */
    public static int readStaticIntField() {
        try {
            // getInt(null) reads a static field. A field that holds -1 looks the same as a failed
            // lookup.
            return Class.forName(StringTable.get(1307))
                    .getDeclaredField(StringTable.get(1308)).getInt(null);
        } catch (ClassNotFoundException |
                NoSuchFieldException |
                IllegalAccessException e) {
            return -1;
        }
    }

    public static boolean isClassPresent() {
        try {
            // With false, the class is not initialized, and the null loader means the bootstrap
            // class loader.
            Class.forName(
                    StringTable.get(1309),
                    false,
                    null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void putUnsignedInt(ByteBuffer dest, long intValue)
            throws GeneralSecurityException {
        // Accepts 0 to 4294967295. For example, 4294967295 passes and is written as four 0xFF
        // bytes.
        if ((0 > intValue) || (intValue >= 0x100000000L)) {
            throw new GeneralSecurityException(
                    StringTable.get(1310));
        }
        dest.putInt((int) (intValue & 0xffffffff));
    }
}
