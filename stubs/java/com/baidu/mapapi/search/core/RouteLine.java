// Stand-in for the Baidu search SDK (not served by any registry): a planned route, the straight line
// from start to end.
package com.baidu.mapapi.search.core;

public class RouteLine {
    private final RouteNode mStarting, mTerminal;

    protected RouteLine(RouteNode starting, RouteNode terminal) {
        mStarting = starting;
        mTerminal = terminal;
    }

    public RouteNode getStarting() {
        return mStarting;
    }

    public RouteNode getTerminal() {
        return mTerminal;
    }
}
