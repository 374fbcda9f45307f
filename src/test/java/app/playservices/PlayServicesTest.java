/*
 * Checks PlayServicesAvailability, SignatureVerifier, RemoteSignatureChecker, the safe-parcel
 * creators and CertificateImpl against packages placed in Robolectric's shadow package manager.
 * Tests change a package's state by installing the same name again with another version, enabled
 * flag or set of signatures. Known keys come from KnownSignatures: index 0 passes every check, and
 * index 1 passes only where test keys are allowed. The certificate-service test puts a local
 * binder into a static loader field and clears it again at the end.
 */
package app.playservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import internal.CertificateBase;
import internal.IRemoteCreator;
import internal.RemoteCreatorFactory;
import strings.StringTable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayServicesTest {

    /**
     * The Robolectric application, whose package manager every test installs into.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a PackageInfo with the given name, version code and enabled flag, and one Signature
     * per byte array, in order. It then registers the info with the shadow package manager.
     * Passing no arrays leaves an empty signature array.
     */
    private PackageInfo install(String name, int versionCode, boolean enabled, byte[]... signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.enabled = enabled;
        info.signatures = new Signature[signatures.length];
        for (int i = 0; i < signatures.length; i++) {
            info.signatures[i] = new Signature(signatures[i]);
        }
        shadowOf(app.getPackageManager()).installPackage(info);
        return info;
    }

    /**
     * Raw bytes of entry `index` in KnownSignatures.ALL, used both to sign fake packages and to
     * compare with what a check receives.
     */
    private static byte[] known(int index) {
        return KnownSignatures.ALL[index].getBytes();
    }

    /**
     * Replaces the app's own manifest meta-data with a single version entry. This lets a test
     * declare a version that differs from the one the library expects.
     */
    private void declareVersion(int version) throws Exception {
        ApplicationInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        own.metaData = new Bundle();
        own.metaData.putInt("com.google.android.gms.version", version);
    }

    @Test
    public void availabilityCodes() throws Exception {
        // Both package names come from the string table and are used as they stand. The first is
        // the package the availability check inspects; the second is installed beside it.
        String services = StringTable.get(3406);
        String paired = StringTable.get(3408);
        install(paired, 1, true, known(0));
        // The manifest declares the served library's version, so the check runs instead of throwing;
        // so does the served check, which finds no Play Store (9).
        assertEquals(1, PlayServicesAvailability.isGooglePlayServicesAvailable(app, 0));
        assertEquals(9, GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(app));
        install(services, 12451000, true, new byte[] { 1, 2, 3 });
        // The inspected package now exists but is signed with unknown bytes, so the check answers
        // 9, SERVICE_INVALID.
        assertEquals(9, PlayServicesAvailability.isGooglePlayServicesAvailable(app, 0));
        install(services, 12451000, true, known(0));
        // Worked case: 12451000 and 12451999 both become 12451 once the last three digits are
        // dropped. They count as equal, so the result is 0, success.
        assertEquals(0, PlayServicesAvailability.isGooglePlayServicesAvailable(app, 12451999));
        // Versions compare without their last three digits.
        assertEquals(2, PlayServicesAvailability.isGooglePlayServicesAvailable(app, 12452000));
        install(services, 12451000, false, known(0));
        // A disabled package with a valid key and enough version gives 3, SERVICE_DISABLED.
        assertEquals(3, PlayServicesAvailability.isGooglePlayServicesAvailable(app, 0));
        // Missing, outdated, disabled and invalid all count as fixable by the user. Success (0)
        // does not.
        for (int code : new int[] { 1, 2, 3, 9 }) {
            assertTrue(PlayServicesAvailability.isUserRecoverableError(code));
        }
        assertFalse(PlayServicesAvailability.isUserRecoverableError(0));
        assertEquals("SERVICE_INVALID", PlayServicesAvailability.getErrorMessage(9));
        declareVersion(1);
        try {
            // Once the manifest declares version 1, the check throws IllegalStateException instead
            // of returning a code.
            PlayServicesAvailability.isGooglePlayServicesAvailable(app, 0);
            fail("another declared version");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void packageHelpers() {
        // Before any install, the installed version code reads 0 rather than throwing.
        assertEquals(0, PlayServicesAvailability.getInstalledVersionCode(app));
        // Installed with no signatures; only the version code matters for this lookup.
        install(StringTable.get(3386), 42, true);
        assertEquals(42, PlayServicesAvailability.getInstalledVersionCode(app));
        // Both lookups return null even with the package registered under this host.
        assertNull(PlayServicesAvailability.getGmsResources(app));
        assertNull(PlayServicesAvailability.getPackageContext(app));
        // isPlayServicesPossible accepts 18 and refuses 1 and 2.
        assertTrue(PlayServicesAvailability.isPlayServicesPossible(app, 18));
        assertFalse(PlayServicesAvailability.isPlayServicesPossible(app, 1));
        assertFalse(PlayServicesAvailability.isPlayServicesPossible(app, 2));
        int uid = 10123;
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, "com.example.a");
        // App ops pass only when the package is among those the package manager lists for the uid.
        // com.example.b is not listed, so it fails.
        assertTrue(PlayServicesAvailability.isAppOpsAllowed(app, uid, "com.example.a"));
        assertFalse(PlayServicesAvailability.isAppOpsAllowed(app, uid, "com.example.b"));
        // Without the checked package the app counts as valid off the expected build type.
        assertTrue(PlayServicesAvailability.honorsDebugCertificates(app));
    }

    @Test
    public void signatureChecks() {
        SignatureVerifier verifier = SignatureVerifier.getInstance(app);
        PackageInfo release = install("com.example.release", 1, true, known(0));
        PackageInfo other = install("com.example.other", 1, true, known(1));
        PackageInfo unknown = install("com.example.unknown", 1, true, new byte[] { 9 });
        PackageInfo twoSigners = install("com.example.two", 1, true, known(0), known(1));
        // With the second argument false only key 0 passes. Setting it true also admits key 1.
        assertTrue(SignatureVerifier.isGoogleSigned(release, false));
        assertFalse(SignatureVerifier.isGoogleSigned(other, false));
        assertTrue(SignatureVerifier.isGoogleSigned(other, true));
        // Unknown bytes fail either way. A package with two signatures fails even though each one
        // is a known key. A null package fails rather than throwing.
        assertFalse(SignatureVerifier.isGoogleSigned(unknown, true));
        assertFalse(SignatureVerifier.isGoogleSigned(twoSigners, true));
        assertFalse(SignatureVerifier.isGoogleSigned(null, true));
        // isGooglePublicSigned accepts the key-0 package and rejects unknown or null input.
        assertTrue(verifier.isGooglePublicSigned(release));
        assertFalse(verifier.isGooglePublicSigned(unknown));
        assertFalse(verifier.isGooglePublicSigned(null));
    }

    /** A certificate service that trusts the release key only, read from the request it receives. */
    private static final class TrustService extends Binder implements IRemoteCreator {
        /**
         * Attaching itself under the factory's descriptor makes asInterface on this binder return
         * this object locally rather than a proxy. queryCertificate is therefore called directly.
         */
        TrustService() {
            attachInterface(this, RemoteCreatorFactory.DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean queryCertificate(CertificateParcel request, IObjectWrapper packageManager) {
            Parcel parcel = Parcel.obtain();
            request.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            CertificateParcel copy = CertificateParcel.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            Parcel again = Parcel.obtain();
            copy.writeToParcel(again, 0);
            again.setDataPosition(0);
            // validateObjectHeader returns the end position of the written object, which bounds
            // the field loop below.
            int end = SafeParcelReader.validateObjectHeader(again);
            byte[] bytes = null;
            boolean allowTestKeys = false;
            while (again.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(again);
                int id = SafeParcelReader.getFieldId(header);
                // Field 2 carries the certificate as a binder whose wrapper unwraps to the raw key
                // bytes. Field 3 carries the allow-test-keys flag. Other fields are skipped so
                // they cannot throw off the reading position.
                if (id == 2) {
                    try {
                        bytes = (byte[]) ObjectWrapper.unwrap(CertificateBase.asInterface(SafeParcelReader.readIBinder(again, header)).asWrapper());
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                } else if (id == 3) {
                    allowTestKeys = SafeParcelReader.readBoolean(again, header);
                } else {
                    SafeParcelReader.skipUnknownField(again, header);
                }
            }
            again.recycle();
            // Key 0 is always trusted, and key 1 only when the request allowed test keys. Null
            // bytes match neither.
            return Arrays.equals(bytes, known(0)) || (allowTestKeys && Arrays.equals(bytes, known(1)));
        }
    }

    @Test
    public void uidVerificationThroughTheCertificateService() throws Exception {
        int uid = 10200;
        install("com.example.trusted", 1, true, known(0));
        install("com.example.debug", 1, true, known(1));
        // Each uid maps to one package. uid+2 is never mapped, so it has no package to check and
        // fails below.
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, "com.example.trusted");
        shadowOf(app.getPackageManager()).setPackagesForUid(uid + 1, "com.example.debug");
        SignatureVerifier verifier = SignatureVerifier.getInstance(app);
        // The module's name is a hidden string (3488): loading it fails and the check fails.
        assertFalse(verifier.isUidGoogleSigned(uid));
        assertFalse(verifier.isUidGoogleSigned(uid + 2));

        // Past that stop: the module's certificate service, handed in directly.
        Field loader = RemoteSignatureChecker.class.getDeclaredField("sDynamiteLoader");
        loader.setAccessible(true);
        loader.set(null, RemoteCreatorFactory.asInterface(new TrustService()));
        assertTrue(verifier.isUidGoogleSigned(uid));
        // Asking about key 1 with both flags false returns a result that is not ok, and its
        // message states why.
        VerificationResult debug = RemoteSignatureChecker.queryCertificateSafe("com.example.debug", new CertificateImpl(known(1)), false, false);
        assertFalse(debug.ok);
        assertTrue(debug.getMessage().startsWith("debug cert rejected"));
        // Off the expected build type the app counts as valid, so test keys are allowed.
        assertTrue(verifier.isUidGoogleSigned(uid + 1));
        // A debuggable app must not pass with test keys allowed.
        install("com.example.debuggable", 1, true, known(0));
        // This package is signed with key 0 like the trusted one. Only the debuggable flag
        // differs, yet the check now fails.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.example.debuggable").applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        shadowOf(app.getPackageManager()).setPackagesForUid(uid + 3, "com.example.debuggable");
        assertFalse(verifier.isUidGoogleSigned(uid + 3));
        // Resetting the loader to null keeps the stubbed service from leaking into other tests.
        loader.set(null, null);
    }

    @Test
    public void creatorsReadTheirFields() {
        Parcel parcel = Parcel.obtain();
        // beginObjectHeader returns the start offset that finishObjectHeader needs in order to
        // write the object's length.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, "feature", false);
        SafeParcelWriter.writeInt(parcel, 2, 3);
        SafeParcelWriter.writeLong(parcel, 3, 7L);
        // Field 9 means nothing to FeatureCreator and must be skipped without error.
        SafeParcelWriter.writeString(parcel, 9, "ignored", false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        parcel.setDataPosition(0);
        Feature feature = (Feature) new FeatureCreator().createFromParcel(parcel);
        assertEquals("feature", feature.getName());
        // Name and version come from fields 1 and 3. Field 2 is written but not checked here.
        assertEquals(7L, feature.getVersion());

        parcel = Parcel.obtain();
        start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 1);
        // Field 2 holds status code 4, which toString renders as SIGN_IN_REQUIRED. Field 4 holds
        // the message.
        SafeParcelWriter.writeInt(parcel, 2, 4);
        SafeParcelWriter.writeString(parcel, 4, "needs sign-in", false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        parcel.setDataPosition(0);
        StatusInfo status = (StatusInfo) new StatusCreator().createFromParcel(parcel);
        assertTrue(status.toString().contains("SIGN_IN_REQUIRED"));
        assertTrue(status.toString().contains("needs sign-in"));
        // newArray yields a non-null array of the requested length for Parcelable arrays.
        assertNotNull(new StatusCreator().newArray(2));
    }

    @Test
    public void certificatesCompareByBytes() {
        byte[] bytes = known(0);
        CertificateImpl first = new CertificateImpl(bytes);
        // The clone has the same bytes in a different array, so equality and hashCode depend on
        // content, not identity.
        CertificateImpl second = new CertificateImpl(bytes.clone());
        assertEquals(first, second);
        assertEquals(first.hashCode(), second.hashCode());
        byte[] changed = bytes.clone();
        // Changing only the last byte is enough to break equality. A non-certificate object is
        // never equal.
        changed[changed.length - 1]++;
        assertFalse(first.equals(new CertificateImpl(changed)));
        assertFalse(first.equals("not a certificate"));
    }
}
