// Stand-in for the Baidu search SDK (not served by any registry): a transit route line (straight line).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;

public class TransitRouteLine extends RouteLine {
    TransitRouteLine(RouteNode starting, RouteNode terminal) {
        super(starting, terminal);
    }
}
