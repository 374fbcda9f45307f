/*
 * Implements the transport Scheduler by handing each event to an executor. On the executor, the
 * backend named by the context decorates the event, and the result is persisted and queued for
 * later processing. Persisting and the work-scheduler call run together inside the synchronization
 * guard's critical section. The outcome is reported only through the callback: null on success, or
 * the exception on failure, including when no backend is registered under the context's name.
 */
package scheduling;

import strings.StringTable;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.android.datatransport.runtime.TransportContext;

import com.google.android.datatransport.TransportScheduleCallback;

import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.backends.TransportBackend;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import com.google.android.datatransport.runtime.scheduling.Scheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public class JobDispatcher implements Scheduler {
    /**
     * Logs under the TransportRuntime class name rather than this class's own name.
     */
    static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());
    final BackendRegistry backends;
    final WorkScheduler workScheduler;
    final SynchronizationGuard guard;
    final EventStore eventStore;
    private final Executor executor;

    public JobDispatcher(Executor executor,
                   BackendRegistry backends,
                   WorkScheduler workScheduler,
                   EventStore eventStore,
                   SynchronizationGuard guard) {
        this.executor = executor;
        this.backends = backends;
        this.workScheduler = workScheduler;
        this.eventStore = eventStore;
        this.guard = guard;
    }

    @Override
    public void schedule(TransportContext transportContext,
                         EventInternal event,
                         TransportScheduleCallback callback) {
        // Returns at once; the lookup, decoration and storage run later on the executor, so the
        // callback is invoked from the executor's thread.
        executor.execute(() -> {
            try {
                TransportBackend backend = backends.get(transportContext.getBackendName());
                // An unknown backend name is reported to the callback as an
                // IllegalArgumentException and nothing is stored.
                if (backend == null) {
                    String message = String.format(StringTable.get(3778), transportContext.getBackendName());
                    logger.warning(message);
                    callback.onSchedule(new IllegalArgumentException(message));
                    return;
                }
                EventInternal decorated = backend.decorate(event);
                // Persisting the decorated event and scheduling work for the context form one
                // guarded unit, with the event stored before the scheduler is called.
                guard.runCriticalSection(() -> {
                    eventStore.persist(transportContext, decorated);
                    workScheduler.schedule(transportContext, 1);
                    return null;
                });
                callback.onSchedule(null);
            } catch (Exception e) {
                logger.warning(StringTable.get(3779) + e.getMessage());
                callback.onSchedule(e);
            }
        });
    }
}
