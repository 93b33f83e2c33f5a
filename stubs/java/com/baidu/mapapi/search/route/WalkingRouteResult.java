// Stand-in for the Baidu search SDK (not served by any registry): the answer to a walking route request.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

public class WalkingRouteResult extends SearchResult {
    private final List<WalkingRouteLine> mRouteLines;

    WalkingRouteResult(WalkingRouteLine line) {
        mRouteLines = line == null ? null : Collections.singletonList(line);
        if (line == null) {
            error = ERRORNO.RESULT_NOT_FOUND;
        }
    }

    public List<WalkingRouteLine> getRouteLines() {
        return mRouteLines;
    }
}
