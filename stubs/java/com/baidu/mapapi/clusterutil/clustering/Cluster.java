package com.baidu.mapapi.clusterutil.clustering;

import java.util.Collection;

/** Stand-in for the Baidu map SDK (no renderer or cloud search here): it keeps what the code sets; searches answer with no result. */
public interface Cluster<T extends ClusterItem> {
	int getSize();

	Collection<T> getItems();
}
