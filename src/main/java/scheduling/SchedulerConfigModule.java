package scheduling;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.time.Clock;

/**
 * The scheduling settings used when none are given: the library's defaults on the given clock.
 */
public final class SchedulerConfigModule {
    private SchedulerConfigModule() {
    }

    public static SchedulerConfig create(Clock clock) {
        return SchedulerConfig.getDefault(clock);
    }
}
