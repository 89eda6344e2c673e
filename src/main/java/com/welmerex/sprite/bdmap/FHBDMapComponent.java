/*
 * Lets page scripts drive a map element. Each script method reads its JSON arguments, converts
 * points through markerOperation.parseCoord and adds or removes Baidu map overlays, while the
 * FHUIBDMap operation objects keep the records by id. Markers, geometry and cluster items return
 * an id that later update and remove calls take. Searches run in two steps: the operation is first
 * given the map, styling and a callback wrapper, and only then is the search started, so the
 * result handler is in place before any answer arrives.
 */
package com.welmerex.sprite.bdmap;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.district.DistrictSearchOption;
import com.baidu.mapapi.search.route.BikingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.welmerex.sprite.sdk.annotation.JavaScriptMethod;
import com.welmerex.sprite.sdk.common.FHCallBackListener;
import com.welmerex.sprite.sdk.component.ui.FHUIComponent;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.javascript.JavaScriptObject;
import com.welmerex.sprite.sdk.utils.FHCssUtil;
import com.welmerex.sprite.sdk.utils.FHFileUtil;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 脚本一侧的 baidumap 组件 (事件经 on/fire 交给页面脚本). Its script methods hand a page's calls to
 * the map's operations (FHUIBDMap): markers, cluster items, geometry, district, route and bus line
 * searches. Points are {latitude, longitude} in options.coorType (bd09ll, gcj02 or wgs84); a view is
 * a page element ({objectId}); searches answer {code, id} to the callback.
 */
public class FHBDMapComponent extends FHUIComponent {

	/** 点聚合标注中标题相对图标的位置 */
	public enum LAYOUT_TYPE {
		/** 标题在图标下方 */
		VERTICAL,
		/** 标题在图标右侧 */
		HORIZONTAL
	}

	/**
	 * Used when neither the options nor a marker's stored info give a coorType.
	 */
	private static final String DEFAULT_COOR_TYPE = "bd09ll";

	/**
	 * Each operation object keeps the records for one kind of overlay or search; this component
	 * turns script arguments into calls on them.
	 */
	private final FHUIBDMap.MarkerOperation markerOperation = new FHUIBDMap.MarkerOperation();
	private final FHUIBDMap.MyItemOperation myItemOperation = new FHUIBDMap.MyItemOperation();
	private final FHUIBDMap.GeometryOperation geometryOperation = new FHUIBDMap.GeometryOperation();
	private final FHUIBDMap.DistrictSearchOperation districtSearchOperation = new FHUIBDMap.DistrictSearchOperation();
	private final FHUIBDMap.RoutePlanSearchOperation routePlanSearchOperation = new FHUIBDMap.RoutePlanSearchOperation();
	private final FHUIBDMap.BusLineSearchOperation busLineSearchOperation = new FHUIBDMap.BusLineSearchOperation();

	public FHBDMapComponent(FHJScriptInstance scriptInstance, FHDomObject domObj) {
		super(scriptInstance, domObj);
	}

	private FHUIBDMap getMapView() {
		// Casts the element's view; every map call below goes through this.
		return (FHUIBDMap) domObject.view;
	}

	// ------------------------------------------------------------ markers

	@JavaScriptMethod(jsFunctionName = "addMarker")
	public String addMarker(String[] params) {
		return addOneMarker(getParamJson(params, 0));
	}

	@JavaScriptMethod(jsFunctionName = "addMarkers")
	public String[] addMarkers(String[] params) {
		// A missing array gives an empty id list; each entry becomes its own marker, and the ids
		// come back in the same order.
		JSONArray array = getParamJsonArray(params, 0);
		String[] ids = new String[array == null ? 0 : array.length()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = addOneMarker(FHJsonUtil.getJSONObject(array, i));
		}
		return ids;
	}

	private String addOneMarker(JSONObject options) {
		// The id is taken before the marker is built so that it can go into the marker's extra
		// info.
		String id = markerOperation.getId();
		Marker marker = newMarker(id, options, null);
		markerOperation.addMarker(id, marker, getElementView(options, "popView"));
		return id;
	}

