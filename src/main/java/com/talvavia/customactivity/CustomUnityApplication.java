package com.talvavia.customactivity;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Application named in the manifest. Runs the static onAppAttachBaseContext(Context) and
 * onAppCreate(Context) hooks of each class named under an application meta-data key that starts
 * with the hook's name, as CustomUnityPlayerActivity does for onActivityCreate.
 */
public class CustomUnityApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        callHooks("onAppAttachBaseContext");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        callHooks("onAppCreate");
    }

    private void callHooks(String hook) {
        Bundle metaData;
        try {
            metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        if (metaData == null) {
            return;
        }
        for (String key : metaData.keySet()) {
            // A failing hook is only logged.
            if (key.startsWith(hook)) {
                try {
                    Class<?> aClass = Class.forName(metaData.getString(key));
                    aClass.getDeclaredMethod(hook, Context.class).invoke(null, this);
                } catch (Exception e) {
                    Log.d(CustomUnityPlayerActivity.TAG, hook + " Exception: " + e);
                }
            }
        }
    }
}
