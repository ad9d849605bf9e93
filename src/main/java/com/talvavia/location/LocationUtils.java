/*
 * Finds the device's position once and turns it into a place name for Unity, reporting
 * GetAdminAreaSuccess with a '|'-joined address or GetAdminAreaFail through CallMethod.CallUnity.
 * getLocationLL uses the fused Google Play location client when Play services are available and
 * the platform LocationManager otherwise. Both paths pass each fix to getAddress and then remove
 * their updates. As an ActivityLifeCycle listener, it pauses and resumes the fused updates with
 * the activity and removes both kinds of updates on destroy. GetCountryCode separately derives a
 * two-letter country code from SIM, locale, network or CDMA operator data.
 */
package com.talvavia.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.talvavia.customactivity.ActivityLifeCycle;
import com.talvavia.customactivity.CustomUnityPlayerActivity;
import com.talvavia.photo.CallMethod;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

public class LocationUtils extends ActivityLifeCycle {
    private static final String TAG = "LocationUtils";
    private static final int requestLocationCode = 2176;

    /**
     * Both are set by GetRealLocation; onResume and onPause use them only after
     * fusedLocationClient exists.
     */
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;

    public LocationUtils()
    {
        Log.d(TAG, "LocationUtils Init-->");
        CustomUnityPlayerActivity.registerLifeCycleListener(this);
    }
    /**
     * Stays null until GetRealLocation runs, so the lifecycle hooks never touch the fused API on
     * devices that take the LocationManager path.
     */
    private FusedLocationProviderClient fusedLocationClient;

    @Override
    public void onDestroy() {
        super.onDestroy();
        ///End location task
        if (null != fusedLocationClient) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
        // A non-null listener means GetRealLocationCN has already assigned lm, so the manager is
        // there to remove it from.
        if (null != listener) {
            lm.removeUpdates(listener);
        }
    }

