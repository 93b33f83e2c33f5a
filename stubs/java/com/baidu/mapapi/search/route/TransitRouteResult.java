// Stand-in for the Baidu search SDK (not served by any registry): the answer to a transit route request.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

public class TransitRouteResult extends SearchResult {
    private final List<TransitRouteLine> mRouteLines;

    TransitRouteResult(TransitRouteLine line) {
        mRouteLines = line == null ? null : Collections.singletonList(line);
        if (line == null) {
            error = ERRORNO.RESULT_NOT_FOUND;
        }
    }

    public List<TransitRouteLine> getRouteLines() {
        return mRouteLines;
    }
}
