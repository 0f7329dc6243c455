/*
 * Process-wide setup. Loading the class loads the native GCloudVoice library. onCreate stores the
 * application context in GLOBAL, applies the language setting, starts PermanentService as a
 * foreground service and registers lifecycle callbacks. The callbacks count started activities to
 * log foreground and background switches, and they give each resumed activity to
 * MyActivityManager. attachBaseContext wraps the base context through LanguageUtils, the same way
 * the activities do.
 */
package com.beltetra.multicall;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.beltetra.multicall.global.GLOBAL;
import com.beltetra.multicall.global.LanguageUtils;
import com.beltetra.multicall.global.MyActivityManager;
import com.beltetra.multicall.global.Utils;
import com.beltetra.multicall.service.PermanentService;

public class MulticallApplication extends Application {

    private Configuration deltaConfig;

    /**
     * Counts activities that have been started but not yet stopped. For example, A starts (1), B
     * starts (2), A stops (1) and B stops (0), and only that last stop logs the move to the
     * background.
     */
    private int activityNumber = 0;

    static {
        // Runs once when the class loads, before onCreate. A failed load is only logged, so the
        // app still starts.
        try{
            System.loadLibrary("GCloudVoice");
        } catch(UnsatisfiedLinkError ule) {
            Utils.logI("Load GCloudVoice library failed!!!\n Error: "+ule.getLocalizedMessage());
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        GLOBAL.setAppContext(getApplicationContext());
        deltaConfig = getApplicationContext().getResources().getConfiguration();
        LanguageUtils.applyChange(getApplicationContext());
        // ContextCompat uses startForegroundService from API 26 and plain startService below that.
        // On API 26+ the service must call startForeground soon after it starts.
        ContextCompat.startForegroundService(this, new Intent(this, PermanentService.class));
        Log.e("sinboss", "App is created!!!");

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                if(activityNumber == 0){
                    Log.e("sinboss", "app回到前台");
                }
                activityNumber += 1;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Each resumed activity replaces the previous one, and nothing clears it on pause,
                // so MyActivityManager keeps the most recently resumed activity.
                MyActivityManager.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.e("sinboss", "activity paused");
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityNumber -= 1;
                if(activityNumber == 0){
                    Log.e("sinboss", "app回到后台");
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LanguageUtils.wrapContext(base));
    }
}
