package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Baidu map SDK (no renderer or cloud search here): it keeps what the code sets; searches answer with no result. */
public final class PolygonOptions extends OverlayOptions {
	List<LatLng> points = new ArrayList<LatLng>();
	Stroke stroke;
	int fillColor;

	public PolygonOptions points(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
		return this;
	}

	public PolygonOptions stroke(Stroke stroke) {
		this.stroke = stroke;
		return this;
	}

	public PolygonOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}

	@Override
	Overlay createOverlay() {
		// A plain Overlay keeping no points or colours; the Baidu map returns a Polygon.
		return new Overlay();
	}
}
