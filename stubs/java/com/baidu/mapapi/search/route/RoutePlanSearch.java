// Stand-in for the Baidu search SDK (not served by any registry): route planning between two
// points, one straight-line route (transit needs a city). A request with a missing point (or transit
// without a city) answers RESULT_NOT_FOUND. Answers arrive on the main thread, none after destroy().
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.RouteNode;

/**
 * Computes each route from the two request points alone, whereas the real SDK asks Baidu's route
 * service over the network for it.
 */
public class RoutePlanSearch {
    private OnGetRoutePlanResultListener mListener;
    private boolean mDestroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        mListener = listener;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        final RouteNode[] ends = ends(option.mFrom, option.mTo, true);
        return deliver(new Runnable() {
            @Override
            public void run() {
                mListener.onGetWalkingRouteResult(new WalkingRouteResult(ends == null ? null : new WalkingRouteLine(ends[0], ends[1])));
            }
        });
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final RouteNode[] ends = ends(option.mFrom, option.mTo, true);
        return deliver(new Runnable() {
            @Override
            public void run() {
                mListener.onGetDrivingRouteResult(new DrivingRouteResult(ends == null ? null : new DrivingRouteLine(ends[0], ends[1])));
            }
        });
    }

    public boolean transitSearch(TransitRoutePlanOption option) {
        final RouteNode[] ends = ends(option.mFrom, option.mTo, option.mCity != null && !option.mCity.isEmpty());
        return deliver(new Runnable() {
            @Override
            public void run() {
                mListener.onGetTransitRouteResult(new TransitRouteResult(ends == null ? null : new TransitRouteLine(ends[0], ends[1])));
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
    }

    private static RouteNode[] ends(PlanNode from, PlanNode to, boolean ok) {
        if (!ok || from == null || to == null || from.mLocation == null || to.mLocation == null) {
            return null;
        }
        return new RouteNode[]{RouteNode.location(from.mLocation), RouteNode.location(to.mLocation)};
    }

    private boolean deliver(final Runnable answer) {
        if (mDestroyed) {
            return false;
        }
        Places.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mListener != null) {
                    answer.run();
                }
            }
        });
        return true;
    }
}
