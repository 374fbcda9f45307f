/*
 * Builds and reads `android.os.WorkSource` objects through methods looked up once by reflection at
 * class load. Each lookup is gated by platform version or caught, so a missing method leaves a
 * null field. Each helper then falls back to a default: null, 0, an empty list, or a no-op.
 * `createWorkSourceForPackage` resolves a package's uid and adds it with its name, and
 * `getPackageNames` reads the entry count and the non-blank names back.
 */
package app.device;

import com.google.android.gms.common.util.PlatformVersion;
import strings.StringTable;
import com.google.android.gms.common.wrappers.Wrappers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.WorkSource;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WorkSourceUtils {
    private static final int processUid = android.os.Process.myUid();
    /**
     * Static fields initialize in text order, and each finder catches its own exceptions, so class
     * loading does not fail when a method is absent.
     */
    private static final Method addUidMethod = findAddUidMethod();
    private static final Method addNameMethod = findAddNameMethod();
    private static final Method sizeMethod = findSizeMethod();
    private static final Method workSourceIntMethod = findWorkSourceIntMethod();
    private static final Method getNameMethod = findGetNameMethod();
    private static final Method workSourceNoArgMethod = findWorkSourceNoArgMethod();
    private static final Method externalIntStringMethod = findExternalIntStringMethod();

    public static WorkSource createWorkSourceForPackage(Context context, String packageName) {
        String str = StringTable.get(5308);
        // Null inputs return null before any package lookup.
        if (context == null || context.getPackageManager() == null || packageName == null) {
            return null;
        }
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = Wrappers.packageManager(context).getApplicationInfo(packageName, 0);
            if (applicationInfo == null) {
                String str2 = StringTable.get(5309);
                String valueOf = String.valueOf(packageName);
                // The package name is already known non-null here, so `valueOf` gives the name
                // itself, and an empty name logs the prefix alone.
                Log.e(str, valueOf.length() != 0 ? str2.concat(valueOf) : new String(str2));
                return null;
            }
            // The entry uses the uid from `ApplicationInfo`.
            return newWorkSource(applicationInfo.uid, packageName);
        } catch (PackageManager.NameNotFoundException e) {
            String str3 = StringTable.get(5310);
            String valueOf2 = String.valueOf(packageName);
            Log.e(str, valueOf2.length() != 0 ? str3.concat(valueOf2) : new String(str3));
            return null;
        }
    }

    public static List<String> getPackageNames(WorkSource workSource) {
        int size;
        // Both a null work source and a count of 0 return the immutable empty list, so callers
        // must not add to it.
        if (workSource == null) {
            size = 0;
        } else {
            size = getSize(workSource);
        }
        if (size == 0) {
            return Collections.emptyList();
        }
        List<String> arrayList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            String nameAt = getNameAt(workSource, i);
            // Blank names are skipped, including the null from a failed reflective call, so the
            // list can be shorter than `size`.
            if (!StringUtils.isBlank(nameAt)) {
                arrayList.add(nameAt);
            }
        }
        return arrayList;
    }

    public static boolean hasRequiredPermission(Context context) {
        if (context == null || context.getPackageManager() == null) {
            return false;
        }
        // The check is made against this app's own package.
        return Wrappers.packageManager(context).checkPermission(StringTable.get(5311), context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    private static int getSize(WorkSource workSource) {
        // A missing size method or a failed invoke gives 0, which `getPackageNames` treats as an
        // empty source; a failed invoke is also logged with `wtf`.
        if (sizeMethod != null) {
            try {
                return ((Integer) sizeMethod.invoke(workSource)).intValue();
            } catch (Exception e) {
                Log.wtf(StringTable.get(5312), StringTable.get(5313), e);
            }
        }
        return 0;
    }

    private static WorkSource newWorkSource(int uid, String packageName) {
        // If neither add method was found, the returned source stays empty.
        WorkSource workSource = new WorkSource();
        addToWorkSource(workSource, uid, packageName);
        return workSource;
    }

    private static String getNameAt(WorkSource source, int index) {
        if (getNameMethod != null) {
            try {
                // The index is boxed for `invoke`; any failure is logged with `wtf` and returns
                // null.
                return (String) getNameMethod.invoke(source, new Object[]{Integer.valueOf(index)});
            } catch (Exception e) {
                Log.wtf(StringTable.get(5314), StringTable.get(5315), e);
                return null;
            }
        }
        return null;
    }

    // Prefers the (uid, name) variant and falls back to the uid-only one.
    private static void addToWorkSource(WorkSource workSource, int uid, String packageName) {
        String str = StringTable.get(5316);
        String str2 = StringTable.get(5317);
        if (addNameMethod != null) {
            // A null name is replaced by a table default before the (uid, name) call; the caller
            // here already rejects null names.
            if (packageName == null) {
                packageName = StringTable.get(5318);
            }
            try {
                addNameMethod.invoke(workSource, new Object[]{Integer.valueOf(uid), packageName});
            } catch (Exception e) {
                Log.wtf(str2, str, e);
            }
        } else if (addUidMethod != null) {
            try {
                addUidMethod.invoke(workSource, new Object[]{Integer.valueOf(uid)});
            } catch (Exception e2) {
                Log.wtf(str2, str, e2);
            }
        }
    }

    private static Method findGetNameMethod() {
        // Looked up only on JellyBean MR2 and later, and failures are swallowed without logging.
        if (PlatformVersion.isAtLeastJellyBeanMR2()) {
            try {
                return WorkSource.class.getMethod(StringTable.get(5320), new Class[]{Integer.TYPE});
            } catch (Exception e) {
            }
        }
        return null;
    }

    private static final Method findWorkSourceNoArgMethod() {
        // Looked up only on P and later; a failure is logged as a warning and leaves null.
        if (PlatformVersion.isAtLeastP()) {
            try {
                return WorkSource.class.getMethod(StringTable.get(5321));
            } catch (Exception e) {
                Log.w(StringTable.get(5322), StringTable.get(5323), e);
            }
        }
        return null;
    }

    @SuppressLint("PrivateApi")
    private static final Method findExternalIntStringMethod() {
        if (PlatformVersion.isAtLeastP()) {
            try {
                // Loads a class named in the table and finds its (int, String) method; on P and
                // later, a failure is logged as a warning.
                return Class.forName(StringTable.get(5324)).getMethod(StringTable.get(5325), new Class[]{Integer.TYPE, String.class});
            } catch (Exception e) {
                Log.w(StringTable.get(5326), StringTable.get(5327), e);
            }
        }
        return null;
    }

    private static Method findAddNameMethod() {
        // Uses the same JellyBean MR2 gate as the name getter, so both are present or absent
        // together on older releases.
        if (PlatformVersion.isAtLeastJellyBeanMR2()) {
            try {
                return WorkSource.class.getMethod(StringTable.get(5329), new Class[]{Integer.TYPE, String.class});
            } catch (Exception e) {
            }
        }
        return null;
    }

    private static Method findWorkSourceIntMethod() {
        // There is no version gate here; a failure simply leaves the field null.
        try {
            return WorkSource.class.getMethod(StringTable.get(5319), new Class[]{Integer.TYPE});
        } catch (Exception e) {
            return null;
        }
    }

    private static Method findAddUidMethod() {
        try {
            return WorkSource.class.getMethod(StringTable.get(5328), new Class[]{Integer.TYPE});
        } catch (Exception e) {
            return null;
        }
    }

    private static Method findSizeMethod() {
        try {
            // An empty parameter array selects the no-argument method.
            return WorkSource.class.getMethod(StringTable.get(5330), new Class[0]);
        } catch (Exception e) {
            return null;
        }
    }
}
