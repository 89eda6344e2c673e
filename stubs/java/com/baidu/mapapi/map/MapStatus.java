package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu map SDK (no renderer or cloud search here): it keeps what the code sets; searches answer with no result. */
public final class MapStatus {
	public final LatLng target;
	public final float rotate;
	public final float overlook;
	public final float zoom;
	/** which fields a Builder set; the others keep the map's current values */
	final boolean hasTarget, hasRotate, hasOverlook, hasZoom;

	MapStatus(LatLng target, float rotate, float overlook, float zoom, boolean hasTarget, boolean hasRotate,
			boolean hasOverlook, boolean hasZoom) {
		this.target = target;
		this.rotate = rotate;
		this.overlook = overlook;
		this.zoom = zoom;
		this.hasTarget = hasTarget;
		this.hasRotate = hasRotate;
		this.hasOverlook = hasOverlook;
		this.hasZoom = hasZoom;
	}

	/** this status with the fields that update sets */
	MapStatus merge(MapStatus update) {
		return new MapStatus(update.hasTarget ? update.target : target, update.hasRotate ? update.rotate : rotate,
				update.hasOverlook ? update.overlook : overlook, update.hasZoom ? update.zoom : zoom, true, true, true,
				true);
	}

	public static final class Builder {
		private LatLng target;
		private float rotate, overlook, zoom;
		private boolean hasTarget, hasRotate, hasOverlook, hasZoom;

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			hasZoom = true;
			return this;
		}

		public Builder rotate(float rotate) {
			this.rotate = rotate;
			hasRotate = true;
			return this;
		}

		public Builder overlook(float overlook) {
			this.overlook = overlook;
			hasOverlook = true;
			return this;
		}

		/**
		 * Package-private here, so only MapStatusUpdateFactory sets a target, while the Baidu
		 * Builder's target(LatLng) is public.
		 */
		Builder target(LatLng target) {
			this.target = target;
			hasTarget = true;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(target, rotate, overlook, zoom, hasTarget, hasRotate, hasOverlook, hasZoom);
		}
	}
}
