// Stand-in for the Baidu map SDK (not served by any registry): a point of interest tapped on the
// map. The stand-in map draws no POIs, so none is ever tapped.
package com.baidu.mapapi.map;

public final class MapPoi {
    private MapPoi() {
    }
}
