// Stand-in for the Baidu map SDK's geocode result (the Baidu location/map SDK can't be had here).
// The stand-in does no forward geocoding, so no instance is ever made.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
