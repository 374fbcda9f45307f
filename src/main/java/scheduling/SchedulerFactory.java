/*
 * Dependency-injection factory for the WorkScheduler. Each get call asks four providers for a
 * context, an event store, a scheduler configuration and a clock, then passes them to
 * SchedulerModule.create. The static provideScheduler can be called directly with ready-made
 * values. It rejects a null result from the module through Preconditions.checkNotNull with a
 * string-table message. Nothing is cached here, so every get call goes through the providers and
 * the module again.
 */
package scheduling;

import strings.StringTable;

import android.content.Context;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import javax.inject.Provider;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.time.Clock;

/**
 * Factory for instances of {@link WorkScheduler}.
 */
public final class SchedulerFactory implements Factory<WorkScheduler> {
    private final Provider<Context> contextProvider;
    private final Provider<EventStore> repositoryProvider;
    private final Provider<SchedulerConfig> configProvider;
    private final Provider<Clock> timeSourceProvider;

    public SchedulerFactory(
            Provider<Context> contextProvider,
            Provider<EventStore> repositoryProvider,
            Provider<SchedulerConfig> configProvider,
            Provider<Clock> timeSourceProvider) {
        this.contextProvider = contextProvider;
        this.repositoryProvider = repositoryProvider;
        this.configProvider = configProvider;
        this.timeSourceProvider = timeSourceProvider;
    }

    /**
     * Static creator that is equivalent to the constructor and keeps the four providers unopened
     * until get is called.
     */
    public static SchedulerFactory create(
            Provider<Context> contextProvider,
            Provider<EventStore> repositoryProvider,
            Provider<SchedulerConfig> configProvider,
            Provider<Clock> timeSourceProvider) {
        return new SchedulerFactory(contextProvider, repositoryProvider, configProvider, timeSourceProvider);
    }

    public static WorkScheduler provideScheduler(
            Context context, EventStore repository, SchedulerConfig configuration, Clock clock) {
        return Preconditions.checkNotNull(
                SchedulerModule.create(context, repository, configuration, clock),
                StringTable.get(3691));
    }

    @Override
    public WorkScheduler get() {
        // Providers are queried in argument order (context, store, configuration, clock), and each
        // is consulted anew on every call.
        return provideScheduler(
                contextProvider.get(),
                repositoryProvider.get(),
                configProvider.get(),
                timeSourceProvider.get());
    }
}
