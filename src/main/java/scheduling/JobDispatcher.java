package scheduling;

import strings.StringTable;

import transport.EventContext;
import transport.SchedulerRuntime;
import transport.TransportEvent;

import callbacks.TransportCallback;

import app.transport.backend.Backend;
import app.transport.backend.BackendProvider;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import jobs.EventStore;
import persistence.EventRepository;
import synchronization.EventWriter;

public class JobDispatcher implements TransportScheduler {
    static final Logger logger = Logger.getLogger(SchedulerRuntime.class.getName());
    final BackendProvider backends;
    final EventStore eventStore;
    final EventWriter writer;
    final EventRepository repository;
    private final Executor executor;

    public JobDispatcher(Executor executor,
                   BackendProvider backends,
                   EventStore eventStore,
                   EventRepository repository,
                   EventWriter writer) {
        this.executor = executor;
        this.backends = backends;
        this.eventStore = eventStore;
        this.repository = repository;
        this.writer = writer;
    }

    @Override
    public void schedule(TransportEvent event,
                         EventContext context,
                         TransportCallback callback) {
        executor.execute(() -> {
            try {
                Backend backend = backends.get(event.getBackendName());
                if (backend == null) {
                    String message = String.format(StringTable.get(3778), event.getBackendName());
                    logger.warning(message);
                    callback.onSchedule(new IllegalArgumentException(message));
                    return;
                }
                EventContext decorated = backend.decorate(context);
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
