// Stand-in for the Baidu map SDK (not served by any registry): the position of the my-location layer
// (the map does not keep it, so nothing is stored).
package com.baidu.mapapi.map;

public class MyLocationData {

    public static class Builder {
        public Builder latitude(double latitude) {
            return this;
        }

        public Builder longitude(double longitude) {
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData();
        }
    }
}
