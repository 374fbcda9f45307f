/*
 * Pairs an event sequence with optional extras bytes and is created only through its Builder,
 * which requires events and lets extras stay null. Equality and hashing treat extras by content,
 * so two requests with equal events and byte arrays holding the same bytes are equal. Fields are
 * final, but both are stored and returned by reference.
 */
package app.transport.backend;

import strings.StringTable;

import com.google.android.datatransport.runtime.EventInternal;

import java.util.Arrays;

final class BackendRequest extends com.google.android.datatransport.runtime.backends.BackendRequest {
  private final Iterable<EventInternal> events;
  /**
   * May be null. getExtras returns this same array, so changes made through it show up in this
   * request's equality and hash.
   */
  private final byte[] extras;

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any BackendRequest. Extras are compared by content, and null extras equal only
    // null.
    if (o instanceof com.google.android.datatransport.runtime.backends.BackendRequest) {
      com.google.android.datatransport.runtime.backends.BackendRequest that = (com.google.android.datatransport.runtime.backends.BackendRequest) o;
      // Events compare through the Iterable's own equals, so two lists with equal elements match,
      // while an Iterable type without its own equals matches only itself.
      return this.events.equals(that.getEvents())
          && Arrays.equals(extras, (that instanceof BackendRequest) ? ((BackendRequest) that).extras : that.getExtras());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Example: h = (((1 * 1000003) ^ events.hashCode()) * 1000003) ^ Arrays.hashCode(extras), and
    // null extras contribute 0. Arrays.hashCode agrees with Arrays.equals, so equal requests hash
    // equally.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= events.hashCode();
    h$ *= 1000003;
    h$ ^= Arrays.hashCode(extras);
    return h$;
  }

  @Override
  public String toString() {
    return StringTable.get(2707) + events
        + StringTable.get(2708) + Arrays.toString(extras)
        + StringTable.get(2709);
  }

  private BackendRequest(Iterable<EventInternal> events, byte[] extras) {
    this.events = events;
    this.extras = extras;
  }

  @Override
  public Iterable<EventInternal> getEvents() {
    return events;
  }

  @Override
  public byte[] getExtras() {
    return extras;
  }

  static final class Builder extends com.google.android.datatransport.runtime.backends.BackendRequest.Builder {
    private Iterable<EventInternal> events;
    private byte[] extras;
    Builder() {
    }
    @Override
    public com.google.android.datatransport.runtime.backends.BackendRequest.Builder setEvents(Iterable<EventInternal> events) {
      // Rejects null events at once, so build sees events missing only when setEvents was never
      // called.
      if (events == null) {
        throw new NullPointerException(StringTable.get(3805));
      }
      this.events = events;
      return this;
    }
    @Override
    public com.google.android.datatransport.runtime.backends.BackendRequest.Builder setExtras(byte[] extras) {
      this.extras = extras;
      return this;
    }
    @Override
    public com.google.android.datatransport.runtime.backends.BackendRequest build() {
      // Each unset required property appends its label to the starting text. build throws
      // IllegalStateException naming them when that text is non-empty; otherwise extras may still
      // be null.
      String missing = StringTable.get(3802);
      if (this.events == null) {
        missing += StringTable.get(3803);
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException(StringTable.get(3804) + missing);
      }
      return new BackendRequest(
          this.events,
          this.extras);
    }
  }

}
