package com.baidu.mapapi.search.route;

/** Stand-in for the Baidu map SDK (no renderer or cloud search here): it keeps what the code sets; searches answer with no result. */
public class WalkingRoutePlanOption extends RoutePlanOption<WalkingRoutePlanOption> {
}
