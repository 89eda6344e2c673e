/*
 * Builds page screens from inline uixml with openScreen and reads script values back with js, both
 * taken from FHSingletonComponentsTest. The first test sets zoomLevel 25 and reads the map's zoom,
 * then fires a long click and reads what the script saw. The second lets the page script add, move
 * and remove markers and add cluster items once the map fires loaded. It then checks the static
 * marker and item maps and a marker click. The last test converts coordinates there and back
 * between the WGS84, GCJ-02 and BD-09 systems.
 */
package com.welmerex.sprite.bdmap;

import static com.welmerex.sprite.sdk.component.singleton.FHSingletonComponentsTest.js;
import static com.welmerex.sprite.sdk.component.singleton.FHSingletonComponentsTest.openScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.welmerex.sprite.FHSpriteUtilTest;
import com.welmerex.sprite.SpriteAppCase;
import com.welmerex.sprite.sdk.common.FHBaseActivity;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A page with a &lt;baidumap&gt;: its attributes reach the map (zoom clamped to 3..21), map events reach
 * the page script. Its script places, moves and removes markers and adds cluster items. Then the
 * coordinate conversions the map's markers rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class FHUIBDMapTest extends SpriteAppCase {

	@Test
	public void mapPageTakesItsAttributesAndPassesEventsToTheScript() throws Exception {
		FHBaseActivity page = openScreen(tmp, "map.uixml", "<page><ui><baidumap id=\"map\" zoomLevel=\"25\"/></ui><script>"
				+ "var map = Window.getElement('map'); var pressed = null;"
				+ " map.on('longClick', function (p) { pressed = p.latitude + ',' + p.longitude; });"
				+ "</script></page>");
		FHJScriptInstance mapPage = page.mRootView.pageInstance.jsEngine;
		// The element's view is the FHUIBDMap, whose map status shows the zoom it took.
		FHUIBDMap map = (FHUIBDMap) mapPage.pageInstance.getElement("map").view;
		// 25 lies above the top of 3..21, so the map gets 21.
		assertEquals(21f, map.getMap().getMapStatus().zoom, 0f);

		// Calling onMapLongClick directly does what a long press would; the script joins latitude
		// and longitude with a comma, giving "22.5,113.9".
		map.onMapLongClick(new LatLng(22.5, 113.9));
		assertEquals("22.5,113.9", js(mapPage, "pressed"));
	}

	@Test
	public void mapScriptPlacesMarkersAndClusters() throws Exception {
		FHBaseActivity page = openScreen(tmp, "map.uixml", "<page><ui><baidumap id=\"map\"/></ui><script>"
				+ "var map = Window.getElement('map'); var clicked = null;"
				+ " map.on('markClick', function (m) { clicked = m.title + ':' + m.data.n; });"
				+ " var ids, items; map.on('loaded', function () {"
				+ " ids = [22.50, 22.51, 22.52].map(function (lat, i) {"
				+ "  return map.addMarker({latitude: lat, longitude: 113.9, title: 'm' + i, data: {n: i}}); });"
				+ " map.updateMarker(ids[0], {latitude: 22.6, longitude: 114.0});"
				+ " map.removeMarker(ids[2]);"
				+ " items = [22.50, 22.51].map(function (lat) { return map.addItem({latitude: lat, longitude: 113.9}); }); });"
				+ "</script></page>");
		FHJScriptInstance js = page.mRootView.pageInstance.jsEngine;
		// Markers are added inside the 'loaded' handler, so the test idles until items, the
		// handler's last step, has been set.
		FHSpriteUtilTest.idleUntil(() -> js(js, "items") != null);

		// Markers are looked up in MarkerOperation's static map by the id addMarker returned to
		// the script.
		Marker moved = FHUIBDMap.MarkerOperation.getMarkerMap().get((String) js(js, "ids[0]"));
		assertEquals(22.6, moved.getPosition().latitude, 0);
		// The removed marker's id no longer maps to a marker.
		assertNull(FHUIBDMap.MarkerOperation.getMarkerMap().get((String) js(js, "ids[2]")));
		((FHUIBDMap) page.mRootView.pageInstance.getElement("map").view).onMarkerClick(moved);
		// The click hands the marker's title and data to the script: title m0 and n 0 give "m0:0".
		assertEquals("m0:0", js(js, "clicked"));
		// Cluster items sit in MyItemOperation's map under the id addItem returned; items[1] is
		// the one added at 22.51.
		assertEquals(22.51, FHUIBDMap.MyItemOperation.getMyItemMap().get((String) js(js, "items[1]")).getPosition().latitude, 0);
	}

	@Test
	public void coordinatesConvertBetweenGpsMarsAndBaidu() {
		LatLng wgs = new LatLng(39.908823, 116.397470);
		// convertToBd09ll takes the source system by name, here "wgs84".
		LatLng bd = FHBDMapUtil.convertToBd09ll(wgs, "wgs84");
		// Beijing: GPS to Baidu moves about 0.0074 north and 0.0127 east
		assertEquals(39.9162, bd.latitude, 0.0005);
		assertEquals(116.4101, bd.longitude, 0.0005);
		// fromBD09ll converts back to the named system; the round trip must land within 1e-5
		// degrees of the input.
		LatLng back = FHBDMapUtil.fromBD09ll(bd.latitude, bd.longitude, "wgs84");
		assertEquals(wgs.latitude, back.latitude, 1e-5);
		assertEquals(wgs.longitude, back.longitude, 1e-5);
		// Converting to BD-09 as gcj02 and back with bd09llToGcj02 returns the input latitude.
		LatLng gcj = FHBDMapUtil.bd09llToGcj02(FHBDMapUtil.convertToBd09ll(wgs, "gcj02"));
		assertEquals(wgs.latitude, gcj.latitude, 1e-5);
		// outside China GPS and Mars coordinates are the same
		LatLng paris = new LatLng(48.8566, 2.3522);
		assertEquals(FHBDMapUtil.convertToBd09ll(paris, "gcj02"), FHBDMapUtil.convertToBd09ll(paris, "wgs84"));
	}
}
