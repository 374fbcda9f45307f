/*
 * Builds a new WorkScheduler on each call from the given context, event store, config and clock,
 * choosing the implementation by the device's API level at run time.
 */
package scheduling;

import android.content.Context;
import android.os.Build;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.time.Clock;

/**
 * Picks the work scheduler for the platform: JobScheduler from Lollipop on, alarms before it.
 */
public final class SchedulerModule {
    private SchedulerModule() {
    }

    public static WorkScheduler create(Context context, EventStore eventStore, SchedulerConfig config, Clock clock) {
        // API level 21 and above takes the job-based branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new JobInfoScheduler(context, eventStore, config);
        }
        // Only the alarm-based scheduler receives the clock; the job-based one is built without
        // it.
        return new AlarmManagerScheduler(context, eventStore, clock, config);
    }
}
