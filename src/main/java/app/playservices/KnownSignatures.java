package app.playservices;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The signing certificates of Google's own apps, as the Play services basement library holds them;
 * ALL[0] is the release key. The library keeps them in internal classes whose names are minified
 * ({@code zzm.zza}, each entry's bytes from {@code zzj.zzf()}), so they are read by reflection.
 */
final class KnownSignatures {
    static final GoogleCertificate[] ALL = load();

    private KnownSignatures() {
    }

    private static GoogleCertificate[] load() {
        try {
            Field table = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
            table.setAccessible(true);
            Object[] entries = (Object[]) table.get(null);
            Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
            bytes.setAccessible(true);
            GoogleCertificate[] certificates = new GoogleCertificate[entries.length];
            for (int i = 0; i < entries.length; i++) {
                certificates[i] = new CertificateImpl((byte[]) bytes.invoke(entries[i]));
            }
            return certificates;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