	/**
	 * The marker is drawn anew at the options' place; options left out keep the marker's values.
	 */
	@JavaScriptMethod(jsFunctionName = "updateMarker")
	public boolean updateMarker(String[] params) {
		String id = getParamString(params, 0);
		Marker old = markerOperation.getMarker(id);
		// An unknown id returns false and changes nothing.
		if (old == null) {
			return false;
		}
		JSONObject options = getParamJson(params, 1);
		// The new marker is built before the old one is removed, because newMarker reads the old
		// marker's position, title and extra info.
		Marker marker = newMarker(id, options, old);
		old.remove();
		markerOperation.updateMarker(id, marker, getElementView(options, "popView"));
		return true;
	}

	private Marker newMarker(String id, JSONObject options, Marker old) {
		// Extra info is copied from the old marker, so keys left out of the options (icon, data,
		// animateType, coorType) carry over.
		Bundle info = old != null && old.getExtraInfo() != null ? new Bundle(old.getExtraInfo()) : new Bundle();
		info.putString("id", id);
		// Falls back to the old marker's coorType, then to bd09ll.
		String coorType = FHJsonUtil.getString(options, "coorType", info.getString("coorType", DEFAULT_COOR_TYPE));
		info.putString("coorType", coorType);
		LatLng position = old != null ? old.getPosition() : null;
		// A position is parsed when latitude is given, and always for a new marker. An update
		// without latitude keeps the old, already converted LatLng, so a changed coorType alone
		// does not move it.
		if (FHJsonUtil.containsKey(options, "latitude") || position == null) {
			position = markerOperation.parseCoord(FHJsonUtil.getDouble(options, "latitude"),
					FHJsonUtil.getDouble(options, "longitude"), coorType);
		}
		if (FHJsonUtil.containsKey(options, "icon")) {
			info.putString("icon", FHJsonUtil.getString(options, "icon"));
		}
		if (FHJsonUtil.containsKey(options, "animateType") || old == null) {
			// Stored as the enum's ordinal; a new marker always gets one, parsed even from a
			// missing value.
			info.putInt("animateType", markerOperation.parseAnimateType(FHJsonUtil.getString(options, "animateType")).ordinal());
		}
		if (FHJsonUtil.containsKey(options, "data")) {
			// data is stored as the text of its JSON object.
			info.putString("data", String.valueOf(FHJsonUtil.getJSONObject(options, "data")));
		}
		// A page element given as view takes precedence over the icon file.
		BitmapDescriptor icon = markerOperation.getBitmapDescriptor(getElementView(options, "view"));
		if (icon == null) {
			icon = getIcon(info.getString("icon"));
		}
		MarkerOptions markerOptions = new MarkerOptions().position(position).icon(icon)
				.title(FHJsonUtil.getString(options, "title", old != null ? old.getTitle() : ""))
				.extraInfo(info);
		return (Marker) getMapView().getMap().addOverlay(markerOptions);
	}

