package com.welmerex.sprite.bdmap;

import static com.welmerex.sprite.sdk.component.singleton.FHSingletonComponentsTest.js;
import static com.welmerex.sprite.sdk.component.singleton.FHSingletonComponentsTest.openHome;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.baidu.mapapi.model.LatLng;
import com.welmerex.sprite.FHSpriteUtilTest;
import com.welmerex.sprite.SpriteAppCase;
import com.welmerex.sprite.sdk.common.FHBaseActivity;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;
import com.welmerex.sprite.sdk.engine.FHPageManager;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A page with a &lt;baidumap&gt;: its attributes reach the map (zoom clamped to 3..21), map events reach
 * the page script, and a bus line search without a result answers code -1. Then the coordinate
 * conversions the map's markers rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class FHUIBDMapTest extends SpriteAppCase {

	@Test
	public void mapPageTakesItsAttributesAndPassesEventsToTheScript() throws Exception {
		FHJScriptInstance home = openHome(tmp);
		File dir = new File(tmp.getRoot(), "demo");
		Files.write(new File(dir, "map.uixml").toPath(), ("<page><ui><baidumap id=\"map\" zoomLevel=\"25\"/></ui><script>"
				+ "var map = Window.getElement('map'); var pressed = null;"
				+ " map.on('longClick', function (p) { pressed = p.latitude + ',' + p.longitude; });"
				+ "</script></page>").getBytes(StandardCharsets.UTF_8));
		js(home, "Window.open({url: 'map.uixml'});");
		FHSpriteUtilTest.idleUntil(() -> true);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Robolectric.buildActivity(FHBaseActivity.class, open).setup();

		FHPageManager pages = FHApplicationInfoManager.getInstance().getAppMap().get("demo").getFHPageManager();
		FHJScriptInstance mapPage = pages.pages.get(pages.pages.size() - 1).jsEngine;
		FHUIBDMap map = (FHUIBDMap) mapPage.pageInstance.getElement("map").view;
		assertEquals(21f, map.getMap().getMapStatus().zoom, 0f);

		map.onMapLongClick(new LatLng(22.5, 113.9));
		assertEquals("22.5,113.9", js(mapPage, "pressed"));

		final Object[] answer = new Object[1];
		new FHUIBDMap.BusLineSearchOperation().markBusLine(null, "city", "line 1", map.getMap(), r -> answer[0] = r);
		FHSpriteUtilTest.idleUntil(() -> answer[0] != null);
		assertEquals("{\"code\":-1}", answer[0].toString());
	}

	@Test
	public void coordinatesConvertBetweenGpsMarsAndBaidu() {
		LatLng wgs = new LatLng(39.908823, 116.397470);
		LatLng bd = FHBDMapUtil.convertToBd09ll(wgs, "wgs84");
		// Beijing: GPS to Baidu moves about 0.0074 north and 0.0127 east
		assertEquals(39.9162, bd.latitude, 0.0005);
		assertEquals(116.4101, bd.longitude, 0.0005);
		LatLng back = FHBDMapUtil.fromBD09ll(bd.latitude, bd.longitude, "wgs84");
		assertEquals(wgs.latitude, back.latitude, 1e-5);
		assertEquals(wgs.longitude, back.longitude, 1e-5);
		LatLng gcj = FHBDMapUtil.bd09llToGcj02(FHBDMapUtil.convertToBd09ll(wgs, "gcj02"));
		assertEquals(wgs.latitude, gcj.latitude, 1e-5);
		// outside China GPS and Mars coordinates are the same
		LatLng paris = new LatLng(48.8566, 2.3522);
		assertEquals(FHBDMapUtil.convertToBd09ll(paris, "gcj02"), FHBDMapUtil.convertToBd09ll(paris, "wgs84"));
	}
}
