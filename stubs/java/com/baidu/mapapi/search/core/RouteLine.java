package com.baidu.mapapi.search.core;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Baidu map SDK (no renderer or cloud search here): it keeps what the code sets; searches answer with no result. */
public class RouteLine<T extends RouteStep> {
	protected List<T> steps = new ArrayList<T>();

	public List<T> getAllStep() {
		return steps;
	}
}
