/*
 * Holds process-wide static state (the current activity, the display density and the asset
 * manager) and, on creation, installs a fixed sequence of modules. onCreate stores the asset
 * manager before StaticProperties loads, because that loader opens its file through
 * getAssetManager. The device-identifier helpers go through getCurrentActivity, so
 * setCurrentActivity must have run first, or they throw NullPointerException. An exception during
 * installation stops the remaining steps and is shown in an error dialog.
 */
package com.cyvevex.digipass.mobile.android.core;

import protection.BaseApplication;
import protection.ProtectionBootstrap;
import strings.StringTable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.AssetManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import auth.ApplicationContextModule;
import app.auth2.AssetDataSource;
import auth.AsyncRequest;
import app.auth2.BiometricAuthenticator;
import app.auth2.DeviceIdentity;
import auth.FinalContextModule;
import app.auth2.HttpTransport;
import app.auth2.KeyConfig;
import app.auth2.LocalFileStorage;
import app.auth2.SecureStorage;
import auth.StaticModule;
import app.auth2.ViewCommandHandler;
import app.errors.ErrorReporter;

import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.utils.AbstractStaticProperties;

public class DPMobileApplication extends BaseApplication
{

    private static Activity currentActivity;

    /**
     * Stays -1 until updateDensity runs; afterwards holds the densityDpi of the last display
     * passed in.
     */
    private static int densityDpi = -1;
    private static AssetManager assetManager;

    static
    {
        // Runs once at class load, before onCreate or any static accessor here.
        ProtectionBootstrap.initialize();
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(getCurrentActivity().getContentResolver(),
                StringTable.get(510));
    }

    @SuppressLint({ "MissingPermission", "HardwareIds" })
    public static String getTelephonyDeviceId() {
        return ((TelephonyManager) getCurrentActivity().getSystemService(
                StringTable.get(511))).getDeviceId();
    }


    public static AssetManager getAssetManager() {
        return assetManager;
    }

    public static Activity getCurrentActivity() {
        return DPMobileApplication.currentActivity;
    }

    public static int getDensityDpi() {
        return DPMobileApplication.densityDpi;
    }

    public static void setCurrentActivity(final Activity currentActivity) {
        DPMobileApplication.currentActivity = currentActivity;
    }

    /**
     * Overwrites the cached value on each call, so callers should pass the display whose density
     * later code expects.
     */
    public static void updateDensity(final Display display) {
        final DisplayMetrics displaymetrics = new DisplayMetrics();
        display.getMetrics(displaymetrics);
        DPMobileApplication.densityDpi = displaymetrics.densityDpi;
    }

    @Override
    public void onCreate() {
        // The protection layer may ask to skip the application's own initialization
        if (ProtectionBootstrap.shouldSkipInitialization(this)) {
            // The base class is still created, but no module is installed and assetManager stays
            // null.
            super.onCreate();
            return;
        }
        super.onCreate();
        try {
            // Must precede StaticProperties loading, which reads its file through this asset
            // manager.
            assetManager = getAssets();
            StaticProperties.initialize();
            // Loads properties before the modules below install, keeping this fixed order.
            AbstractStaticProperties.getInstance().load();
            DeviceIdentity.install();
            ContextDataManager.initialize();
            SecureStorage.install(this);
            LocalFileStorage.install(this);
            HttpTransport.install();
            ViewCommandHandler.install();
            KeyConfig.install();
            ApplicationContextModule.install(this);
            StaticModule.install();
            AssetDataSource.install();
            BiometricAuthenticator.install(this);
            AsyncRequest.install();
            FinalContextModule.install(this);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            ErrorReporter.showErrorDialog(ex.fillInStackTrace());
        }
    }
}
