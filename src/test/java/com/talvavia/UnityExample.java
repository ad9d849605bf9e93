package com.talvavia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.talvavia.appsigning.AppSigning;
import com.talvavia.customactivity.CustomUnityPlayerActivity;
import com.talvavia.location.DeviceGeocoderShadow;
import com.talvavia.location.LocationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;


/**
 * Runs the plug-in as a Unity game would: Android (here Robolectric) starts the activity, then
 * Unity's C# side creates the plug-in classes and calls their public methods. What the device
 * would give (a signing certificate, a location fix, a geocoded address, the SIM) is fed in
 * through Robolectric's shadows. Started by README's example command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoderShadow.class)
public class UnityExample {

    @Test
    public void run() {
        CustomUnityPlayerActivity activity = Robolectric.setupActivity(CustomUnityPlayerActivity.class);
        String pkg = activity.getPackageName();
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(pkg).signatures =
                new Signature[] {new Signature("3082010a0282010100c4d2a1")};
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimCountryIso("cn");

        CustomUnityPlayerActivity.ReqPermission(Manifest.permission.ACCESS_FINE_LOCATION + "|" + Manifest.permission.CAMERA);
        System.out.println("ReqPermission asked for: "
                + String.join(", ", shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});

        AppSigning signing = new AppSigning();
        System.out.println("getSha1: " + signing.getSha1());
        System.out.println("getMD5: " + signing.getMD5());
        System.out.println("getSHA256: " + signing.getSHA256());

        LocationUtils location = new LocationUtils();
        System.out.println("GetCountryCode: " + location.GetCountryCode());

        DeviceGeocoderShadow.findsShenzhen();
        location.getLocationLL();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(114.06);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("UnitySendMessage received " + item.msg);
        }
    }
}
