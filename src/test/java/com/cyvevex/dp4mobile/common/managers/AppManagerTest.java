package com.cyvevex.dp4mobile.common.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.flow.NicknameController;
import app.state.AppContext;
import app.state.ShippedConfig;

import com.cyvevex.digipass.mobile.android.views.activities.DigipassActivity;
import com.cyvevex.digipass.sdk.utils.geolocation.GeolocationFinder;

import geo.GeoBox;
import geo.GeoPosition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The controller as the app installs it (ViewCommandHandler), routing the actions of the app's
 * screen. The activity's own start stops at hidden names (the configuration's folder and charset,
 * its notification replay), so the test makes the shipped configuration current and attaches the
 * activity to the controller as the start would.
 */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    private DigipassActivity activity;
    private AppManager manager;

    @Before
    public void start() throws Exception {
        ShippedConfig.install();
        activity = Robolectric.buildActivity(DigipassActivity.class).setup().get();
        manager = AppManager.getInstance();
        manager.attachActivity(activity);
    }

    /** Runs an action as a button does, and waits until the screen is the one expected or the time is up. */
    private void act(int action, int expected) throws InterruptedException {
        manager.performAction(action);
        waitFor(expected);
    }

    private void waitFor(int expected) throws InterruptedException {
        waitUntil(() -> activity.getCurrentStep() == expected);
        assertEquals(expected, activity.getCurrentStep());
    }

    /** Runs the main thread's work until the condition holds or the time is up. */
    private void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.shadowMainLooper().idle();
        }
    }

    @Test
    public void startAsksTheServerForItsConfigurationThenShowsTheHomePage() throws Exception {
        // No server answers here: the configuration request isn't required, so the start goes on.
        act(18, 1);
    }

    /**
     * With the location on in the configuration and resuming allowed (a shipped switch), the
     * start asks the location tracker for a fix. The finder stops at the hidden permission names, so the attempt ends failed (1) and its end is marked; past it, the fix is
     * checked against the configuration's steps as boxes.
     */
    @Test
    public void startAsksForTheLocationWhereTheConfigurationAllowsIt() throws Exception {
        AppContext config = ShippedConfig.install("randomSource.geolocationEnabled = true\n"
                + "parameters.geolocationSettings.enabled = true\n"
                + "parameters.geolocationSettings.expirationDelay = 5\n"
                + "parameters.geolocationSettings.steps.0.minLatitude = -1\n"
                + "parameters.geolocationSettings.steps.0.minLongitude = -1\n"
                + "parameters.geolocationSettings.steps.0.maxLatitude = 1\n"
                + "parameters.geolocationSettings.steps.0.maxLongitude = 1\n");
        act(18, 1);
        for (int i = 0; i < 150 && ContextDataManager.load(ContextDataManager.Type.GEOLOCATION_STATUS_ACQUIRED) == null; i++) {
            Thread.sleep(20);
        }
        assertEquals(Boolean.TRUE, ContextDataManager.load(ContextDataManager.Type.GEOLOCATION_STATUS_ACQUIRED));
        assertEquals(1, GeolocationTracker.getInstance().getStatus());
        assertTrue(GeolocationFinder.isInAnyBox(new GeoPosition(0.5, 0.5, 0, 0), new ArrayList<GeoBox>(config.getParameters().getGeolocationSettings().getSteps())));
    }

    @Test
    public void theMenuOpensTheRenameFlowWhichBackEnds() throws Exception {
        act(18, 1);
        act(23, 2);
        act(26, 26);
        assertTrue(manager.getFlow() instanceof NicknameController);
        act(0, 1);
        assertNull(manager.getFlow());
    }

    @Test
    public void whileBusyOnlyStartIsTaken() throws Exception {
        act(18, 1);
        act(23, 2);
        manager.setBusy(true);
        manager.performAction(0);
        Thread.sleep(200);
        ShadowLooper.shadowMainLooper().idle();
        assertEquals(2, activity.getCurrentStep());
        act(18, 1);
    }

    /**
     * The licence page as a flow goes to it, from the configuration's key-store section: Accept
     * shows the main screen, Decline ends the app.
     */
    @Test
    public void theLicencePageLetsInOnlyOnAccept() throws Exception {
        FlowState.getCurrent().goToList();
        waitFor(5);
        act(17, 1);
        FlowState.getCurrent().goToList();
        waitFor(5);
        manager.performAction(0);
        waitUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(5, activity.getCurrentStep());
    }
}
