package com.baidu.mapapi.clusterutil.clustering;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Baidu map SDK (no renderer or cloud search here): it keeps what the code sets; searches answer with no result. */
public class ClusterManager<T extends ClusterItem> {

	public interface OnClusterClickListener<T extends ClusterItem> {
		boolean onClusterClick(Cluster<T> cluster);
	}

	public interface OnClusterItemClickListener<T extends ClusterItem> {
		boolean onClusterItemClick(T item);
	}

	/** the items added; clustered only when the map draws them, which it does not here */
	final List<T> items = new ArrayList<T>();
	private OnClusterClickListener<T> clusterClickListener;
	private OnClusterItemClickListener<T> clusterItemClickListener;

	public ClusterManager(Context context, BaiduMap map) {
	}

	public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
		clusterClickListener = listener;
	}

	public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
		clusterItemClickListener = listener;
	}

	public void addItem(T item) {
		items.add(item);
	}

	public void removeItem(T item) {
		items.remove(item);
	}

	/**
	 * cluster() does nothing here, while the Baidu utility's groups the items and redraws their
	 * markers; the click listeners kept here are never called.
	 */
	public void clearItems() {
		items.clear();
	}

	/** no clusters are drawn here */
	public void cluster() {
	}

	/** no clusters are drawn here: status changes need no re-clustering */
	public void onMapStatusChangeStart(MapStatus status) {
	}

	public void onMapStatusChange(MapStatus status) {
	}

	public void onMapStatusChangeFinish(MapStatus status) {
	}

	/** no cluster markers are drawn here, so no marker is one of them */
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
