/*
 * Location provider choices: gps, network, and the gpsFirst and networkFirst variants.
 */
package com.welmerex.sprite.sdk.common;

public enum FHLocationType {
	gps, gpsFirst, network, networkFirst
}
