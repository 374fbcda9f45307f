package com.cyvevex.dp4mobile.common.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.flow.NicknameController;
import app.state.ShippedConfig;

import com.cyvevex.digipass.mobile.android.views.activities.DigipassActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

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

    /** Runs an action as a button does, and waits until the screen changes or the time is up. */
    private void act(int action) throws InterruptedException {
        int before = activity.getCurrentStep();
        manager.performAction(action);
        for (int i = 0; i < 100 && activity.getCurrentStep() == before && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.shadowMainLooper().idle();
        }
        Thread.sleep(50);
        ShadowLooper.shadowMainLooper().idle();
    }

    @Test
    public void startShowsTheHomePage() throws Exception {
        act(18);
        assertEquals(1, activity.getCurrentStep());
    }

    @Test
    public void theMenuOpensTheRenameFlowWhichBackEnds() throws Exception {
        act(18);
        act(23);
        assertEquals(2, activity.getCurrentStep());
        act(26);
        assertEquals(26, activity.getCurrentStep());
        assertTrue(manager.getFlow() instanceof NicknameController);
        act(0);
        assertNull(manager.getFlow());
        assertEquals(1, activity.getCurrentStep());
    }

    @Test
    public void whileBusyOnlyStartIsTaken() throws Exception {
        act(18);
        manager.setBusy(true);
        act(23);
        assertEquals(1, activity.getCurrentStep());
        manager.setBusy(false);
        act(23);
        assertEquals(2, activity.getCurrentStep());
    }
}
