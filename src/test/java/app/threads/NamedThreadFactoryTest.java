/*
 * Checks that NamedThreadFactory gives each thread a name starting with the given prefix and the
 * same name every time, and that a thread it makes runs the Runnable it was given.
 */
package app.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NamedThreadFactoryTest {

    @Test
    public void threadsCarryTheNameAndRunTheTask() throws Exception {
        NamedThreadFactory factory = new NamedThreadFactory("worker");
        CountDownLatch ran = new CountDownLatch(1);
        Thread first = factory.newThread(ran::countDown);
        Thread second = factory.newThread(() -> { });
        assertTrue(first.getName().startsWith("worker"));
        // Equal names for two threads show the factory adds no per-thread counter.
        assertEquals(first.getName(), second.getName());
        first.start();
        // The latch reaches zero only if the first thread runs its task; otherwise await gives up
        // after five seconds and returns false.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
