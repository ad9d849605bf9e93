/*
 * Checks how LocationUtils reports to the Unity scene. A location fix is geocoded into one
 * GetAdminAreaSuccess message, and failures give GetAdminAreaFail or GetLocationFail.
 * GetCountryCode falls back from SIM to locale to network to US. Messages are read back from the
 * log lines that UnitySendMessage writes under the tag Unity.
 */
package com.talvavia.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.talvavia.customactivity.CustomUnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoderShadow.class)
public class LocationUtilsTest {

    private Activity activity;
    /**
     * Shadow of the launched activity's LocationManager, used to feed fixes and to switch
     * providers or location on and off.
     */
    private ShadowLocationManager locationManager;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(CustomUnityPlayerActivity.class);
        locationManager = shadowOf(activity.getSystemService(LocationManager.class));
        DeviceGeocoderShadow.findsShenzhen();
    }

    /**
     * Each entry has the form GameObject.method: message, in the order the messages were sent.
     */
    private static List<String> unityMessages() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Idling the main looper runs the callbacks posted to the main thread before the test
     * continues.
     */
    private void reportFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(114.06);
        fix.setTime(System.currentTimeMillis());
        locationManager.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fixIsGeocodedForUnityOnceThenListenerRemoved() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        LocationUtils location = new LocationUtils();
        location.getLocationLL();
        // Two requests and two fixes still produce a single message, so the listener is removed
        // after its first fix.
        location.getLocationLL();
        reportFix();
        reportFix();

        // The six address fields are joined with | in this order: country, admin area, locality,
        // thoroughfare, sublocality, postal code.
        assertEquals(Collections.singletonList("AndroidCallback.GetAdminAreaSuccess: 中国|广东省|深圳市|深南大道|福田区|518000"),
                unityMessages());
    }

    @Test
    public void failuresReportGetAdminAreaFail() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With location off, the first request fails; with an empty geocoder result, the later fix
        // fails too. That gives two GetAdminAreaFail messages with empty text.
        locationManager.setLocationEnabled(false);
        new LocationUtils().getLocationLL();
        locationManager.setLocationEnabled(true);
        DeviceGeocoderShadow.addresses = Collections.emptyList();
        new LocationUtils().getLocationLL();
        reportFix();

        assertEquals(Collections.nCopies(2, "AndroidCallback.GetAdminAreaFail: "), unityMessages());
    }

    @Test
    public void providerTurnedOffReportsGetLocationFail() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        new LocationUtils().getLocationLL();

        // Turning off both providers after the request makes LocationUtils send GetLocationFail
        // with the asserted text.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("AndroidCallback.GetLocationFail: 定位关闭"), unityMessages());
    }

    @Test
    public void countryCodeFromSimThenLocaleThenNetworkElseUS() {
        TelephonyManager phone = activity.getSystemService(TelephonyManager.class);
        shadowOf(phone).setSimCountryIso("cn");
        assertEquals("CN", new LocationUtils().GetCountryCode());

        shadowOf(phone).setSimCountryIso("");
        // With no SIM country, the locale's region is used. The qualifier fr has no region, so the
        // network country de is used next.
        RuntimeEnvironment.setQualifiers("fr-rFR");
        assertEquals("FR", new LocationUtils().GetCountryCode());

        RuntimeEnvironment.setQualifiers("fr");
        shadowOf(phone).setNetworkCountryIso("de");
        assertEquals("DE", new LocationUtils().GetCountryCode());

        shadowOf(phone).setNetworkCountryIso("");
        // Country codes come back upper-cased, and the result is US when SIM, locale and network
        // all give none.
        assertEquals("US", new LocationUtils().GetCountryCode());
    }
}
