package com.talvavia.location;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoding service: LocationUtils makes its own Geocoder, so the addresses it finds
 * are set here, for every instance.
 */
@Implements(Geocoder.class)
public class DeviceGeocoderShadow {
    public static List<Address> addresses = new ArrayList<Address>();

    /** The device finds the address of a fix in Shenzhen. */
    public static void findsShenzhen() {
        Address address = new Address(Locale.SIMPLIFIED_CHINESE);
        address.setCountryName("中国");
        address.setAdminArea("广东省");
        address.setLocality("深圳市");
        address.setThoroughfare("深南大道");
        address.setSubLocality("福田区");
        address.setPostalCode("518000");
        addresses = Collections.singletonList(address);
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<Address>(addresses.subList(0, Math.min(maxResults, addresses.size())));
    }
}
