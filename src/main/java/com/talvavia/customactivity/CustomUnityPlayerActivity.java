/*
 * Extends Unity's player activity to pass lifecycle events on to registered ActivityLifeCycle
 * listeners and to run static onActivityCreate hooks named in manifest meta-data. The listener
 * list, the cached ApplicationInfo and the current activity are static, so plugin code that holds
 * no activity reference can still reach them. attachBaseContext fills the ApplicationInfo cache
 * before onCreate reads its meta-data. Each forwarding callback calls the superclass first and
 * then every listener in registration order, except onRequestPermissionsResult, which only
 * forwards. ReqPermission asks the current activity for the permissions that are not yet granted.
 */
package com.talvavia.customactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CustomUnityPlayerActivity extends UnityPlayerActivity {

    static final String TAG = "cddz";
    /**
     * Static and never emptied in this class, so a listener stays registered across activity
     * instances; entries are added only through registerLifeCycleListener.
     */
    static List<ActivityLifeCycle> lifeCycleListener = new ArrayList<ActivityLifeCycle>();

    /**
     * Filled once per process by updateAppInfo, and stays null if the package lookup fails.
     */
    static ApplicationInfo appInfo = null;

    public CustomUnityPlayerActivity() {
        _unityActivity = this;
    }

    private void updateAppInfo() {
        try {
            if (appInfo == null) {
                PackageManager pm = getPackageManager();
                appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void registerLifeCycleListener(ActivityLifeCycle lifeCycle)
    {
        Log.d(TAG, "register ActivityLifeCycle " + lifeCycle.getClass());
        lifeCycleListener.add(lifeCycle);
    }

    public static ApplicationInfo getAppInfo() {
        return appInfo;
    }

    static Activity _unityActivity = null;
    /**
     * Prefers the instance set by the constructor or by onCreate. Only when none exists does it
     * read UnityPlayer's static currentActivity field by reflection; the argument to field.get is
     * ignored because the field is static. If that fails, it logs and returns null.
     */
    public static Activity getActivity() {
        if (_unityActivity == null) {
            try {
                Class<?> classtype = Class.forName("com.unity3d.player.UnityPlayer");
                Field field = classtype.getDeclaredField("currentActivity");
                _unityActivity = (Activity) field.get(classtype);
            }
            catch (Exception e) {
                Log.e(TAG, "getActivity: failed");
            }
        }
        return _unityActivity;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Loads the ApplicationInfo with GET_META_DATA as early as possible, so the cache and its
        // metaData are ready before onCreate reads them and before any plugin calls getAppInfo.
        updateAppInfo();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }
        super.onCreate(savedInstanceState);
        updateAppInfo();

        Log.d(TAG, "onCreate: ----------------");
        if (appInfo.metaData != null)
        {
            // Each meta-data key that begins with onActivityCreate holds a class name, and that
            // class's static onActivityCreate(Context, Bundle) is invoked with this activity and
            // the saved state. With keys such as onActivityCreate1 and onActivityCreate2, both
            // hooks run in the order the key set yields them. A class that fails is logged, and
            // the rest still run.
            Set<String> keys = appInfo.metaData.keySet();
            for (String key : keys) {
                Log.d(TAG, "onCreate: -----" + key);
                if (key.startsWith("onActivityCreate"))
                {
                    try
                    {
                        Class<?> aClass = Class.forName(appInfo.metaData.getString(key));
                        Log.d(TAG, "onCreate: " + key);
                        Method onActivityCreate = aClass.getDeclaredMethod("onActivityCreate", Context.class, Bundle.class );
                        onActivityCreate.invoke(null, this, savedInstanceState);
                    }
                    catch (Exception e)
                    {
                        Log.d(TAG, "onCreate Exception: " + e);
                    }
                }
            }
        }

        // Sets this instance again as the one getActivity returns, once creation and the hooks
        // have finished.
        _unityActivity = this;
    }


    /**
     * Takes one permission name or several joined by '|'. For example, with "A|B" where only B is
     * ungranted, only B is requested, and nothing is requested when all are granted. Results come
     * back through onRequestPermissionsResult with request code 1 and are forwarded to every
     * listener.
     */
    public static void ReqPermission(String pm)
    {
        Activity activity = getActivity();

        int requestCode = 1;//REQUEST_CODE一个值，监听回调

        String[] permission = pm.contains("|") ? pm.split("\\|") : new String[]{pm};
        ArrayList<String> perlist = new ArrayList<String>();

        for (String item : permission) {
            if (ContextCompat.checkSelfPermission(activity, item) != PackageManager.PERMISSION_GRANTED) {
                perlist.add(item);
            }
        }

        if(perlist.size() > 0){
            //有权限没有通过，需要申请
            ActivityCompat.requestPermissions(activity, perlist.toArray(new String[perlist.size()]), requestCode);
        }

    }


    @Override
    public void onStart() {
        super.onStart();
        // Listeners run after the superclass callback, in the order they registered; the
        // forwarding methods below follow the same pattern.
        for ( ActivityLifeCycle item : lifeCycleListener) {
            item.onStart();
        }
    }
    @Override
    public void onRestart()  {
        super.onRestart();
        for ( ActivityLifeCycle item : lifeCycleListener) {
            item.onRestart();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        for ( ActivityLifeCycle item : lifeCycleListener) {
            item.onResume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        for ( ActivityLifeCycle item : lifeCycleListener) {
            item.onPause();
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        for ( ActivityLifeCycle item : lifeCycleListener) {
            item.onStop();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        for ( ActivityLifeCycle item : lifeCycleListener) {
            item.onDestroy();
        }
    }
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for ( ActivityLifeCycle item : lifeCycleListener) {
            item.onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for ( ActivityLifeCycle item : lifeCycleListener) {
            item.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for ( ActivityLifeCycle item : lifeCycleListener) {
            item.onConfigurationChanged(newConfig);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ActivityLifeCycle item : lifeCycleListener) {
            item.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