	/** the icon file (a path of the app), else the default marker */
	private BitmapDescriptor getIcon(String path) {
		BitmapDescriptor icon = null;
		// The path is resolved against the page's directory and app. An empty path, or a
		// descriptor that comes back null, falls back to the default marker.
		if (!TextUtils.isEmpty(path)) {
			String file = FHFileUtil.getFilePathByBaseDir(path, domObject.pageInstance.mCurrentDirPath,
					domObject.pageInstance.getAppID(), domObject.pageInstance.activity);
			icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeFile(file));
		}
		return icon != null ? icon : BitmapDescriptorFactory.fromResource(R.drawable.fh_ic_marker);
	}

	private View getElementView(JSONObject options, String key) {
		// Returns null when the key is missing, when the value is not a UI component, or when its
		// view does not exist yet.
		if (!FHJsonUtil.containsKey(options, key)) {
			return null;
		}
		JavaScriptObject element = FHJsonUtil.getJavascriptObject(options, key, scriptInstance);
		if (element instanceof FHUIComponent) {
			FHDomObject dom = ((FHUIComponent) element).getDomObject();
			return dom.view != null ? dom.view.sysView : null;
		}
		return null;
	}

	@JavaScriptMethod(jsFunctionName = "removeMarker")
	public void removeMarker(String[] params) {
		String id = getParamString(params, 0);
		Marker marker = markerOperation.getMarker(id);
		// The id is dropped from the operation even when no marker was found.
		if (marker != null) {
			marker.remove();
		}
		markerOperation.removeMarker(id);
	}

	@JavaScriptMethod(jsFunctionName = "removeMarkers")
	public void removeMarkers(String[] params) {
		JSONArray array = getParamJsonArray(params, 0);
		Set<String> ids = new HashSet<String>();
		// Each marker's overlay is removed from the map as it is read; the ids then go to the
		// operation in one call.
		for (int i = 0; array != null && i < array.length(); i++) {
			String id = FHJsonUtil.getString(array, i);
			Marker marker = markerOperation.getMarker(id);
			if (marker != null) {
				marker.remove();
			}
			ids.add(id);
		}
		markerOperation.removeMarkers(ids);
	}

	@JavaScriptMethod(jsFunctionName = "clearMarkers")
	public void clearMarkers(String[] params) {
		// The overlays are removed from the map first, then the operation's records are cleared.
		for (Marker marker : FHUIBDMap.MarkerOperation.getMarkerMap().values()) {
			marker.remove();
		}
		markerOperation.clearMarkers();
	}

	@JavaScriptMethod(jsFunctionName = "showInfoWindow")
	public void showInfoWindow(String[] params) {
		// The first argument is the id of the marker whose popView is shown.
		markerOperation.showInfoWindow(getMapView().getMap(), getParamString(params, 0));
	}

	@JavaScriptMethod(jsFunctionName = "hideInfoWindow")
	public void hideInfoWindow(String[] params) {
		markerOperation.hideInfoWindow(getMapView().getMap());
	}

	// ------------------------------------------------------------ cluster items

	/**
	 * A point for the map's clusters: {latitude, longitude, coorType, icon, title, data, view
	 * (the item's look), popView (shown when the item is clicked)}; answers its id.
	 */
	@JavaScriptMethod(jsFunctionName = "addItem")
	public String addItem(String[] params) {
		JSONObject options = getParamJson(params, 0);
		// coorType defaults to bd09ll and is stored on the item along with the converted position.
		String coorType = FHJsonUtil.getString(options, "coorType", DEFAULT_COOR_TYPE);
		FHUIBDMap.MyItem item = new FHUIBDMap.MyItem(markerOperation.parseCoord(FHJsonUtil.getDouble(options, "latitude"),
				FHJsonUtil.getDouble(options, "longitude"), coorType));
		item.setCoorType(coorType);
		item.setIconPath(FHJsonUtil.getString(options, "icon", ""));
		item.setTitle(FHJsonUtil.getString(options, "title", ""));
		item.setData(FHJsonUtil.getJSONObject(options, "data"));
		item.setView(getElementView(options, "view"));
		View popView = getElementView(options, "popView");
		// The item only records whether a popView exists; myItemOperation keeps the view itself
		// under the item's id.
		item.setHasPopView(popView != null);
		String id = "" + item.getId();
		myItemOperation.addItem(id, item, popView);
		getMapView().getClusterManager().addItem(item);
		// cluster() runs after each change so that the clusters shown are recomputed.
		getMapView().getClusterManager().cluster();
		return id;
	}

	@JavaScriptMethod(jsFunctionName = "removeItem")
	public boolean removeItem(String[] params) {
		String id = getParamString(params, 0);
		FHUIBDMap.MyItem item = myItemOperation.getItem(id);
		// An unknown id is not passed to the cluster manager; the answer comes from
		// myItemOperation.
		if (item != null) {
			getMapView().getClusterManager().removeItem(item);
			getMapView().getClusterManager().cluster();
		}
		return myItemOperation.removeItem(id);
	}

	@JavaScriptMethod(jsFunctionName = "clearItems")
	public void clearItems(String[] params) {
		// The cluster manager is emptied and reclustered before the records are cleared.
		getMapView().getClusterManager().clearItems();
		getMapView().getClusterManager().cluster();
		myItemOperation.clearItems();
	}

	// ------------------------------------------------------------ geometry

	/**
	 * A line or area: {type: "polyline" | "polygon", points: [{latitude, longitude}], coorType,
	 * color, width, fillColor}; answers its id.
	 */
	@JavaScriptMethod(jsFunctionName = "addOverlay")
	public String addOverlay(String[] params) {
		JSONObject options = getParamJson(params, 0);
		String coorType = FHJsonUtil.getString(options, "coorType", DEFAULT_COOR_TYPE);
		List<LatLng> points = new ArrayList<LatLng>();
		JSONArray array = FHJsonUtil.getJSONArray(options, "points");
		// A missing points array gives an empty list; every point uses the same coorType.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject point = FHJsonUtil.getJSONObject(array, i);
			points.add(markerOperation.parseCoord(FHJsonUtil.getDouble(point, "latitude"),
					FHJsonUtil.getDouble(point, "longitude"), coorType));
		}
		// color and width fall back to defaults when they are missing or cannot be parsed; the
		// default width is 5.
		int color = FHCssUtil.parseColor(FHJsonUtil.getString(options, "color"), 0xff3a8cff);
		int width = FHJsonUtil.getInt(options, "width", 5);
		OverlayOptions overlayOptions;
		// Any type other than polygon, including a missing one, draws a polyline; only polygons
		// use fillColor.
		if ("polygon".equals(FHJsonUtil.getString(options, "type"))) {
			overlayOptions = new PolygonOptions().points(points).stroke(new Stroke(width, color))
					.fillColor(FHCssUtil.parseColor(FHJsonUtil.getString(options, "fillColor"), 0x403a8cff));
		} else {
			overlayOptions = new PolylineOptions().points(points).width(width).color(color);
		}
		String id = geometryOperation.getId();
		// The drawn overlay is kept under a new id so that removeOverlay can find it.
		geometryOperation.addOverlay(id, getMapView().getMap().addOverlay(overlayOptions));
		return id;
	}

	@JavaScriptMethod(jsFunctionName = "removeOverlay")
	public void removeOverlay(String[] params) {
		String id = getParamString(params, 0);
		Overlay overlay = geometryOperation.getOverlay(id);
		if (overlay != null) {
			overlay.remove();
		}
		geometryOperation.removeOverlay(id);
	}

	@JavaScriptMethod(jsFunctionName = "clearOverlays")
	public void clearOverlays(String[] params) {
		for (Overlay overlay : geometryOperation.getOverlayMap().values()) {
			overlay.remove();
		}
		geometryOperation.clearOverlays();
	}

	// ------------------------------------------------------------ searches

	private FHCallBackListener callBackTo(final int functionId) {
		// Wraps a script callback id, so an operation's result goes back to the page through this
		// component's callBack.
		return new FHCallBackListener() {
			@Override
			public void callBack(Object object) {
				FHBDMapComponent.this.callBack(functionId, object);
			}
		};
	}

	/** a district's outline: {city, district, color, width, fillColor}, callback */
	@JavaScriptMethod(jsFunctionName = "markDistrict")
	public void markDistrict(String[] params) {
		JSONObject options = getParamJson(params, 0);
		// The result handler is set on the map's DistrictSearch before the search starts, so the
		// answer is drawn with these colors and sent to this callback.
		districtSearchOperation.markDistrict(getMapView().getDistrictSearch(), getMapView().getMap(),
				FHCssUtil.parseColor(FHJsonUtil.getString(options, "color"), 0xff3a8cff),
				FHJsonUtil.getInt(options, "width", 5),
				FHCssUtil.parseColor(FHJsonUtil.getString(options, "fillColor"), 0x403a8cff),
				callBackTo(getParamInt(params, 1)));
		getMapView().getDistrictSearch().searchDistrict(new DistrictSearchOption()
				.cityName(FHJsonUtil.getString(options, "city")).districtName(FHJsonUtil.getString(options, "district", "")));
	}

	@JavaScriptMethod(jsFunctionName = "removeDistrict")
	public void removeDistrict(String[] params) {
		districtSearchOperation.removeDistrict(getParamString(params, 0));
	}

	@JavaScriptMethod(jsFunctionName = "clearDistricts")
	public void clearDistricts(String[] params) {
		districtSearchOperation.clearDistricts();
	}

	/** a route: {type: walking | driving | transit | biking, from, to: {latitude, longitude}, coorType, city}, callback */
	@JavaScriptMethod(jsFunctionName = "getRoute")
	public void getRoute(String[] params) {
		JSONObject options = getParamJson(params, 0);
		String coorType = FHJsonUtil.getString(options, "coorType", DEFAULT_COOR_TYPE);
		JSONObject fromJson = FHJsonUtil.getJSONObject(options, "from");
		JSONObject toJson = FHJsonUtil.getJSONObject(options, "to");
		// Both ends use the same coorType as the rest of the options.
		PlanNode from = PlanNode.withLocation(markerOperation.parseCoord(FHJsonUtil.getDouble(fromJson, "latitude"),
				FHJsonUtil.getDouble(fromJson, "longitude"), coorType));
		PlanNode to = PlanNode.withLocation(markerOperation.parseCoord(FHJsonUtil.getDouble(toJson, "latitude"),
				FHJsonUtil.getDouble(toJson, "longitude"), coorType));
		RoutePlanSearch search = getMapView().getRouteSearch();
		// The callback is registered with the route search before the search is started.
		routePlanSearchOperation.getRoute(domObject.pageInstance.activity, search, getMapView().getMap(),
				callBackTo(getParamInt(params, 1)));
		// A missing or unknown type plans a driving route; only transit sends city.
		String type = FHJsonUtil.getString(options, "type", "driving");
		if ("walking".equals(type)) {
			search.walkingSearch(new WalkingRoutePlanOption().from(from).to(to));
		} else if ("transit".equals(type)) {
			search.transitSearch(new TransitRoutePlanOption().from(from).to(to).city(FHJsonUtil.getString(options, "city")));
		} else if ("biking".equals(type)) {
			search.bikingSearch(new BikingRoutePlanOption().from(from).to(to));
		} else {
			search.drivingSearch(new DrivingRoutePlanOption().from(from).to(to));
		}
	}

	@JavaScriptMethod(jsFunctionName = "removeRoute")
	public void removeRoute(String[] params) {
		routePlanSearchOperation.removeRoute(getParamString(params, 0));
	}

	@JavaScriptMethod(jsFunctionName = "clearRoutes")
	public void clearRoutes(String[] params) {
		routePlanSearchOperation.clearRoutes();
	}

	/** a bus or subway line: {city, line}, callback */
	@JavaScriptMethod(jsFunctionName = "markBusLine")
	public void markBusLine(String[] params) {
		JSONObject options = getParamJson(params, 0);
		// The operation runs the line search and draws the result on the map; the answer goes to
		// the script callback.
		busLineSearchOperation.markBusLine(domObject.pageInstance.activity, FHJsonUtil.getString(options, "city"),
				FHJsonUtil.getString(options, "line"), getMapView().getMap(), callBackTo(getParamInt(params, 1)));
	}

	@JavaScriptMethod(jsFunctionName = "removeBusLine")
	public void removeBusLine(String[] params) {
		busLineSearchOperation.removeBusLine(getParamString(params, 0));
	}

	@JavaScriptMethod(jsFunctionName = "clearBusLines")
	public void clearBusLines(String[] params) {
		busLineSearchOperation.clearBusLines();
	}
}
