/*
 * Checks what the application does at start under Robolectric. The first test confirms the running
 * application is DPMobileApplication and that each manager's getInstance returns the expected
 * implementing class. It also reads the host and environment that ConfigSource reports. The second
 * test shows that configuration loading runs when the screen registered as the current activity
 * starts. The load then fails and its error appears as a dialog on that screen.
 */
package com.cyvevex.digipass.mobile.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.auth.ConfigSource;
import app.auth.PasswordPrompt;
import app.auth.KeyHolder;
import app.auth.ResponseHandler;
import app.auth.SecureChannel;
import app.auth.SessionManager;
import app.auth2.AssetDataSource;
import app.auth2.BiometricAuthenticator;
import app.auth2.DeviceIdentity;
import app.auth2.HttpTransport;
import app.auth2.KeyConfig;
import app.auth2.LocalFileStorage;
import app.auth2.SecureStorage;
import app.auth2.ViewCommandHandler;

import auth.ApplicationContextModule;
import auth.AsyncRequest;
import auth.FinalContextModule;
import auth.StaticModule;

import com.cyvevex.dp4mobile.common.managers.AppManager;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.GeolocationTracker;
import com.cyvevex.dp4mobile.common.managers.NotificationManager2;
import com.cyvevex.dp4mobile.common.managers.RemoteSyncManager;
import com.cyvevex.dp4mobile.common.managers.SecureResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DPMobileApplicationTest {

    @Test
    public void theStartInstallsOneImplementationIntoEverySingleton() {
        // No @Config overrides the application here, so this confirms the app's own class, with
        // its start-up code, is running.
        assertTrue(RuntimeEnvironment.getApplication() instanceof DPMobileApplication);

        // Each line pairs a singleton accessor with the implementation expected behind it, so a
        // wrong or missing installation fails its instanceof.
        assertTrue(SecureChannel.getInstance() instanceof DeviceIdentity);
        assertTrue(ResponseHandler.getInstance() instanceof HttpTransport);
        assertTrue(AppManager.getInstance() instanceof ViewCommandHandler);
        assertTrue(KeyHolder.getInstance() instanceof KeyConfig);
        assertTrue(SecureResourceManager.getInstance() instanceof AssetDataSource);
        assertTrue(SessionManager.getInstance() instanceof BiometricAuthenticator);
        assertTrue(BackupManager.getInstance() instanceof SecureStorage);
        assertTrue(RemoteSyncManager.getInstance() instanceof LocalFileStorage);
        assertTrue(GeolocationTracker.getInstance() instanceof ApplicationContextModule);
        assertTrue(ConfigSource.getInstance() instanceof StaticModule);
        assertTrue(PasswordPrompt.getInstance() instanceof AsyncRequest);
        assertTrue(NotificationManager2.getInstance() instanceof FinalContextModule);

        // The server the app is built for, from the static properties.
        assertTrue(ConfigSource.getInstance().getHost().startsWith("http://127.0.0.1:"));
        // The environment value the app is built with is expected to be 0.
        assertEquals(0, ConfigSource.getInstance().getEnvironment());
    }

    /**
     * The configuration loads when the app's own screen first starts, not another's; opening the
     * listed index then needs its folder's real name, and the failure is shown on that screen.
     */
    @Test
    public void theConfigurationLoadsWhenTheAppsScreenStartsAndAFailureIsShownOnIt() {
        // With no current activity registered, the screen built next is not the app's own and must
        // trigger no load.
        DPMobileApplication.setCurrentActivity(null);
        Robolectric.buildActivity(Activity.class).setup();
        // No dialog at this point shows that starting an unregistered screen did not attempt the
        // configuration load.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The order of steps is create(), then registering the activity as current, then start(),
        // so the load runs on the start of the registered screen.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).create();
        DPMobileApplication.setCurrentActivity(screen.get());
        screen.start();

        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // After the failed load, no current configuration is kept.
        assertNull(SecureResourceManager.getCurrentConfig());
    }
}
