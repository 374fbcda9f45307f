package com.cyvevex.digipass.sdk.utils.geolocation;

import strings.StringTable;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import geo.GeoBox;
import geo.GeoPosition;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * this class fetches the current geolocation and provides methods to check
 * whether a geoposition belongs to a geobox
 */
public class GeolocationFinder {

  /**
   * Guards running and the collector's location. The timer thread, the update thread and the
   * waiting caller all synchronize on it.
   */
  private final Object lock = new Object();
  /**
   * Only the timeout task sets this to false, which ends the wait loop in fetchLocation.
   */
  private boolean running = true;
  /**
   * Set by the update thread and quit in fetchLocation's finally, which ends that thread's
   * Looper.loop.
   */
  private Looper looper;

  private GeolocationFinder() {
  }

  private static GeoPosition fromLocation(Location location) {
    // Location time is in milliseconds and GeoPosition takes whole seconds, e.g. 1712 ms becomes
    // 1.
    return new GeoPosition(location.getLatitude(), location.getLongitude(), location.getAccuracy(),
        location.getTime() / 1000);
  }

  private static boolean isValidLatitude(double lat) {
    return lat >= -90 && lat <= 90;
  }

  private static boolean isValidLongitude(double lon) {
    return lon >= -180 && lon <= 180;
  }

  /**
   * Makes the latitude go up or down, depending on the sign.
   *
   * @param position the reference position
   * @param meters the distance to shift, in meters
   * @return a new position
   */
  private static GeoPosition shiftLatitude(GeoPosition position, double meters) {

    double a = 111132.954;
    double b = 559.822;
    double c = 1.175;

    double m1 = b * Math.cos(Math.toRadians(position.getLatitude()) * 2.0);
    double m2 = c * Math.cos(Math.toRadians(position.getLatitude()) * 4.0);
    double inM = a - m1 + m2;
    // Only the magnitude is used as meters per degree, so a negative sum cannot flip the shift
    // direction.
    if (inM < 0.0) {
      inM = -inM;
    }

    // Accuracy and time are zeroed because only the latitude is compared. The result is not
    // clamped to ±90.
    return new GeoPosition(position.getLatitude() + meters / inM, position.getLongitude(), 0, 0);
  }

  /**
   * Makes the longitude go up or down, depending on the sign.
   *
   * @param position the reference position
   * @param meters the distance to shift, in meters
   * @return a new position
   */
  private static GeoPosition shiftLongitude(GeoPosition position, double meters) {

    // Meters per degree of longitude at the equator, scaled below by the cosine of the adjusted
    // latitude. For example, at 60° that is about 55800 m per degree.
    double inM = 111319.49079327357;

    double lat = Math.toRadians(position.getLatitude());
    double m1 = Math.atan(Math.tan(lat) * 0.99664719);

    double m2 = Math.cos(m1) * inM;
    if (m2 < 0.0) {
      m2 = -m2;
    }
    return new GeoPosition(position.getLatitude(), position.getLongitude() + meters / m2, 0, 0);
  }

  /**
   * Null is checked first so the getters below cannot fail. The first failing check decides the
   * code.
   */
  private static void validatePosition(GeoPosition geolocation) throws GeolocationSDKException {
    if (geolocation == null) {
      throw new GeolocationSDKException(-4705);
    }

    if (!isValidLatitude(geolocation.getLatitude())) {
      throw new GeolocationSDKException(-4706);
    }

    if (!isValidLongitude(geolocation.getLongitude())) {
      throw new GeolocationSDKException(-4707);
    }
  }

  /**
   * A box with min equal to max is rejected, so every box has positive extent. Since min longitude
   * must be below max, a box cannot span the ±180 meridian.
   */
  private static void validateBox(GeoBox geobox) throws GeolocationSDKException {
    if (geobox == null) {
      throw new GeolocationSDKException(-4710);
    }

    if (!isValidLatitude(geobox.getMinLatitude())) {
      throw new GeolocationSDKException(-4711);
    }

    if (!isValidLongitude(geobox.getMinLongitude())) {
      throw new GeolocationSDKException(-4714);
    }

    if (!isValidLatitude(geobox.getMaxLatitude())) {
      throw new GeolocationSDKException(-4712);
    }

    if (!isValidLongitude(geobox.getMaxLongitude())) {
      throw new GeolocationSDKException(-4715);
    }

    if (geobox.getMinLatitude() >= geobox.getMaxLatitude()) {
      throw new GeolocationSDKException(-4713);
    }

    if (geobox.getMinLongitude() >= geobox.getMaxLongitude()) {
      throw new GeolocationSDKException(-4716);
    }
  }

  /**
   * A null or empty list is an error, not a plain "not inside".
   */
  private static void validateBoxes(List<GeoBox> geoboxes) throws GeolocationSDKException {
    if (geoboxes == null) {
      throw new GeolocationSDKException(-4708);
    }

    if (geoboxes.isEmpty()) {
      throw new GeolocationSDKException(-4709);
    }

    for (GeoBox geobox : geoboxes) {
      validateBox(geobox);
    }
  }

