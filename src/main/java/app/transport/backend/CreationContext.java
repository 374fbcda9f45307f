/*
 * Holds the application context, the wall and monotonic clocks, and the backend name handed to a
 * backend factory. The constructor rejects each null argument with a NullPointerException, so
 * equals, hashCode and toString use the fields without null checks. All four fields are final and
 * exposed only through getters.
 */
package app.transport.backend;

import strings.StringTable;

import android.content.Context;

import com.google.android.datatransport.runtime.time.Clock;

final class CreationContext extends com.google.android.datatransport.runtime.backends.CreationContext {
  private final Context applicationContext;
  private final Clock wallClock;
  private final Clock monotonicClock;
  private final String backendName;

  CreationContext(
      Context applicationContext,
      Clock wallClock,
      Clock monotonicClock,
      String backendName) {
    // Checks run in parameter order, so when several arguments are null the exception comes from
    // the first null one in this order and no object is created.
    if (applicationContext == null) {
      throw new NullPointerException(StringTable.get(2737));
    }
    this.applicationContext = applicationContext;
    if (wallClock == null) {
      throw new NullPointerException(StringTable.get(2736));
    }
    this.wallClock = wallClock;
    if (monotonicClock == null) {
      throw new NullPointerException(StringTable.get(2735));
    }
    this.monotonicClock = monotonicClock;
    if (backendName == null) {
      throw new NullPointerException(StringTable.get(2734));
    }
    this.backendName = backendName;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any CreationContext through its getters, so equality also holds across
    // other subclasses.
    if (o instanceof com.google.android.datatransport.runtime.backends.CreationContext) {
      com.google.android.datatransport.runtime.backends.CreationContext that = (com.google.android.datatransport.runtime.backends.CreationContext) o;
      // Context and Clock objects compare with their own equals. Unless those override it, two
      // creation contexts match only when they hold the very same objects.
      return this.applicationContext.equals(that.getApplicationContext())
          && this.wallClock.equals(that.getWallClock())
          && this.monotonicClock.equals(that.getMonotonicClock())
          && this.backendName.equals(that.getBackendName());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in as h = (h * 1000003) ^ field.hashCode(), in the same order that
    // equals compares them, so equal contexts produce equal hashes.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= applicationContext.hashCode();
    h$ *= 1000003;
    h$ ^= wallClock.hashCode();
    h$ *= 1000003;
    h$ ^= monotonicClock.hashCode();
    h$ *= 1000003;
    h$ ^= backendName.hashCode();
    return h$;
  }

  @Override
  public Context getApplicationContext() {
    return applicationContext;
  }

  @Override
  public String getBackendName() {
    return backendName;
  }

  @Override
  public Clock getMonotonicClock() {
    return monotonicClock;
  }

  @Override
  public Clock getWallClock() {
    return wallClock;
  }

  @Override
  public String toString() {
    // Joins each field's string form between fixed pieces from StringTable, in the same field
    // order as equals and hashCode.
    return StringTable.get(2738) + applicationContext
        + StringTable.get(2739) + wallClock
        + StringTable.get(2740) + monotonicClock
        + StringTable.get(2741) + backendName
        + StringTable.get(2742);
  }

}
