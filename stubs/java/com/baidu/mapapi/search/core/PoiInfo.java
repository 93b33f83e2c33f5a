// Stand-in for the Baidu search SDK (not served by any registry): a point of interest of a search
// result (a place of the stand-in table).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public String city;
    public LatLng location;
}