  /**
   * Returns whether the position, including its accuracy, is contained in a single geobox.
   *
   * @param position the position to test
   * @param box the box to test against
   * @return true if the position is contained in the box, false otherwise
   */
  private static boolean isWithinBox(GeoPosition position, GeoBox box) {
    // The position is widened by its accuracy in all four directions, and the whole square must
    // lie inside the box, edges included. With accuracy 0 this is a plain point test.
    return shiftLatitude(position, -position.getAccuracy()).getLatitude() >= box.getMinLatitude()
        && shiftLatitude(position, position.getAccuracy()).getLatitude() <= box.getMaxLatitude()
        && shiftLongitude(position, -position.getAccuracy()).getLongitude() >= box.getMinLongitude()
        && shiftLongitude(position, position.getAccuracy()).getLongitude() <= box.getMaxLongitude();
  }

  /**
   * Waits for the current location of the device.
   *
   * @param timeoutInSeconds
   *          the max-number of seconds to wait for a current geolocation-position
   * @param context
   *          the context of the caller
   * @param requestedAccuracyInMeter
   *          the requirement on the requested accuracy in meters. The smaller the number,
   *          the higher the requirement on precision.
   * @return the position of the device
   * @throws GeolocationSDKException
   *           if any errors occurred
   */
  public static GeoPosition fetchLocation(int timeoutInSeconds, final Context context,
      double requestedAccuracyInMeter) throws GeolocationSDKException {
    if (timeoutInSeconds <= 0) {
      throw new GeolocationSDKException(-4701);
    }

    if (context == null) {
      throw new GeolocationSDKException(-4718);
    }

    // Zero is allowed. Then only a fix reporting accuracy 0 ends the wait early, and otherwise the
    // last recent fix at timeout is returned.
    if (requestedAccuracyInMeter < 0) {
      throw new GeolocationSDKException(-4702);
    }

    final GeolocationFinder finder = new GeolocationFinder();
    LocationCollector collector = null;
    Location location = null;
    Timer timeout = null;
    boolean found = false;
    try {
      // at least one of the two permissions has to be granted

      PackageManager packageManager = context.getPackageManager();
      // Any failure here, such as a missing package, is wrapped as -0x125c (-4700) by the catch
      // below.
      ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
          0);
      int myVersion = applicationInfo.targetSdkVersion;

      // The runtime check applies only when the app targets, and the device runs, API 23 or later.
      if (myVersion >= Build.VERSION_CODES.M
          && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

        boolean firstPermissionGranted = context.checkSelfPermission(StringTable.get(5862)) == PackageManager.PERMISSION_GRANTED;
        boolean secondPermissionGranted = context.checkSelfPermission(StringTable.get(5863)) == PackageManager.PERMISSION_GRANTED;

        if ((firstPermissionGranted == false) && (secondPermissionGranted == false)) {
          throw new GeolocationSDKException(-4717);
        }
      }

      LocationManager locationManager = (LocationManager) context
          .getSystemService(StringTable.get(5864));
      boolean firstProviderEnabled = locationManager.isProviderEnabled(StringTable.get(5865));
      boolean secondProviderEnabled = locationManager.isProviderEnabled(StringTable.get(5866));
      // -0x125f is -4703: neither provider is enabled.
      if (!firstProviderEnabled && !secondProviderEnabled) throw new GeolocationSDKException(-0x125f);

      // The collector exists before the timer is scheduled, so finally unregisters it even if
      // scheduling fails.
      collector = finder.new LocationCollector(finder);
      timeout = new Timer();
      TimerTask task = new TimerTask() {
        @Override
        public void run() {
          synchronized (finder.lock) {
            finder.running = false;
            finder.lock.notifyAll();
          }
        }
      };
      // This is int arithmetic. Timeouts above 2147483 s overflow to a negative delay, which Timer
      // rejects, and the catch reports -0x125c.
      timeout.schedule(task, timeoutInSeconds * 1000);

      // Updates start after the timer is armed, so provider start-up counts against the timeout.
      finder.startLocationUpdates(context, collector);
      synchronized (finder.lock) {
        // Woken by every new fix and by the timeout. A wake-up with no new fix just re-checks the
        // same location.
        while (finder.running) {
          finder.lock.wait();
          Location current = collector.getLocation();
          if (current != null) {
            // ignore locations that are older than the timeout, but at least 60 seconds
            if (current.getTime() < (System.currentTimeMillis() - Math.max(timeoutInSeconds, 60) * 1000)) {
              continue;
            }
            // Each recent fix replaces the previous one, even a more accurate one.
            location = current;
            if (current.getAccuracy() <= requestedAccuracyInMeter) {
              // Leaves with running still true. The timer is cancelled in finally.
              break;
            }
          }
        }
      }
      if (location != null) {
        GeoPosition geoPosition = fromLocation(location);
        found = true;
        return geoPosition;
      } else {
        // -0x1260 is -4704: no fix passed the age filter before the timeout.
        throw new GeolocationSDKException(-0x1260);
      }
    } catch (GeolocationSDKException e) {
      // Rethrown unchanged so specific codes are not turned into -0x125c.
      throw e;
    } catch (Exception e) {
      // Also covers InterruptedException from wait, whose interrupt is kept for the caller.
      if (e instanceof InterruptedException) {
        Thread.currentThread().interrupt();
      }
      throw new GeolocationSDKException(-0x125c, e);
    } finally {
      if (finder.looper != null) {
        // Ends Looper.loop so the update thread can finish.
        finder.looper.quit();
      }
      if (timeout != null) {
        timeout.cancel();
        // cancel stops the timer thread, and purge drops the cancelled task.
        timeout.purge();
      }
      if (collector != null) {
        LocationManager locationManager = (LocationManager) context
            .getSystemService(StringTable.get(found ? 5867 : 5868));
        // Stops callbacks from every provider the collector was registered with.
        locationManager.removeUpdates(collector);
      }
    }
  }

  /**
   * The method checks if the given Geoposition is contained in any of the provided Geoboxes.
   *
   * @param geolocation
   *          the geoposition to test
   * @param geoboxes
   *          the geoboxes to use for testing
   * @return true, if the geoposition belongs to any of the geoboxes, false otherwise
   * @throws GeolocationSDKException
   *           if any errors occurred
   */
  public static boolean isInAnyBox(GeoPosition geolocation, List<GeoBox> geoboxes)
      throws GeolocationSDKException {
    boolean result;
    try {
      // Everything is validated before matching, so an invalid box anywhere in the list throws
      // even if an earlier box would match.
      validatePosition(geolocation);
      validateBoxes(geoboxes);

      // The first matching box returns true, so box order only affects how many are tested.
      for (GeoBox geobox : geoboxes) {
        if (isWithinBox(geolocation, geobox)) {
          return true;
        }
      }

      result = false;

    } catch (GeolocationSDKException e) {
      throw e;
    } catch (Exception e) {
      throw new GeolocationSDKException(-0x125c, e);
    }

    return result;
  }

  /**
   * The method checks if the locationproviders are enabled, return true, if at least one of the
   * providers is enabled, false otherwise
   *
   * @param context
   *          the caller's context
   * @throws GeolocationSDKException
   *           if any errors occurred
   */
  public static boolean isLocationEnabled(Context context) throws GeolocationSDKException {
    boolean result;
    try {
      if (context == null) {
        throw new GeolocationSDKException(-4718);
      }

      LocationManager locationManager = (LocationManager) context
          .getSystemService(StringTable.get(5869));
      boolean firstProviderEnabled = locationManager.isProviderEnabled(StringTable.get(5870));
      boolean secondProviderEnabled = locationManager.isProviderEnabled(StringTable.get(5871));

      // True when at least one of the two providers is enabled.
      result = firstProviderEnabled || secondProviderEnabled;
    } catch (GeolocationSDKException e) {
      throw e;
    } catch (Exception e) {
      throw new GeolocationSDKException(-0x125c, e);
    }

    return result;
  }

  /**
   * Holds only the newest fix and shares the owner's lock with the waiting caller.
   */
  private class LocationCollector implements LocationListener {

    private GeolocationFinder owner;
    private Location location;

    protected LocationCollector(GeolocationFinder owner) {
      this.owner = owner;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.location.LocationListener#onLocationChanged(android.location.Location)
     */
    @Override
    public void onLocationChanged(Location loc) {
      // Runs on the update thread. The lock publishes the fix to the caller, and notifyAll wakes
      // it.
      synchronized (owner.lock) {
        location = loc;
        owner.lock.notifyAll();
      }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    /*
     * (non-Javadoc)
     *
     * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
     */
    @Override
    public void onProviderEnabled(String provider) {

    }

    /*
     * (non-Javadoc)
     *
     * @see android.location.LocationListener#onStatusChanged(java.lang.String, int, android.os.Bundle)
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Read by fetchLocation while holding owner.lock.
     */
    public Location getLocation() {
      return location;
    }
  }

  /**
   * A dedicated thread with its own Looper receives the updates, because the caller is blocked in
   * wait and cannot process callbacks.
   */
  private void startLocationUpdates(final Context context, final LocationCollector collector) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        Looper.prepare();
        looper = Looper.myLooper();
        LocationManager locationManager = (LocationManager) context
            .getSystemService(StringTable.get(319));

        // Each provider is requested separately and failures are ignored, so one failing provider
        // does not stop the other. A time and distance of 0 ask for every update.
        try {
          locationManager.requestLocationUpdates(StringTable.get(320), 0, 0, collector);

        } catch (Exception e) {
        }

        try {
          locationManager.requestLocationUpdates(StringTable.get(321), 0, 0, collector);

        } catch (Exception e) {
        }

        // Blocks until fetchLocation quits the looper.
        Looper.loop();
      }
    }).start();
  }

}
