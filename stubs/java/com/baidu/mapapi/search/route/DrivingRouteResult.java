// Stand-in for the Baidu search SDK (not served by any registry): the answer to a driving route request.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

public class DrivingRouteResult extends SearchResult {
    private final List<DrivingRouteLine> mRouteLines;

    DrivingRouteResult(DrivingRouteLine line) {
        mRouteLines = line == null ? null : Collections.singletonList(line);
        if (line == null) {
            error = ERRORNO.RESULT_NOT_FOUND;
        }
    }

    public List<DrivingRouteLine> getRouteLines() {
        return mRouteLines;
    }
}