    //获取地理位置接口
    public void getLocationLL(){
        // Any result other than SUCCESS, such as Play services being missing or out of date, falls
        // back to the LocationManager path.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SUCCESS) {
            GetRealLocation();
        } else {
            GetRealLocationCN();
        }
    }

    //国内用
    public void GetRealLocationCN() {
        try {
            Log.e(TAG, "This device is not supported.");
            //获取地理位置管理器
            lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Any earlier listener is removed first, so repeated calls leave only one active
            // listener on the manager.
            if (null != listener) {
                lm.removeUpdates(listener);
            }
            listener = new MyLocationListener();
            // Coarse accuracy, medium power and allowed cost widen the set of matching providers,
            // and passing true to getBestProvider limits the choice to enabled ones.
            // MyLocationListener removes itself after its first fix, so the update limits matter
            // only until one position arrives.
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
            //选择最合适的可用位置提供者
            String provider = lm.getBestProvider(criteria,true);
            //设置监听器，最小更新间隔30秒或最小位移变化超过100米
            lm.requestLocationUpdates(provider, 30000, 100, listener);
        }catch (Exception e)
        {
            // Any failure during setup, for example a missing location permission or no usable
            // provider, is reported to Unity as GetAdminAreaFail.
            e.printStackTrace();
            Log.e(TAG, "Exception：" + e.toString());
            CallMethod.CallUnity("GetAdminAreaFail", "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-registers only after GetRealLocation has built the request and callback. Because
        // onPause removes them and the callback removes itself after a result, each resume reports
        // a fresh fix to Unity.
        if (fusedLocationClient != null) {
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (null != fusedLocationClient) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    //国外用
    private void GetRealLocation() {
        try{
            Log.e(TAG, "This device is supported Google Play.");
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
            locationRequest = LocationRequest.create();
            // Interval of 30000 ms and fastest interval of 1000 ms at high accuracy. The callback
            // removes itself after the first batch, so in practice only the first delivery is
            // used.
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(1 * 1000);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            Log.d(TAG, "locationCallback");
            locationCallback = new LocationCallback(){
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    Log.d(TAG, "onLocationResult 结果 = " + locationResult);
                    if (locationResult == null) {
                        CallMethod.CallUnity("GetAdminAreaFail", "");
                        return;
                    }
                    // Each non-null location in the batch is geocoded, so a batch of two fixes
                    // sends two results to Unity. Updates are removed afterwards, which makes this
                    // a one-shot request.
                    for (Location location : locationResult.getLocations()) {
                        //更新定位坐标
                        if (location != null) {
                            getAddress(location);
                        }
                    }
                    fusedLocationClient.removeLocationUpdates(locationCallback);
                }

                @Override
                public void onLocationAvailability(LocationAvailability locationAvailability) {
                    Log.d(TAG, "onLocationAvailability 结果 = " + locationAvailability);
                }
            };
            Log.d(TAG, "requestLocationUpdates");
            // Results are delivered on the main looper, so the callback and the geocoding in
            // getAddress run on the UI thread.
            fusedLocationClient.requestLocationUpdates(
                    locationRequest,
                    locationCallback,
                    Looper.getMainLooper());
        }catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, "Exception：" + e.toString());
            CallMethod.CallUnity("GetAdminAreaFail", "");
        }
    }

    /**
     * Returns the most accurate last fix across enabled providers by comparing accuracy radius in
     * metres; for example, fixes of 50 m and 20 m give the 20 m one. Returns null without either
     * location permission, or when no provider has a fix. It also reassigns lm.
     */
    private Location getLastKnownLocation() {
        Activity activity = getActivity();
        Location bestLocation = null;
        lm = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = lm.getProviders(true);
        for (String provider : providers) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            Location location = lm.getLastKnownLocation(provider);
            if (location == null) {
                continue;
            }
            if (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy()) {
                // Found best last known location
                bestLocation = location;
            }
        }
        return bestLocation;
    }

    //根据经纬度获得地址名称
    private void getAddress(Location location){
        // Uses only the first geocoder match, requested in simplified Chinese.
        Log.d(TAG, "getAddress：" + location);
        try
        {
            if (null != location){
                Geocoder geocoder = new Geocoder(getActivity(), Locale.SIMPLIFIED_CHINESE);
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),location.getLongitude(),1);
                if (addresses != null && !addresses.isEmpty()){
                    Address address = addresses.get(0);
                    String country = address.getCountryName();
                    String adminArea = address.getAdminArea();
                    String locality = address.getLocality();
                    String postalCode = address.getPostalCode();
                    String thoroughfare = address.getThoroughfare();
                    String subLocality = address.getSubLocality();
                    //国家|省区|城市|街道 | 附近 | 邮政编码
                    String res = country + "|" + adminArea + "|" + locality + "|" + thoroughfare + "|" + subLocality + "|" + postalCode;
                    // The string always has these five separators, and a field the geocoder lacks
                    // appears as the text null, so Unity can split it by position.
                    CallMethod.CallUnity("GetAdminAreaSuccess", res);
                }else{
                    CallMethod.CallUnity("GetAdminAreaFail", "");
                }
            }else{
                CallMethod.CallUnity("GetAdminAreaFail", "");
            }
        }catch(Exception e){
            // Geocoder failures, such as an IOException when no network is available, also end in
            // GetAdminAreaFail.
            e.printStackTrace();
            Log.e(TAG, "Exception：" + e.toString());
            CallMethod.CallUnity("GetAdminAreaFail", "");
        }
    }
    //*********************国内逻辑开始*************************************************
    private LocationManager lm;
    /**
     * lm and listener are shared by GetRealLocationCN, MyLocationListener and onDestroy.
     */
    private MyLocationListener listener;
    private Location location = null;

    // 定位监听器：当位置发生改变时被调用，第一次定位时也会被调用
    class MyLocationListener implements LocationListener{

        @Override
        public void onLocationChanged(Location location) {
            Log.d(TAG, "onLocationChanged location" + location);
            getAddress(location);
            // Removes the outer listener, which is this same object, so only the first fix is
            // geocoded.
            lm.removeUpdates(listener);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "LocationUtils onStatusChanged - provider:"+provider+ " status:" + status);
            // Only the two unavailable states are reported to Unity as GetLocationFail with a
            // reason text; any other status is only logged.
            switch (status){
                case LocationProvider.OUT_OF_SERVICE:
                    CallMethod.CallUnity("GetLocationFail", "服务不可用");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    CallMethod.CallUnity("GetLocationFail", "临时不可用");
                    break;
            }
        }
        @Override
        public void onProviderEnabled(String provider) {
            Log.d(TAG, "LocationUtils provider 开启了");
        }
        @Override
        public void onProviderDisabled(String provider) {
            Log.d(TAG, "LocationUtils provider 关闭了");
            // Turning the provider off is reported to Unity as GetLocationFail, while the listener
            // stays registered.
            CallMethod.CallUnity("GetLocationFail", "定位关闭");
        }
    }
    //*********************国内逻辑结束*************************************************

    //**********取国家码开始***********************************
    public String GetCountryCode()
    {
        // Tries each source in turn and returns the first two-letter code, upper-cased. The order
        // is the SIM country, then the first configured locale's country, then the CDMA operator
        // property on CDMA phones or the network country on others, and finally US. For example, a
        // SIM reporting "de" returns "DE" without checking the rest.
        Context context = getActivity();
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != phone) {
            String simCountry = phone.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available

                return simCountry.toUpperCase();
            }
        }
        String country;
        // getLocales is available from API 24 (N); older versions read the single locale field
        // instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        } else {
            country = context.getResources().getConfiguration().locale.getCountry();
        }

        if (null != country) {
            if (country.length() == 2) {
                return country.toUpperCase();
            }
        }

        if (null != phone) {
            String domesticCountry = phone.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA ?
                    getCDMACountryIso() : phone.getNetworkCountryIso().toUpperCase();

            if (null != domesticCountry && domesticCountry.length() == 2) { // network country code is available
                return domesticCountry.toUpperCase();
            }
        }
        return "US";
    }

    /**
     * Reads the system property ro.cdma.home.operator.numeric through reflection, because
     * SystemProperties is not public API, and maps its first three digits to a country code; for
     * example, a value starting with 460 gives CN. An unknown prefix, a missing or short property,
     * or any reflection failure returns null, and GetCountryCode then rejects it and falls back to
     * US.
     */
    private static String getCDMACountryIso()
    {
        try
        {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get= systemProperties.getMethod("get", String.class);
            String homeOperator = (String) get.invoke(systemProperties, "ro.cdma.home.operator.numeric");
            switch(Integer.parseInt(homeOperator.substring(0, 3)))
            {
                case 204:
                    return "NL";
                case 232:
                    return "AT";
                case 247:
                    return "LV";
                case 255:
                    return "UA";
                case 262:
                    return "DE";
                case 283:
                    return "AM";
                case 310:
                case 311:
                case 312:
                case 316:
                    return "US";
                case 330:
                    return "PR";
                case 414:
                    return "MM";
                case 434:
                    return "UZ";
                case 450:
                    return "KR";
                case 455:
                    return "MO";
                case 460:
                    return "CN";
                case 619:
                    return "SL";
                case 634:
                    return "SD";
                default:
                    return null;
            }
        }
        catch (ClassNotFoundException | NoSuchMethodException  | IllegalAccessException
                | InvocationTargetException | NullPointerException
                | NumberFormatException | IndexOutOfBoundsException e) {
            return null;
        }
    }
}
