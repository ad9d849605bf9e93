/*
 * Base class for plugins that react to the Unity activity's lifecycle. Constructing an instance
 * adds it to the static listener list of CustomUnityPlayerActivity, which calls these instance
 * hooks after its own callbacks. Every hook here is empty, so a subclass overrides only the ones
 * it needs. The static onActivityCreate is not called through that list: CustomUnityPlayerActivity
 * finds it by reflection from manifest meta-data and passes the activity as the context.
 */
package com.talvavia.customactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

public class ActivityLifeCycle {

    public void Init(Activity activity)
    {

    }

    public ActivityLifeCycle()
    {
        CustomUnityPlayerActivity.registerLifeCycleListener(this);
    }

    public Activity getActivity()
    {
        // May be null when no activity has been created and Unity's current activity could not be
        // read, so callers must check the result before using it.
        Activity activity = CustomUnityPlayerActivity.getActivity();
        if (activity == null) {
            Log.e(CustomUnityPlayerActivity.TAG, "getActivity: Error to get unity activity");
        }
        return activity;
    }

    public ApplicationInfo getApplicationInfo()
    {
        return CustomUnityPlayerActivity.getAppInfo();
    }

    public static void onAppAttachBaseContext(Context context) {
    }
    public static void onAppCreate(Context context) {
    }


    /**
     * 在onActivityCreate中覆写等同于在Activity中override onCreate
     * 在这里获取的Context等同于Activity.this
     * 可以直接调用activity的各种方法，包括各种回调，如startActivityForResult
     */
    public static void onActivityCreate(Context context, Bundle savedInstanceState) {
    }
    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
