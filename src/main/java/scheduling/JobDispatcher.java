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
    static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());
    final BackendRegistry backends;
    final WorkScheduler eventStore;
    final SynchronizationGuard writer;
    final EventStore repository;
    private final Executor executor;

    public JobDispatcher(Executor executor,
                   BackendRegistry backends,
                   WorkScheduler eventStore,
                   EventStore repository,
                   SynchronizationGuard writer) {
        this.executor = executor;
        this.backends = backends;
        this.eventStore = eventStore;
        this.repository = repository;
        this.writer = writer;
    }

    @Override
    public void schedule(TransportContext event,
                         EventInternal context,
                         TransportScheduleCallback callback) {
        executor.execute(() -> {
            try {
                TransportBackend backend = backends.get(event.getBackendName());
                if (backend == null) {
                    String message = String.format(StringTable.get(3778), event.getBackendName());
                    logger.warning(message);
                    callback.onSchedule(new IllegalArgumentException(message));
                    return;
                }
                EventInternal decorated = backend.decorate(context);
                writer.runCriticalSection(() -> {
                    repository.persist(event, decorated);
                    eventStore.schedule(event, 1);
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
