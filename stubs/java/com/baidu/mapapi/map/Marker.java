package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/** Stand-in for the Baidu map SDK (no renderer or cloud search here): it keeps what the code sets; searches answer with no result. */
public final class Marker extends Overlay {
	private final LatLng position;
	private final BitmapDescriptor icon;
	private final String title;
	private final Bundle extraInfo;

	Marker(MarkerOptions options) {
		position = options.position;
		icon = options.icon;
		title = options.title;
		extraInfo = options.extraInfo;
	}

	public LatLng getPosition() {
		return position;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Fixed here, as MarkerOptions keeps none of these; the Baidu Marker returns what its options
	 * set.
	 */
	public boolean isDraggable() {
		return false;
	}

	public boolean isPerspective() {
		return true;
	}

	public float getRotate() {
		return 0f;
	}

	public float getAlpha() {
		return 1f;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	/** frame icons: none, only single icons are kept */
	public List<BitmapDescriptor> getIcons() {
		return null;
	}
}
