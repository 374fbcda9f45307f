/*
 * Dependency-injection factory that builds a SchedulerConfig: get takes a Clock from the provider
 * on every call and passes it to SchedulerConfigModule.create. Each call yields whatever the
 * module returns; nothing is cached here.
 */
package scheduling;

import strings.StringTable;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import javax.inject.Provider;
import com.google.android.datatransport.runtime.time.Clock;

/**
 * Factory for instances of {@link SchedulerConfig}.
 */
public final class SchedulerConfigFactory implements Factory<SchedulerConfig> {
    private final Provider<Clock> timeSourceProvider;

    public SchedulerConfigFactory(Provider<Clock> timeSourceProvider) {
        this.timeSourceProvider = timeSourceProvider;
    }

    public static SchedulerConfig createSchedulerConfig(Clock clock) {
        // Preconditions.checkNotNull throws with the string-table message if the module returns
        // null.
        return Preconditions.checkNotNull(SchedulerConfigModule.create(clock),
                StringTable.get(3599));
    }

    public static SchedulerConfigFactory create(Provider<Clock> timeSourceProvider) {
        return new SchedulerConfigFactory(timeSourceProvider);
    }

    @Override
    public SchedulerConfig get() {
        return createSchedulerConfig(timeSourceProvider.get());
    }
}
