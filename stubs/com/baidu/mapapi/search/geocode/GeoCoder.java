// Stand-in for the Baidu map SDK's GeoCoder (the Baidu location/map SDK can't be had here). The
// map service knows one place, the device's position from the setting (see BDLocation): any point
// is answered with its address and a short POI list built from it, on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void reverseGeoCode(final ReverseGeoCodeOption option) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String address = new BDLocation().getAddrStr();
                List<PoiInfo> pois = new ArrayList<>();
                pois.add(poi(address, address, option.location));
                pois.add(poi(address + "附近", address, option.location));
                listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(address, pois));
            }
        });
    }

    private static PoiInfo poi(String name, String address, LatLng location) {
        PoiInfo info = new PoiInfo();
        info.name = name;
        info.address = address;
        info.location = location;
        return info;
    }
}
