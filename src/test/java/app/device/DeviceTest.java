/*
 * Runs the device helpers against Robolectric's plain Application and its shadow package manager.
 * It covers system features, the power state and a ratio read from a sticky broadcast, package
 * flags, signature digests, work sources and a few small helpers. Packages are registered through
 * install before they are looked up by name. The feature and ratio checks show that a first read
 * is cached, so later changes to the shadow state do not show in the same test.
 */
package app.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.WorkSource;

import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import strings.StringTable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers a package with the given application flags and one Signature per byte array, so
     * the signature count equals the arrays passed (zero arrays gives an empty array).
     */
    private PackageInfo install(String name, int flags, byte[]... signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        info.signatures = new Signature[signatures.length];
        for (int i = 0; i < signatures.length; i++) {
            info.signatures[i] = new Signature(signatures[i]);
        }
        shadowOf(app.getPackageManager()).installPackage(info);
        return info;
    }

    @Test
    public void featuresFollowThePackageManagerAndAreCached() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.setSystemFeature(StringTable.get(5506), true);
        pm.setSystemFeature(StringTable.get(5508), true);
        assertTrue(DeviceFeatures.hasPrimaryFeature(app));
        assertTrue(DeviceFeatures.hasEitherFeature(app));
        assertFalse(DeviceFeatures.hasSecondaryFeature(app));
        // From O on, the primary feature alone is not the device type.
        assertFalse(DeviceFeatures.isPrimaryDeviceType(app));
        // The first feature is now off, yet the helper still reports true, because it answers from
        // its cached first result.
        pm.setSystemFeature(StringTable.get(5506), false);
        assertTrue(DeviceFeatures.hasPrimaryFeature(app));
        assertFalse(DeviceFeatures.isExpectedBuildType());
    }

    @Test
    public void powerStateCombinesInteractiveAndTheExtraBits() {
        // The power service's name is a hidden string (5349): with the table's token no manager is
        // found and the state reads -1.
        assertEquals(-1, DeviceStateInfo.getPowerState(app));
        // A null context also gives -1 instead of throwing.
        assertEquals(-1, DeviceStateInfo.getPowerState(null));

        Intent sticky = new Intent(StringTable.get(5347));
        sticky.putExtra(StringTable.get(5350), 50);
        sticky.putExtra(StringTable.get(5351), 100);
        app.sendStickyBroadcast(sticky);
        // The ratio divides the first extra by the second: 50 / 100 = 0.5.
        assertEquals(0.5f, DeviceStateInfo.getExtraRatio(app), 0f);
        sticky.putExtra(StringTable.get(5350), 20);
        // Read again, this broadcast would give 20 / 100 = 0.2, so the unchanged 0.5 below shows
        // the cached value.
        app.sendStickyBroadcast(sticky);
        // Cached for a minute.
        assertEquals(0.5f, DeviceStateInfo.getExtraRatio(app), 0f);
    }

    @Test
    public void packageChecks() throws Exception {
        // Only the stopped package carries FLAG_STOPPED; an unknown package gives false instead of
        // an exception.
        install("com.example.stopped", ApplicationInfo.FLAG_STOPPED);
        install("com.example.running", 0);
        assertTrue(PackageFlags.hasSpecialFlag(app, "com.example.stopped"));
        assertFalse(PackageFlags.hasSpecialFlag(app, "com.example.running"));
        assertFalse(PackageFlags.hasSpecialFlag(app, "com.example.absent"));
    }

    @Test
    public void signatureDigest() throws Exception {
        byte[] cert = { 1, 2, 3, 4 };
        install("com.example.one", 0, cert);
        install("com.example.two", 0, cert, new byte[] { 5 });
        // A package with two signatures gives null, so a digest is only produced for a single
        // signer.
        assertNull(PackageSignatures.getSignatureDigest(app, "com.example.two"));
        // The digest algorithm's name is a hidden string (5742): the lookup fails and gives null.
        assertNull(PackageSignatures.getSignatureDigest(app, "com.example.one"));
        MessageDigest sha = PackageSignatures.createMessageDigest("SHA-256");
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(cert), sha.digest(cert));
        // An unknown algorithm name gives null instead of NoSuchAlgorithmException.
        assertNull(PackageSignatures.createMessageDigest("no-such-digest"));
    }

    /**
     * Unlike the other lookups, getSignatureDigest lets NameNotFoundException escape for a package
     * that is not installed.
     */
    @Test(expected = PackageManager.NameNotFoundException.class)
    public void signatureDigestOfAMissingPackageThrows() throws Exception {
        PackageSignatures.getSignatureDigest(app, "com.example.absent");
    }

    @Test
    public void workSources() {
        install("com.example.worker", 0);
        // The reflected WorkSource method names are hidden strings, so the source stays empty.
        WorkSource source = WorkSourceUtils.createWorkSourceForPackage(app, "com.example.worker");
        assertNotNull(source);
        assertTrue(WorkSourceUtils.getPackageNames(source).isEmpty());
        // An unknown package and a null context both give null rather than an empty source.
        assertNull(WorkSourceUtils.createWorkSourceForPackage(app, "com.example.absent"));
        assertNull(WorkSourceUtils.createWorkSourceForPackage(null, "com.example.worker"));
        // No permission has been granted to the test application, so the check is false.
        assertFalse(WorkSourceUtils.hasRequiredPermission(app));
    }

    @Test
    public void smallHelpers() {
        assertTrue(StringUtils.isBlank(null));
        assertTrue(StringUtils.isBlank(" \t"));
        assertFalse(StringUtils.isBlank(" a "));
        // Both a real throwable and null arguments report false here.
        assertFalse(CrashReporter.reportThrowable(app, new RuntimeException()));
        assertFalse(CrashReporter.reportThrowable(null, null));
        assertNull(ProcessInfo.getCurrentProcessInfo());
    }
}
