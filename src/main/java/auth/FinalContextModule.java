package auth;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import app.errors.ErrorReporter;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.GeolocationTracker;
import com.cyvevex.dp4mobile.common.managers.NotificationManager2;
import com.cyvevex.dp4mobile.common.managers.SecureResourceManager;

//****************************************************************************
// The last step of the start: notifications ask the location tracker for the
// location, and the configuration (the app's context) is loaded from the
// resources when the app's screen first starts, so that a failure is shown on it.
//****************************************************************************
public class FinalContextModule extends NotificationManager2 implements Application.ActivityLifecycleCallbacks
{
private final Application application;

private FinalContextModule(Application application)
{
    this.application = application;
}

@Override
protected void requestLocation()
{
    GeolocationTracker.getInstance().requestLocation();
}

// Loads once the app's own screen is current (other screens, such as the scanner's, don't set it).
@Override
public void onActivityStarted(Activity activity)
{
    if (DPMobileApplication.getCurrentActivity() == null)
    {
        return;
    }
    this.application.unregisterActivityLifecycleCallbacks(this);
    try
    {
        SecureResourceManager.getInstance().loadIndexes();
    }
    catch (ControllerException exception)
    {
        ErrorReporter.showErrorDialog(exception);
    }
}

@Override
public void onActivityCreated(Activity activity, Bundle savedInstanceState)
{
}

@Override
public void onActivityResumed(Activity activity)
{
}

@Override
public void onActivityPaused(Activity activity)
{
}

@Override
public void onActivityStopped(Activity activity)
{
}

@Override
public void onActivitySaveInstanceState(Activity activity, Bundle outState)
{
}

@Override
public void onActivityDestroyed(Activity activity)
{
}

public static void install(Context context)
{
    FinalContextModule module = new FinalContextModule((Application) context.getApplicationContext());
    NotificationManager2.instance = module;
    module.application.registerActivityLifecycleCallbacks(module);
}
}
