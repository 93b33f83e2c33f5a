// Stand-in for the Baidu search SDK (not served by any registry): a planned route, the straight line
// from start to end; distance in metres by the haversine formula, duration in seconds at the speed
// of the kind of route.
package com.baidu.mapapi.search.core;

public class RouteLine {
    private final RouteNode mStarting, mTerminal;
    private final int mDistance, mDuration;

    protected RouteLine(RouteNode starting, RouteNode terminal, double metresPerSecond) {
        mStarting = starting;
        mTerminal = terminal;
        double d = Places.distance(starting.getLocation().latitude, starting.getLocation().longitude,
                terminal.getLocation().latitude, terminal.getLocation().longitude);
        mDistance = (int) Math.round(d);
        mDuration = (int) Math.round(d / metresPerSecond);
    }

    public RouteNode getStarting() {
        return mStarting;
    }

    public RouteNode getTerminal() {
        return mTerminal;
    }

    public int getDistance() {
        return mDistance;
    }

    public int getDuration() {
        return mDuration;
    }
}
