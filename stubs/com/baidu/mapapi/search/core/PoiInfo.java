// Stand-in for the Baidu map SDK's PoiInfo (the Baidu location/map SDK can't be had here).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public LatLng location;
}
