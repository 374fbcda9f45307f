/*
 * Checks SecureStorage under Robolectric. A store opened for editing and saved under a password
 * can be reopened only with that password. Bad construction and bad entry lookups fail with
 * SecureStorageSDKException codes, read through e.a().
 */
package securestorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.cyvevex.digipass.sdk.utils.securestorage.SecureStorageSDKException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import storage.SecureStore;
import values.StoredValue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SecureStorageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    interface Call {
        void run() throws SecureStorageSDKException;
    }

    /**
     * Passes only when the call throws SecureStorageSDKException with the given code. A normal
     * return fails the test, and any other exception propagates.
     */
    private static void assertCode(int code, Call call) {
        try {
            call.run();
            fail("expected " + code);
        } catch (SecureStorageSDKException e) {
            assertEquals(code, e.a());
        }
    }

    @Test
    public void openEditorSavesTheStoreUnderItsPassword() throws Exception {
        SecureStore store = new SecureStorage("vault", "seed", context).openEditor("pass-1", 320, context);
        store.putValue("4711", "pin");
        store.setValueWithMode("pass-1", 320, context);

        assertEquals("4711", SecureStore.open("vault", "pass-1", 320, context).get("pin"));
        // Opening with a different password is refused with -4316.
        assertCode(-4316, () -> SecureStore.open("vault", "pass-2", 320, context));
    }

    @Test
    public void entriesAreCheckedBeforeDecryption() throws Exception {
        // A null context is refused at construction with -4306. A name missing from entries gives
        // -4311, and an entry put straight into the map but not decryptable gives -4315.
        assertCode(-4306, () -> new SecureStorage("vault", "seed", null));
        SecureStorage storage = new SecureStorage("old", "seed", context);
        assertCode(-4311, () -> storage.decryptEntry("missing", true));
        storage.entries.put("blob", new StoredValue(false, new byte[16], new byte[12]));
        assertCode(-4315, () -> storage.decryptEntry("blob", true));
    }
}
