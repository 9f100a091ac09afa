/*
 * Application subclass that, at process start, stores itself in a static field, opens one private
 * SharedPreferences file behind static getters and setters, starts OneSignal notifications with a
 * handler that logs opened ones, and replaces the VM StrictMode policy with one that has no checks
 * enabled. The static accessors rely on onCreate having run, as prefs and prefsEditor are null
 * before it.
 */
package com.garnobex.helper;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.io.File;

import org.json.JSONObject;

public class MyApplication extends Application {

    private static MyApplication instance;
    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefs = getSharedPreferences("PPLT", Context.MODE_PRIVATE);
        // One shared editor serves every setter; each calls commit, so the write is done before
        // the setter returns.
        prefsEditor = prefs.edit();

        // Failures in notification or policy setup are printed so they don't stop the app from
        // starting.
        try {
            OneSignal.startInit(this)
                    .setNotificationOpenedHandler(new NotificationHandler())
                    .unsubscribeWhenNotificationsAreDisabled(true)
                    .init();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setDate(int obj) {
        prefsEditor.putInt("DATE", obj).commit();
    }

    public static int getDate() {
        // Unset values read as 0 for DATE and an empty string for DATA and PRO.
        return prefs.getInt("DATE", 0);
    }

    public static void setData(String obj) {
        prefsEditor.putString("DATA", obj).commit();
    }

    public static String getData() {
        return prefs.getString("DATA", "");
    }

    public static void setPro(String obj) {
        prefsEditor.putString("PRO", obj).commit();
    }

    public static String getPro() {
        return prefs.getString("PRO", "");
    }

    private class NotificationHandler implements OneSignal.NotificationOpenedHandler {
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            OSNotificationAction.ActionType actionType = result.action.type;
            JSONObject data = result.notification.payload.additionalData;

            if (data != null) {
                // A null default lets a missing customkey be told apart from an empty one, which
                // is still logged.
                String customKey = data.optString("customkey", null);
                if (customKey != null)
                    Log.i("OneSignalExample", "customkey set with value: " + customKey);
            }

            if (actionType == OSNotificationAction.ActionType.ActionTaken)
                Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID);
        }
    }

    public File getPreferredCacheDir() {
        File cacheDir = null;

        File[] externalCacheDirs = ContextCompat.getExternalCacheDirs(this);
        // The first external cache directory can be null when that storage is unavailable, so it
        // is checked before use and internal cache is the fallback.
        if (externalCacheDirs != null && externalCacheDirs.length > 0 && externalCacheDirs[0] != null) {
            cacheDir = externalCacheDirs[0];
        }

        if (cacheDir == null) {
            cacheDir = getCacheDir();
        }

        return cacheDir;
    }
}
