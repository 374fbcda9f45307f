/*
 * Exercises the transport scheduling classes under Robolectric with hand-made collaborators.
 * JobDispatcher is driven by a direct executor, an inline synchronization guard, a proxy event
 * store and a recording work scheduler, and the last two append to one shared calls list. The
 * factories are checked by building a scheduler against the Robolectric application and counting
 * the jobs the platform JobScheduler holds.
 */
package scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobScheduler;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.EncodedPayload;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.backends.BackendRequest;
import com.google.android.datatransport.runtime.backends.BackendResponse;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.datatransport.runtime.time.Clock;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SchedulingTest {

    /**
     * Shared log of event store and work scheduler calls, in order. The dispatcher test compares
     * the whole list, so any extra call on either collaborator changes the expected result.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Fixed time of 5000 ms, so the config and the scheduler factories see a constant clock.
     */
    private final Clock clock = () -> 5000L;

    /** An event store that records what is persisted and has nothing pending. */
    private EventStore eventStore() {
        // The dynamic proxy implements every EventStore method. Each call logs its method name,
        // and persist also logs the decorated metadata of its event argument.
        return (EventStore) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { EventStore.class },
                (proxy, method, args) -> {
                    calls.add(method.getName() + (method.getName().equals("persist") ? " " + ((EventInternal) args[1]).get("decorated") : ""));
                    Class<?> type = method.getReturnType();
                    // Returning null for a primitive return type would make the proxy throw, so
                    // long, boolean and int get zero or false. Every other return type gets null.
                    return type == long.class ? 0L : type == boolean.class ? false : type == int.class ? 0 : null;
                });
    }

    private final WorkScheduler workScheduler = new WorkScheduler() {
        @Override
        public void schedule(TransportContext context, int attempt) {
            calls.add("schedule " + context.getBackendName() + " " + attempt);
        }

        // The force flag is ignored, so both overloads log the same line.
        @Override
        public void schedule(TransportContext context, int attempt, boolean force) {
            schedule(context, attempt);
        }
    };

    private static TransportContext context(String backend) {
        return TransportContext.builder().setBackendName(backend).setPriority(Priority.DEFAULT).build();
    }

    private static EventInternal event() {
        return EventInternal.builder().setTransportName("t").setEventMillis(1).setUptimeMillis(2)
                .setEncodedPayload(new EncodedPayload(Encoding.of("proto"), new byte[] { 1 })).build();
    }

    @Test
    public void dispatcherDecoratesPersistsAndSchedules() {
        // decorate adds the metadata that the event store log reads back. send always answers with
        // a fatal error.
        TransportBackend cct = new TransportBackend() {
            @Override
            public EventInternal decorate(EventInternal event) {
                return event.toBuilder().addMetadata("decorated", "yes").build();
            }

            @Override
            public BackendResponse send(BackendRequest request) {
                return BackendResponse.fatalError();
            }
        };
        // Only the name cct resolves. Any other name gives null, which the second schedule call
        // uses to reach the unknown-backend case.
        BackendRegistry backends = name -> name.equals("cct") ? cct : null;
        // Runnable::run executes the work on the calling thread and the guard runs each critical
        // section inline. So every effect is visible as soon as schedule returns.
        JobDispatcher dispatcher = new JobDispatcher(Runnable::run, backends, workScheduler, eventStore(), new SynchronizationGuard() {
            @Override
            public <T> T runCriticalSection(CriticalSection<T> section) {
                return section.execute();
            }
        });
        List<Exception> results = new ArrayList<>();

        dispatcher.schedule(context("cct"), event(), results::add);
        // The persisted event is the decorated one, and the work scheduler is asked for attempt 1
        // of the cct context.
        assertEquals(List.of("persist yes", "schedule cct 1"), calls);
        // A null passed to the callback means the scheduling succeeded.
        assertNull(results.get(0));

        dispatcher.schedule(context("unknown"), event(), results::add);
        // An unknown backend hands the callback an IllegalArgumentException. The call count stays
        // at 2, so nothing was persisted or scheduled for it.
        assertTrue(results.get(1) instanceof IllegalArgumentException);
        assertEquals(2, calls.size());
    }

    @Test
    public void factoriesBuildAJobSchedulerOnTheDefaultConfig() {
        Application app = RuntimeEnvironment.getApplication();
        // The config factory gets the fixed clock through a provider lambda. The last assert
        // checks that it yields the same class as the default config.
        SchedulerConfig config = SchedulerConfigFactory.create(() -> clock).get();
        WorkScheduler scheduler = SchedulerFactory.create(() -> app, this::eventStore, () -> config, () -> clock).get();
        scheduler.schedule(context("cct"), 1);
        // The scheduler built from the Robolectric application enqueued exactly one job with the
        // platform JobScheduler.
        assertEquals(1, app.getSystemService(JobScheduler.class).getAllPendingJobs().size());
        assertSame(SchedulerConfig.getDefault(clock).getClass(), config.getClass());
    }
}
