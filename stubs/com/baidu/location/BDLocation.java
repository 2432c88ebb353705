// Stand-in for the Baidu location SDK's BDLocation (the Baidu location/map SDK can't be had here).
// The device's position is the system property luolong.location, "lat,lng,address"; without it a
// fixed place is used. The stand-in knows no address parts, so those getters answer null, as the
// SDK does when a part is unknown.
package com.baidu.location;

import java.util.List;

public class BDLocation {
    private static final String DEFAULT = "39.9087,116.3975,北京市东城区东长安街";

    private final double latitude;
    private final double longitude;
    private final String address;

    /** The position the setting gives now. */
    public BDLocation() {
        String[] parts = System.getProperty("luolong.location", DEFAULT).split(",", 3);
        latitude = Double.parseDouble(parts[0].trim());
        longitude = Double.parseDouble(parts[1].trim());
        address = parts.length > 2 ? parts[2].trim() : "";
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The fix is exact: radius 0 metres. */
    public float getRadius() {
        return 0;
    }

    public String getAddrStr() {
        return address;
    }

    public String getLocationDescribe() {
        return address;
    }

    public String getCountry() {
        return null;
    }

    public String getProvince() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    public String getStreet() {
        return null;
    }

    /** No POIs come with a fix; the reverse geocoder gives them. */
    public List<Object> getPoiList() {
        return null;
    }
}
