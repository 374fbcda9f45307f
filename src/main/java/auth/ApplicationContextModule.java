package auth;

import android.content.Context;

import com.cyvevex.digipass.sdk.utils.geolocation.GeolocationFinder;
import com.cyvevex.digipass.sdk.utils.geolocation.GeolocationSDKException;
import com.cyvevex.dp4mobile.common.managers.GeolocationTracker;

import geo.GeoBox;
import geo.GeolocationStep;

import java.util.ArrayList;
import java.util.List;

//****************************************************************************
// Finds the device's location through the application context.
//****************************************************************************
public class ApplicationContextModule extends GeolocationTracker
{
private final Context context;

private ApplicationContextModule(Context context)
{
    this.context = context.getApplicationContext();
}

@Override
protected boolean isEnabled()
{
    try
    {
        return GeolocationFinder.isLocationEnabled(this.context);
    }
    catch (GeolocationSDKException exception)
    {
        return false;
    }
}

// A fix within the accuracy (metres), waited for at most the expiration delay (seconds), that lies
// in one of the steps' boxes.
@Override
protected boolean fetchLocation(int locationAccuracy, int expirationDelay, List<GeolocationStep> steps) throws GeolocationSDKException
{
    return GeolocationFinder.isInAnyBox(GeolocationFinder.fetchLocation(expirationDelay, this.context, locationAccuracy), new ArrayList<GeoBox>(steps));
}

public static void install(Context context)
{
    GeolocationTracker.instance = new ApplicationContextModule(context);
}
}
