/*
 * Wraps a Baidu MapView as a page UI component. It applies DOM attributes to the map type,
 * gestures, controls and camera, forwards lifecycle calls to the view, and turns map, marker,
 * cluster and my-location callbacks into named DOM events whose JSON carries latitude and
 * longitude. Nested helper classes keep static registries keyed by string ids for markers and
 * their info-window views, cluster items, district polygons and plain overlays, so every new
 * helper instance shares the same state. onMarkerClick and onClusterItemClick rely on that sharing
 * to find views registered earlier through addMarker or addItem. The bus-line, district and route
 * helpers draw search results as overlays and report each outcome to an FHCallBackListener as JSON
 * with code 0 and an id, or code -1. Positions are held as BD09 lat/lng and converted to or from
 * gcj02 or wgs84 where JSON is produced or parsed.
 */
package com.welmerex.sprite.bdmap;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.baidu.mapapi.clusterutil.clustering.Cluster;
import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.clusterutil.clustering.ClusterManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.busline.BusLineResult;
import com.baidu.mapapi.search.busline.BusLineSearch;
import com.baidu.mapapi.search.busline.BusLineSearchOption;
import com.baidu.mapapi.search.busline.OnGetBusLineSearchResultListener;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.district.DistrictResult;
import com.baidu.mapapi.search.district.DistrictSearch;
import com.baidu.mapapi.search.district.OnGetDistricSearchResultListener;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.BikingRouteLine;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.welmerex.sprite.bdloc.FHBDLocationComponent;
import com.welmerex.sprite.sdk.common.FHCallBackListener;
import com.welmerex.sprite.sdk.component.ui.FHUIView;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;
import com.welmerex.sprite.v8.ParamObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * onCreate registers this instance as every map and cluster listener it implements. Most handlers
 * fire only when domObject.component is non-null; the map click goes through domObject.fire
 * instead.
 */
public class FHUIBDMap extends FHUIView implements BaiduMap.OnMapClickListener,
        BaiduMap.OnMapDoubleClickListener, BaiduMap.OnMapLongClickListener,
        BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMapLoadedCallback,
        BaiduMap.OnMarkerClickListener, BaiduMap.OnMarkerDragListener,
        BaiduMap.OnMyLocationClickListener,
        ClusterManager.OnClusterClickListener<FHUIBDMap.MyItem>,
        ClusterManager.OnClusterItemClickListener<FHUIBDMap.MyItem> {

    /**
     * Used both as the zoom animated to in onCreate and as the fallback when the zoomLevel
     * attribute is absent. It lies inside the 3 to 21 range that attributeChanged enforces.
     */
    private final static float DEFAULT_ZOOM_LEVEL = 15.0f;

    private MapView mMapView;
    /**
     * mMap and mUISettings stay null until onCreate runs, which is why attributeChanged returns
     * early before then.
     */
    private BaiduMap mMap;
    private UiSettings mUISettings;

    private Activity mActivity;
    /**
     * The two search objects and the cluster manager are created in onCreate and reached by the
     * helper classes through the package getters below.
     */
    private RoutePlanSearch mRoutePlanSearch;
    private DistrictSearch mDistrictSearch;
    private ClusterManager<MyItem> mClusterManager;

    /**
     * The MapView is built from the page's activity at construction so the base view has a
     * concrete view before onCreate; the BaiduMap handle itself is only fetched in onCreate.
     */
    public FHUIBDMap(FHDomObject domObject) {
        super(domObject);
        mActivity = domObject.pageInstance.activity;
        mMapView = new MapView(mActivity);
        // 和基础组件关联
        sysView = mMapView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MapView.onCreate runs before getMap and getUiSettings, and it receives the same bundle
        // that onSaveInstanceState filled.
        mMapView.onCreate(mActivity, savedInstanceState);
        mMap = mMapView.getMap();
        mUISettings = mMap.getUiSettings();

        // 事件监听
        mMap.setOnMapClickListener(this);
        mMap.setOnMapDoubleClickListener(this);
        mMap.setOnMapLongClickListener(this);
        mMap.setOnMapStatusChangeListener(this);
        mMap.setOnMapLoadedCallback(this);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnMarkerDragListener(this);
        mMap.setOnMyLocationClickListener(this);

        // 路线规划
        mRoutePlanSearch = RoutePlanSearch.newInstance();
        // 行政区域搜索
        mDistrictSearch = DistrictSearch.newInstance();
        // 点聚合
        mClusterManager = new ClusterManager<MyItem>(mActivity, mMap);
        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterItemClickListener(this);

        // default zoomLevel is 15.0f
        updateMapStatus("zoomLevel", DEFAULT_ZOOM_LEVEL);

        this.update();
    }

    @Override
    public void onPause() {
        // Each lifecycle hook calls the base class first and then the matching MapView method,
        // keeping the map's rendering in step with the page.
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void destroy() {
        // The MapView is destroyed after the base class has torn itself down; the map and cluster
        // objects are not used after this point.
        super.destroy();
        mMapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the map view's state into the same bundle that a later onCreate passes back to
        // mMapView.onCreate.
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Returns null until onCreate has run.
     */
    public BaiduMap getMap() {
        return mMap;
    }

    /**
     * Package-private accessors let the helper operation classes reach the view, search objects
     * and cluster manager created here; before onCreate only the MapView is non-null.
     */
    MapView getMapView() {
        return mMapView;
    }

    RoutePlanSearch getRouteSearch() {
        return mRoutePlanSearch;
    }

    DistrictSearch getDistrictSearch() {
        return mDistrictSearch;
    }

    ClusterManager<MyItem> getClusterManager() {
        return mClusterManager;
    }

    @Override
    public void attributeChanged(String name, String oldValue, boolean isInit) {
        super.attributeChanged(name, oldValue, isInit);

        // Any attribute change that arrives before onCreate is dropped here and takes effect only
        // if it is applied again after onCreate.
        if (mMap == null || mUISettings == null) {
            return;
        }

        switch (name) {
            case "maptype":
                String maptype = domObject.getAttribute("maptype");
                // Any value other than exactly "satellite", null included, selects the normal map
                // type.
                int mapType = "satellite".equals(maptype) ?
                        BaiduMap.MAP_TYPE_SATELLITE : BaiduMap.MAP_TYPE_NORMAL;
                mMap.setMapType(mapType);
                break;
            case "traffic":
                // When the attribute is missing, traffic defaults to off, while every gesture and
                // control toggle below defaults to on.
                boolean trafficEnabled = domObject.getBoolAttribute("traffic", false);
                mMap.setTrafficEnabled(trafficEnabled);
                break;
            case "gesture":
                // Switches every gesture kind at once; a later change to zoom, scroll, rotate or
                // overLook can turn a single kind back on or off.
                boolean allGesturesEnabled = domObject.getBoolAttribute("gesture", true);
                mUISettings.setAllGesturesEnabled(allGesturesEnabled);
                break;
            case "zoom":
                boolean zoomGesturesEnabled = domObject.getBoolAttribute("zoom", true);
                mUISettings.setZoomGesturesEnabled(zoomGesturesEnabled);
                break;
            case "scroll":
                boolean scrollGesturesEnabled = domObject.getBoolAttribute("scroll", true);
                mUISettings.setScrollGesturesEnabled(scrollGesturesEnabled);
                break;
            case "rotate":
                boolean rotateGesturesEnabled = domObject.getBoolAttribute("rotate", true);
                mUISettings.setRotateGesturesEnabled(rotateGesturesEnabled);
                break;
            case "overLook":
                boolean overlookingGesturesEnabled = domObject.getBoolAttribute("overLook", true);
                mUISettings.setOverlookingGesturesEnabled(overlookingGesturesEnabled);
                break;
            case "compass":
                boolean compassEnabled = domObject.getBoolAttribute("compass", true);
                mUISettings.setCompassEnabled(compassEnabled);
                break;
            case "mapPoi":
                boolean mapPoiEnabled = domObject.getBoolAttribute("mapPoi", true);
                mMap.showMapPoi(mapPoiEnabled);
                break;
            case "scaleControl":
                boolean scaleControlEnabled = domObject.getBoolAttribute("scaleControl", true);
                // The scale and zoom controls belong to the MapView, not to BaiduMap or
                // UiSettings.
                mMapView.showScaleControl(scaleControlEnabled);
                break;
            case "zoomControl":
                boolean zoomControlEnabled = domObject.getBoolAttribute("zoomControl", true);
                mMapView.showZoomControls(zoomControlEnabled);
                break;
            case "zoomLevel":
                float zoomLevel = domObject.getFloatAttribute("zoomLevel", DEFAULT_ZOOM_LEVEL);
                // Clamps to the range 3 to 21 before animating, for example 25 becomes 21 and 1
                // becomes 3, while 12.5 passes through unchanged.
                if (zoomLevel < 3.0f) {
                    zoomLevel = 3.0f;
                } else if (zoomLevel > 21.0f) {
                    zoomLevel = 21.0f;
                }

                updateMapStatus(name, zoomLevel);
                break;
            case "rotateNumber":
                // A missing or unreadable value falls back to the current rotation, so the camera
                // animates to where it already is.
                float rotate = domObject.
                        getFloatAttribute(name, mMap.getMapStatus().rotate);
                updateMapStatus(name, rotate);
                break;
            case "overLookNumber":
                // Same fallback as rotation, using the current overlook angle.
                float overLook = domObject.
                        getFloatAttribute(name, mMap.getMapStatus().overlook);
                updateMapStatus(name, overLook);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a MapStatus that sets only the field the name selects and animates to it; an unknown
     * name builds a status with no field set.
     */
    private void updateMapStatus(String name, float value) {
        MapStatus mMapStatus;
        switch (name) {
            case "zoomLevel":
                mMapStatus = new MapStatus.Builder().zoom(value).build();
                break;
            case "rotateNumber":
                mMapStatus = new MapStatus.Builder().rotate(value).build();
                break;
            case "overLookNumber":
                mMapStatus = new MapStatus.Builder().overlook(value).build();
                break;
            default:
                mMapStatus = new MapStatus.Builder().build();
                break;
        }
        // Uses animateMapStatus, so the camera moves smoothly instead of jumping.
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mMap.animateMapStatus(mMapStatusUpdate);
    }

    /**
     * Fires through domObject.fire without the component check the other handlers use; the payload
     * holds latitude and longitude, or is empty for a null position.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        domObject.fire("click",
                new ParamObject(getLatLngJson(latLng)));
    }

    /**
     * Reports the POI name and, when known, its position, for example
     * {"latitude":39.9,"longitude":116.4,"name":"X"}. Returns true only when the event was fired.
     */
    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        boolean ret = false;

        if (domObject.component != null) {
            JSONObject poiJSONObject = new JSONObject();

            LatLng latLng = mapPoi.getPosition();
            if (latLng != null) {
                FHJsonUtil.putDouble(poiJSONObject, "latitude", latLng.latitude);
                FHJsonUtil.putDouble(poiJSONObject, "longitude", latLng.longitude);
            }

            FHJsonUtil.putString(poiJSONObject, "name", mapPoi.getName());

            domObject.component.fireEvent("poiClick",
                    new ParamObject(poiJSONObject));
            ret = true;
        }

        return ret;
    }

    /**
     * Double and long clicks send the same latitude/longitude payload as a single click, but only
     * when a component exists.
     */
    @Override
    public void onMapDoubleClick(LatLng latLng) {
        if (domObject.component != null) {
            domObject.component.fireEvent("doubleClick",
                    new ParamObject(getLatLngJson(latLng)));
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        if (domObject.component != null) {
            domObject.component.fireEvent("longClick",
                    new ParamObject(getLatLngJson(latLng)));
        }
    }

    /**
     * Each status callback first forwards to the cluster manager so clusters regroup as the camera
     * moves, then fires an event carrying only the camera target (center) coordinates.
     */
    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
        if (mClusterManager != null) {
            mClusterManager.onMapStatusChangeStart(mapStatus);
        }

        if (domObject.component != null) {
            domObject.component.fireEvent("mapStatusChangeStart",
                    new ParamObject(getLatLngJson(mapStatus.target)));
        }
    }

    /**
     * An overload with an extra int parameter and no override annotation; its body is empty, so it
     * neither updates clusters nor fires an event.
     */
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
        if (mClusterManager != null) {
            mClusterManager.onMapStatusChange(mapStatus);
        }

        if (domObject.component != null) {
            domObject.component.fireEvent("mapStatusChange",
                    new ParamObject(getLatLngJson(mapStatus.target)));
        }
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        if (mClusterManager != null) {
            mClusterManager.onMapStatusChangeFinish(mapStatus);
        }

        if (domObject.component != null) {
            domObject.component.fireEvent("mapStatusChangeFinish",
                    new ParamObject(getLatLngJson(mapStatus.target)));
        }
    }

    /**
     * Fires "loaded" with no payload once the map reports it has loaded.
     */
    @Override
    public void onMapLoaded() {
        if (domObject.component != null) {
            domObject.component.fireEvent("loaded");
        }
    }

    /**
     * The cluster manager sees every marker click first. Then markClick is fired with the marker's
     * JSON, and an info window opens for the id from that JSON, but only when MarkerOperation
     * holds both a marker and a view under that id. Returns true only when a component exists.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        boolean ret = false;

        if (mClusterManager != null) {
            mClusterManager.onMarkerClick(marker);
        }

        if (domObject.component != null) {
            JSONObject markerJSONObject = getMarkerJson(marker);
            domObject.component.fireEvent("markClick",
                    new ParamObject(markerJSONObject));
            String id = FHJsonUtil.getString(markerJSONObject, "id");
            // MarkerOperation keeps its maps in static fields, so this new instance sees the
            // markers and views registered by any other instance.
            MarkerOperation markerOperation = new MarkerOperation();
            markerOperation.showInfoWindow(getMap(), id);
            ret = true;
        }

        return ret;
    }

    /**
     * The three drag callbacks send the full marker JSON, so the reported position is converted
     * back to the marker's own coordinate type.
     */
    @Override
    public void onMarkerDrag(Marker marker) {
        if (domObject.component != null) {
            domObject.component.fireEvent("markDrag",
                    new ParamObject(getMarkerJson(marker)));
        }
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        if (domObject.component != null) {
            domObject.component.fireEvent("markDragEnd",
                    new ParamObject(getMarkerJson(marker)));
        }
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        if (domObject.component != null) {
            domObject.component.fireEvent("markDragStart",
                    new ParamObject(getMarkerJson(marker)));
        }
    }

    /**
     * The reported position comes from FHBDLocationComponent's current latitude and longitude
     * rather than from the map's location layer. Returns true only when the event was fired.
     */
    @Override
    public boolean onMyLocationClick() {
        boolean ret = false;
        if (domObject.component != null) {
            double latitude = FHBDLocationComponent.getCurrentLatitude();
            double longitude = FHBDLocationComponent.getCurrentLongitude();
            domObject.component.fireEvent("locationClick",
                    new ParamObject(getLatLngJson(new LatLng(latitude, longitude))));
            ret = true;
        }

        return ret;
    }

    /**
     * A null position gives an empty object rather than null, so callers can always wrap the
     * result in a ParamObject.
     */
    private JSONObject getLatLngJson(LatLng latLng) {
        JSONObject latLngJSONObject = new JSONObject();

        if (latLng != null) {
            FHJsonUtil.putDouble(latLngJSONObject, "latitude", latLng.latitude);
            FHJsonUtil.putDouble(latLngJSONObject, "longitude", latLng.longitude);
        }

        return latLngJSONObject;
    }

    /**
     * Turns a marker into JSON using the extra-info bundle attached to it: id, icon, coordinate
     * type, the animation as a name, and the data string parsed as JSON. A null marker gives an
     * empty object.
     */
    private JSONObject getMarkerJson(Marker marker) {
        JSONObject markerJSONObject = new JSONObject();

        if (marker != null) {
            LatLng sourceLatlng = marker.getPosition();
            LatLng latlng = sourceLatlng;
            Bundle extraInfo = marker.getExtraInfo();
            String animateType;
            if (extraInfo != null) {
                FHJsonUtil.putString(markerJSONObject, "id", extraInfo.getString("id"));
                FHJsonUtil.putString(markerJSONObject, "icon", extraInfo.getString("icon"));
                String coorType = extraInfo.getString("coorType");
                FHJsonUtil.putString(markerJSONObject, "coorType", coorType);

                int animateTypeValue = extraInfo.getInt("animateType");
                // The bundle stores the animation as an enum ordinal; it maps back to "drop" or
                // "grow", and any other value is reported as "none".
                if (animateTypeValue == MarkerOptions.MarkerAnimateType.drop.ordinal()) {
                    animateType = "drop";
                } else if (animateTypeValue == MarkerOptions.MarkerAnimateType.grow.ordinal()) {
                    animateType = "grow";
                } else {
                    animateType = "none";
                }

                // 将原始坐标转换为需要输出到前端的坐标系
                if ("gcj02".equalsIgnoreCase(coorType)) {
                    // The marker is stored in BD09. For example, a marker created with coorType
                    // "wgs84" is reported back in WGS84, while "bd09ll" or any unrecognized type
                    // is reported unchanged.
                    latlng = FHBDMapUtil.bd09llToGcj02(sourceLatlng);
                } else if ("wgs84".equalsIgnoreCase(coorType)) {
                    latlng = FHBDMapUtil.bd09llToWgs84(sourceLatlng);
                }

                FHJsonUtil.putJsonObject(markerJSONObject, "data",
                        FHJsonUtil.string2JsonObject(extraInfo.getString("data")));
            } else {
                // Without extra info, id, icon and coorType are empty strings, the animation is
                // "none", no data key is written, and the BD09 position is reported as is.
                FHJsonUtil.putString(markerJSONObject, "id", "");
                FHJsonUtil.putString(markerJSONObject, "icon", "");
                FHJsonUtil.putString(markerJSONObject, "coorType", "");
                animateType = "none";
            }

            FHJsonUtil.putDouble(markerJSONObject, "latitude", latlng.latitude);
            FHJsonUtil.putDouble(markerJSONObject, "longitude", latlng.longitude);
            FHJsonUtil.putString(markerJSONObject, "title", marker.getTitle());
            FHJsonUtil.putBoolean(markerJSONObject, "draggable", marker.isDraggable());
            FHJsonUtil.putBoolean(markerJSONObject, "perspective", marker.isPerspective());
            FHJsonUtil.putString(markerJSONObject, "animateType", animateType);
            FHJsonUtil.putFloat(markerJSONObject, "rotate", marker.getRotate());
            FHJsonUtil.putFloat(markerJSONObject, "alpha", marker.getAlpha());
        }

        return markerJSONObject;
    }

    /**
     * Fires clusterClick with the cluster's size and the JSON of each item. It always returns
     * false, whatever happened.
     */
    @Override
    public boolean onClusterClick(Cluster<MyItem> cluster) {
        boolean ret = false;

        if (domObject.component != null) {
            domObject.component.fireEvent("clusterClick",
                    new ParamObject(getClusterJson(cluster)));
        }

        return ret;
    }

    /**
     * Items flagged with a pop view open their registered info window under the item's numeric id
     * as a string, for example id 3 looks up "3", and they do not fire clusterMarkClick. All other
     * items fire that event. Always returns false.
     */
    @Override
    public boolean onClusterItemClick(MyItem myItem) {
        boolean ret = false;

        if (domObject.component != null && myItem != null) {
            if (myItem.isHasPopView()) {
                MyItemOperation myItemOperation = new MyItemOperation();
                myItemOperation.showInfoWindow(getMap(), "" + myItem.getId());
            } else {
                domObject.component.fireEvent("clusterMarkClick",
                        new ParamObject(getClusterItemJson(myItem)));
            }
        }

        return ret;
    }

    /**
     * Produces {"size": n, "marks": [...]}, with one getClusterItemJson entry per item in the
     * order getItems returns them.
     */
    private JSONObject getClusterJson(@NonNull Cluster<MyItem> cluster) {
        JSONObject clusterJSONObject = new JSONObject();

        // 簇中包含的ClusterItem的个数
        FHJsonUtil.putInt(clusterJSONObject, "size", cluster.getSize());

        // 簇中包含的ClusterItem列表
        JSONArray clusterItemJSONArray = new JSONArray();
        for (MyItem item : cluster.getItems()) {
            JSONObject clusterItemJSONObject = getClusterItemJson(item);
            clusterItemJSONArray.put(clusterItemJSONObject);
        }
        FHJsonUtil.putObject(clusterJSONObject, "marks", clusterItemJSONArray);

        return clusterJSONObject;
    }

    private JSONObject getClusterItemJson(@NonNull MyItem clusterItem) {
        JSONObject clusterItemJSONObject = new JSONObject();

        // clusterItem的id
        LatLng sourceLatlng = clusterItem.getPosition();
        // The JSON id is the registry key found by position, not the item's numeric id. It is an
        // empty string when no registered item has an equal position.
        String id = getMyItemId(sourceLatlng);
        FHJsonUtil.putString(clusterItemJSONObject, "id", id);

        // 向前端输出的坐标系，和原始坐标系保持一致
        String coorType = clusterItem.getCoorType();
        double sourceLatitude = sourceLatlng.latitude;
        double sourceLongitude = sourceLatlng.longitude;
        // Converts the stored BD09 position back to the item's own coordinate type, so the front
        // end gets the same system it supplied.
        LatLng latlng = FHBDMapUtil.fromBD09ll(sourceLatitude, sourceLongitude, coorType);

        // ClusterItem的定位点
        double latitude = latlng.latitude;
        double longitude = latlng.longitude;
        FHJsonUtil.putDouble(clusterItemJSONObject, "latitude", latitude);
        FHJsonUtil.putDouble(clusterItemJSONObject, "longitude", longitude);
        // ClusterItem的图标
        FHJsonUtil.putString(clusterItemJSONObject, "icon", clusterItem.getIconPath());
        // ClusterItem原始的经纬度坐标系类型
        FHJsonUtil.putString(clusterItemJSONObject, "coorType", coorType);
        // ClusterItem的title
        FHJsonUtil.putString(clusterItemJSONObject, "title", clusterItem.getTitle());
        // ClusterItem的data
        FHJsonUtil.putJsonObject(clusterItemJSONObject, "data", clusterItem.getData());

        return clusterItemJSONObject;
    }

    /**
     * Works in two passes over the shared item registry. The first finds an item whose position
     * equals the given one; the second finds the key whose value equals that item under
     * MyItem.equals. If two items share a position, the one the HashMap iterates first wins, and
     * HashMap order is not defined. An empty registry returns "".
     */
    private String getMyItemId(LatLng latLng) {
        String ret = "";

        Map<String, MyItem> myItemMap = MyItemOperation.getMyItemMap();
        Collection<MyItem> myItemCollection = myItemMap.values();

        if (myItemCollection.size() > 0) {
            MyItem myItem = null;
            for (MyItem item : myItemCollection) {
                if (item.getPosition().equals(latLng)) {
                    myItem = item;
                    break;
                }
            }

            if (myItem != null) {
                Set<Map.Entry<String, MyItem>> entrySet = myItemMap.entrySet();
                for (Map.Entry<String, MyItem> mEntry : entrySet) {
                    if (mEntry.getValue().equals(myItem)) {
                        ret = mEntry.getKey();
                        break;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * A cluster point holding its BD09 position, the coordinate type it arrived in, display
     * settings, attached data and an optional custom view used as its icon.
     */
    static class MyItem implements ClusterItem {

        /**
         * A static counter shared by every instance. Pre-increment from -1 makes the first id 0,
         * the next 1, and so on; ids are never reused within the process.
         */
        private static int count = -1;

        /**
         * Decides in onClusterItemClick whether a click opens an info window instead of firing
         * clusterMarkClick.
         */
        private boolean hasPopView = false;

        private int id;
        // 定位点，初始必需坐标
        private LatLng position;
        // 经纬度的坐标类型
        private String coorType;
        // 图标路径
        private String iconPath;
        private int iconWidth;
        private int iconHeight;
        // 标题
        private String title;
        private int titleSize;
        private int titleColor;
        private int titleWidth;
        private FHBDMapComponent.LAYOUT_TYPE layoutType;
        // 附加的数据
        private JSONObject data;
        // 自定义布局
        private View view;

        /**
         * Each new item takes the next value from the shared counter.
         */
        MyItem(LatLng latLng) {
            position = latLng;
            id = ++count;
        }

        /**
         * Keeps the old item's id and position, so the copy equals the original. hasPopView is not
         * among the copied fields and stays false.
         */
        MyItem(MyItem oldItem) {
            id = oldItem.getId();
            position = oldItem.getPosition();
            coorType = oldItem.getCoorType();
            iconPath = oldItem.getIconPath();
            iconWidth = oldItem.getIconWidth();
            iconHeight = oldItem.getIconHeight();
            title = oldItem.getTitle();
            titleSize = oldItem.getTitleSize();
            titleColor = oldItem.getTitleColor();
            titleWidth = oldItem.getTitleWidth();
            layoutType = oldItem.getLayoutType();
            data = oldItem.getData();
            view = oldItem.getView();
        }

        public int getId() {
            return id;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        public void setPosition(LatLng position) {
            this.position = position;
        }

        String getCoorType() {
            return coorType;
        }

        void setCoorType(String coorType) {
            this.coorType = coorType;
        }

        String getIconPath() {
            return iconPath;
        }

        void setIconPath(String iconPath) {
            this.iconPath = iconPath;
        }

        int getIconWidth() {
            return iconWidth;
        }

        void setIconWidth(int iconWidth) {
            this.iconWidth = iconWidth;
        }

        int getIconHeight() {
            return iconHeight;
        }

        void setIconHeight(int iconHeight) {
            this.iconHeight = iconHeight;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        int getTitleSize() {
            return titleSize;
        }

        void setTitleSize(int titleSize) {
            this.titleSize = titleSize;
        }

        int getTitleColor() {
            return titleColor;
        }

        void setTitleColor(int titleColor) {
            this.titleColor = titleColor;
        }

        int getTitleWidth() {
            return titleWidth;
        }

        void setTitleWidth(int titleWidth) {
            this.titleWidth = titleWidth;
        }

        FHBDMapComponent.LAYOUT_TYPE getLayoutType() {
            return layoutType;
        }

        void setLayoutType(FHBDMapComponent.LAYOUT_TYPE layoutType) {
            this.layoutType = layoutType;
        }

        public JSONObject getData() {
            return data;
        }

        public void setData(JSONObject data) {
            this.data = data;
        }

        public void setView(View view) {
            this.view = view;
        }

        public View getView() {
            return view;
        }

        /**
         * Without a custom view it falls back to the bundled marker drawable, and each call builds
         * a new descriptor. MyItemOperation.showInfoWindow uses this bitmap's height for its
         * offset.
         */
        @Override
        public BitmapDescriptor getBitmapDescriptor() {
            return view == null ? BitmapDescriptorFactory.fromResource(R.drawable.fh_ic_marker) :
                    BitmapDescriptorFactory.fromView(view);
        }

        boolean isHasPopView() {
            return hasPopView;
        }

        void setHasPopView(boolean hasPopView) {
            this.hasPopView = hasPopView;
        }

        /**
         * Two items are equal when their hashes match and they share both id and position. Since
         * the hash depends only on the id, the hash check only rules out different ids early.
         */
        @Override
        public boolean equals(Object obj) {
            boolean ret = false;

            if (this == obj) {
                ret = true;
            } else if (obj instanceof MyItem) {
                if (obj.hashCode() != this.hashCode()) {
                    return ret;
                }

                MyItem item = (MyItem) obj;
                if (item.getId() == this.getId()
                        && item.getPosition().equals(this.getPosition())) {
                    ret = true;
                }
            }

            return ret;
        }

        /**
         * Addition binds tighter than XOR, so the result is (id + 1) ^ 31. For example, id 0 gives
         * 1 ^ 31 = 30, and id 1 gives 2 ^ 31 = 29.
         */
        @Override
        public int hashCode() {
            int prime = 1;

            int hashCode = prime;
            hashCode = this.getId() + hashCode ^ 0x1f;

            return hashCode;
        }
    }

    /**
     * Registry of cluster items and their info-window views, kept in static maps so every instance
     * shares them.
     */
    static class MyItemOperation {

        /**
         * getMyItemMap exposes this map itself, not a copy, and getMyItemId searches it.
         */
        private static Map<String, MyItem> myItemMap = new HashMap<>();
        private static Map<String, View> mViewMap = new HashMap<>();

        static Map<String, MyItem> getMyItemMap() {
            return myItemMap;
        }

        MyItem getItem(String id) {
            return myItemMap.get(id);
        }

        View getView(String id) {
            return mViewMap.containsKey(id) ? mViewMap.get(id) : null;
        }

        /**
         * A view is stored only when non-null, so an item added without one never gets an info
         * window. Re-adding an id replaces its item.
         */
        void addItem(String id, MyItem clusterItem, View view) {
            myItemMap.put(id, clusterItem);
            if (view != null) {
                mViewMap.put(id, view);
            }
        }

        /**
         * Returns true only when an item was registered under the id; the id's view is removed
         * either way.
         */
        boolean removeItem(String id) {
            MyItem item = myItemMap.remove(id);
            mViewMap.remove(id);
            return item != null;
        }

        void clearItems() {
            myItemMap.clear();
        }

        /**
         * The window opens only when both a view and an item exist for the id. The offset is the
         * icon height plus 2 pixels, negated: a 60-pixel icon gives -62, so the window is placed
         * clear of the icon.
         */
        void showInfoWindow(@NonNull BaiduMap baiduMap, String id) {
            View view = mViewMap.get(id);
            MyItem clusterItem = myItemMap.get(id);
            if (view != null && clusterItem != null) {
                LatLng position = clusterItem.getPosition();
                int offsetY = -clusterItem.getBitmapDescriptor().getBitmap().getHeight() - 2;
                InfoWindow infoWindow = new InfoWindow(view, position, offsetY);
                baiduMap.showInfoWindow(infoWindow);
            }
        }

        void hideInfoWindow(@NonNull BaiduMap baiduMap) {
            baiduMap.hideInfoWindow();
        }
    }

    /**
     * Finds a bus or subway line by name within a city and draws it. The overlays themselves are
     * tracked statically by FHBusLineOverlay.
     */
    static class BusLineSearchOperation {

        /**
         * Runs two chained asynchronous searches, a POI keyword search and then a bus-line search.
         * Every path through the POI result calls the callback once, with code 0 and the overlay
         * id on success, or code -1.
         */
        void markBusLine(final Activity activity, final String city, String linename,
                         final BaiduMap baiduMap, final FHCallBackListener callBackListener) {
            // A new PoiSearch is created per call and destroyed at the start of its own result
            // callback, so each instance serves exactly one search.
            final PoiSearch poiSearch = PoiSearch.newInstance();
            poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
                @Override
                public void onGetPoiResult(PoiResult poiResult) {
                    poiSearch.destroy();
                    final JSONObject resultJSONObject = new JSONObject();

                    // A null result or any error code leads to the final else and reports -1.
                    if (poiResult != null && poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
                        List<String> uidList = new ArrayList<>();
                        List<PoiInfo> allPoi = poiResult.getAllPoi();
                        // Only POIs typed as bus or subway lines are kept; other matches for the
                        // keyword are ignored.
                        for (PoiInfo poi : allPoi) {
                            if (poi.type == PoiInfo.POITYPE.BUS_LINE
                                    || poi.type == PoiInfo.POITYPE.SUBWAY_LINE) {
                                uidList.add(poi.uid);
                            }
                        }

                        // When no line-type POI was found, -1 is reported and no bus-line search
                        // starts.
                        if (uidList.size() <= 0) {
                            FHJsonUtil.putInt(resultJSONObject, "code", -1);
                            callBackListener.callBack(resultJSONObject);
                        } else {
                            final BusLineSearch busLineSearch = BusLineSearch.newInstance();
                            busLineSearch.setOnGetBusLineSearchResultListener(new OnGetBusLineSearchResultListener() {
                                @Override
                                public void onGetBusLineResult(BusLineResult busLineResult) {
                                    // Like the PoiSearch, the BusLineSearch is destroyed as soon
                                    // as its single result arrives.
                                    busLineSearch.destroy();
                                    if (busLineResult != null
                                            && busLineResult.error == SearchResult.ERRORNO.NO_ERROR) {
                                        FHBusLineOverlay overlay = new FHBusLineOverlay(activity, baiduMap);
                                        // Makes the new overlay the map's marker-click listener,
                                        // the same slot onCreate filled with this component.
                                        baiduMap.setOnMarkerClickListener(overlay);
                                        // The id from getId is set back on the overlay, used as
                                        // the key for addToMap, and returned to the caller, who
                                        // passes it to removeBusLine.
                                        String id = overlay.getId();
                                        overlay.setId(id);
                                        overlay.setData(busLineResult);
                                        overlay.addToMap(id);
                                        overlay.zoomToSpan();
                                        FHJsonUtil.putInt(resultJSONObject, "code", 0);
                                        FHJsonUtil.putString(resultJSONObject, "id", id);
                                        callBackListener.callBack(resultJSONObject);
                                    } else {
                                        FHJsonUtil.putInt(resultJSONObject, "code", -1);
                                        callBackListener.callBack(resultJSONObject);
                                    }
                                }
                            });
                            // Only the first matching line uid is searched, in the same city as
                            // the keyword search.
                            busLineSearch.searchBusLine((new BusLineSearchOption()
                                    .city(city)
                                    .uid(uidList.get(0))));
                        }
                    } else {
                        FHJsonUtil.putInt(resultJSONObject, "code", -1);
                        callBackListener.callBack(resultJSONObject);
                    }
                }

                // Detail and indoor POI results are not requested by this flow, so their handlers
                // do nothing.
                @Override
                public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

                }

                @Override
                public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

                }
            });
            poiSearch.searchInCity((new PoiCitySearchOption())
                    .city(city)
                    .keyword(linename));
        }

        /**
         * Removal by id and clearing both go through FHBusLineOverlay's static state, so no
         * instance of this class is involved.
         */
        void removeBusLine(String id) {
            FHBusLineOverlay.removeFromMap(id);
        }

        void clearBusLines() {
            FHBusLineOverlay.clearOverlays();
        }
    }

    /**
     * Draws administrative district outlines as filled polygons and tracks them by string id for
     * later removal.
     */
    static class DistrictSearchOperation {

        /**
         * Static counter shared by every instance, producing ids "0", "1", "2" and so on for
         * districts. It is separate from the marker and geometry counters, so those can hand out
         * the same strings.
         */
        private static int mId = 0;
        /**
         * Each district id maps to every polygon drawn for it, because one district can come back
         * as several outlines.
         */
        private static Map<String, List<Overlay>> mDistrictOverlayMap = new HashMap<>();

        public String getId() {
            return "" + mId++;
        }

        /**
         * Only installs the result listener, replacing any earlier one on this DistrictSearch. The
         * search itself has to be started afterwards on the same DistrictSearch for anything to be
         * drawn.
         */
        void markDistrict(DistrictSearch districtSearch, final BaiduMap baiduMap, final int color,
                          final int width, final int fillColor,
                          final FHCallBackListener callBackListener) {
            districtSearch.setOnDistrictSearchListener(new OnGetDistricSearchResultListener() {
                @Override
                public void onGetDistrictResult(DistrictResult districtResult) {
                    final JSONObject resultJSONObject = new JSONObject();

                    if (districtResult != null
                            && districtResult.error == SearchResult.ERRORNO.NO_ERROR) {
                        List<List<LatLng>> polyLines = districtResult.getPolylines();
                        // With no outlines, -1 is reported and nothing is drawn or registered.
                        if (polyLines == null) {
                            FHJsonUtil.putInt(resultJSONObject, "code", -1);
                            callBackListener.callBack(resultJSONObject);
                        } else {
                            List<Overlay> overlayList = new ArrayList<>();
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            // One polygon per outline, all with the same stroke width, stroke
                            // color and fill. Every point also feeds a single bounds builder, so a
                            // district made of several parts is framed as one area.
                            for (List<LatLng> polyline : polyLines) {
                                OverlayOptions ooPolyline = new PolygonOptions()
                                        .points(polyline)
                                        .stroke(new Stroke(width, color))
                                        .fillColor(fillColor);
                                Overlay overlay = baiduMap.addOverlay(ooPolyline);
                                overlayList.add(overlay);

                                // Collect the polygon points so they can be fitted to the screen.
                                for (LatLng latLng : polyline) {
                                    builder.include(latLng);
                                }
                            }
                            // Fit all polygons into the screen.
                            baiduMap.setMapStatus(MapStatusUpdateFactory.
                                    newLatLngBounds(builder.build()));

                            // The id is taken only after drawing succeeds, so failed searches do
                            // not use up ids.
                            String id = getId();
                            mDistrictOverlayMap.put(id, overlayList);
                            FHJsonUtil.putInt(resultJSONObject, "code", 0);
                            FHJsonUtil.putString(resultJSONObject, "id", id);
                            callBackListener.callBack(resultJSONObject);
                        }
                    } else {
                        FHJsonUtil.putInt(resultJSONObject, "code", -1);
                        callBackListener.callBack(resultJSONObject);
                    }
                }
            });
        }

        /**
         * Removes every polygon of the district from the map before dropping the entry; an unknown
         * id does nothing.
         */
        void removeDistrict(String id) {
            if (mDistrictOverlayMap.containsKey(id)) {
                List<Overlay> overlayList = mDistrictOverlayMap.get(id);
                for (Overlay overlay : overlayList) {
                    overlay.remove();
                }

                mDistrictOverlayMap.remove(id);
            }
        }

        /**
         * Takes every registered polygon off the map, then empties the registry.
         */
        void clearDistricts() {
            if (mDistrictOverlayMap.size() > 0) {
                Set<Map.Entry<String, List<Overlay>>> entrySets
                        = mDistrictOverlayMap.entrySet();
                for (Map.Entry<String, List<Overlay>> mEntry : entrySets) {
                    String id = mEntry.getKey();
                    // Looking up the key again returns the same list the entry already holds.
                    List<Overlay> overlayList = mDistrictOverlayMap.get(id);
                    for (Overlay overlay : overlayList) {
                        overlay.remove();
                    }
                }

                mDistrictOverlayMap.clear();
            }
        }
    }

    /**
     * Draws walking, transit, driving or biking routes from a RoutePlanSearch; the route overlays
     * are tracked statically by FHOverlayManager.
     */
    static class RoutePlanSearchOperation {

        /**
         * Only installs one result listener on the given RoutePlanSearch, replacing any earlier
         * one; the caller then starts the actual route search. The callback fires once for each
         * handled result type.
         */
        void getRoute(final Context context, RoutePlanSearch routePlanSearch, final BaiduMap baiduMap,
                      final FHCallBackListener callBackListener) {
            routePlanSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
                @Override
                public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
                    final JSONObject resultJSONObject = new JSONObject();

                    if (walkingRouteResult != null
                            && walkingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                        // Only the first route line is drawn. A successful result with no lines
                        // reports -1, and the callback runs once on either branch.
                        if (walkingRouteResult.getRouteLines().size() >= 1) {
                            WalkingRouteLine line = walkingRouteResult.getRouteLines().get(0);
                            FHWalkingRouteOverlay walkingRouteOverlay
                                    = new FHWalkingRouteOverlay(context, baiduMap);
                            // The overlay becomes the map's marker-click listener, the same slot
                            // this component took in onCreate.
                            baiduMap.setOnMarkerClickListener(walkingRouteOverlay);
                            // The id comes from the overlay, is set back on it, serves as the
                            // addToMap key and is returned for removeRoute.
                            String id = walkingRouteOverlay.getId();
                            walkingRouteOverlay.setId(id);
                            walkingRouteOverlay.setData(line);
                            walkingRouteOverlay.addToMap(id);
                            walkingRouteOverlay.zoomToSpan();
                            FHJsonUtil.putInt(resultJSONObject, "code", 0);
                            FHJsonUtil.putString(resultJSONObject, "id", id);
                        } else {
                            FHJsonUtil.putInt(resultJSONObject, "code", -1);
                        }
                        callBackListener.callBack(resultJSONObject);
                    } else {
                        FHJsonUtil.putInt(resultJSONObject, "code", -1);
                        callBackListener.callBack(resultJSONObject);
                    }
                }

                @Override
                public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
                    // Transit results follow the same steps as walking: the first line only, an
                    // overlay, a zoom to fit, then code 0 with the id, or -1.
                    final JSONObject resultJSONObject = new JSONObject();

                    if (transitRouteResult != null
                            && transitRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                        if (transitRouteResult.getRouteLines().size() >= 1) {
                            TransitRouteLine line = transitRouteResult.getRouteLines().get(0);
                            FHTransitRouteOverlay transitRouteOverlay
                                    = new FHTransitRouteOverlay(context, baiduMap);
                            baiduMap.setOnMarkerClickListener(transitRouteOverlay);
                            String id = transitRouteOverlay.getId();
                            transitRouteOverlay.setId(id);
                            transitRouteOverlay.setData(line);
                            transitRouteOverlay.addToMap(id);
                            transitRouteOverlay.zoomToSpan();
                            FHJsonUtil.putInt(resultJSONObject, "code", 0);
                            FHJsonUtil.putString(resultJSONObject, "id", id);
                        } else {
                            FHJsonUtil.putInt(resultJSONObject, "code", -1);
                        }
                        callBackListener.callBack(resultJSONObject);
                    } else {
                        FHJsonUtil.putInt(resultJSONObject, "code", -1);
                        callBackListener.callBack(resultJSONObject);
                    }
                }

                // Mass-transit results are not handled, so such a search never reaches the
                // callback.
                @Override
                public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

                }

                @Override
                public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
                    // Driving results follow the same first-line, overlay, zoom and report steps
                    // as walking.
                    final JSONObject resultJSONObject = new JSONObject();

                    if (drivingRouteResult != null
                            && drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                        if (drivingRouteResult.getRouteLines().size() >= 1) {
                            DrivingRouteLine line = drivingRouteResult.getRouteLines().get(0);
                            FHDrivingRouteOverlay drivingRouteOverlay
                                    = new FHDrivingRouteOverlay(context, baiduMap);
                            baiduMap.setOnMarkerClickListener(drivingRouteOverlay);
                            String id = drivingRouteOverlay.getId();
                            drivingRouteOverlay.setId(id);
                            drivingRouteOverlay.setData(line);
                            drivingRouteOverlay.addToMap(id);
                            drivingRouteOverlay.zoomToSpan();
                            FHJsonUtil.putInt(resultJSONObject, "code", 0);
                            FHJsonUtil.putString(resultJSONObject, "id", id);
                        } else {
                            FHJsonUtil.putInt(resultJSONObject, "code", -1);
                        }
                        callBackListener.callBack(resultJSONObject);
                    } else {
                        FHJsonUtil.putInt(resultJSONObject, "code", -1);
                        callBackListener.callBack(resultJSONObject);
                    }
                }

                // Indoor route results are ignored, so no callback is made for them.
                @Override
                public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

                }

                @Override
                public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
                    // Biking results follow the same first-line, overlay, zoom and report steps as
                    // walking.
                    final JSONObject resultJSONObject = new JSONObject();

                    if (bikingRouteResult != null
                            && bikingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                        if (bikingRouteResult.getRouteLines().size() >= 1) {
                            BikingRouteLine line = bikingRouteResult.getRouteLines().get(0);
                            FHBikingRouteOverlay bikingRouteOverlay
                                    = new FHBikingRouteOverlay(context, baiduMap);
                            baiduMap.setOnMarkerClickListener(bikingRouteOverlay);
                            String id = bikingRouteOverlay.getId();
                            bikingRouteOverlay.setId(id);
                            bikingRouteOverlay.setData(line);
                            bikingRouteOverlay.addToMap(id);
                            bikingRouteOverlay.zoomToSpan();
                            FHJsonUtil.putInt(resultJSONObject, "code", 0);
                            FHJsonUtil.putString(resultJSONObject, "id", id);
                        } else {
                            FHJsonUtil.putInt(resultJSONObject, "code", -1);
                        }
                        callBackListener.callBack(resultJSONObject);
                    } else {
                        FHJsonUtil.putInt(resultJSONObject, "code", -1);
                        callBackListener.callBack(resultJSONObject);
                    }
                }
            });
        }

        /**
         * Both removal and clearing go through FHOverlayManager's static state, which holds the
         * ids handed out by the route overlays.
         */
        void removeRoute(String id) {
            FHOverlayManager.removeFromMap(id);
        }

        void clearRoutes() {
            FHOverlayManager.clearOverlays();
        }
    }

    /**
     * Static id registry for plain map overlays created outside this class.
     */
    static class GeometryOperation {

        /**
         * Geometry ids count "0", "1" and so on independently of markers and districts, so ids are
         * unique only within geometries.
         */
        private static int mGeometryId = 0;
        private static Map<String, Overlay> mOverlayMap = new HashMap<>();

        public String getId() {
            return "" + mGeometryId++;
        }

        Map<String, Overlay> getOverlayMap() {
            return mOverlayMap;
        }

        /**
         * Putting an existing id replaces the overlay stored for it.
         */
        void addOverlay(String id, Overlay overlay) {
            mOverlayMap.put(id, overlay);
        }

        /**
         * Drops only the registry entry; the overlay stays on the map unless the caller removes
         * it. clearOverlays behaves the same way for all entries.
         */
        void removeOverlay(String id) {
            if (mOverlayMap.containsKey(id)) {
                mOverlayMap.remove(id);
            }
        }

        void clearOverlays() {
            mOverlayMap.clear();
        }

        /**
         * Returns null for an id that was never added or has already been removed.
         */
        Overlay getOverlay(String id) {
            return mOverlayMap.containsKey(id) ? mOverlayMap.get(id) : null;
        }
    }

    /**
     * Static registry of markers and their info-window views, plus helpers for parsing marker
     * options. onMarkerClick reads it through a fresh instance.
     */
    static class MarkerOperation {

        /**
         * Marker ids "0", "1" and so on come from a counter shared by every instance and are never
         * reused.
         */
        private static int mId = 0;
        private static Map<String, Marker> mMarkerMap = new HashMap<>();
        private static Map<String, View> mViewMap = new HashMap<>();

        public String getId() {
            return "" + mId++;
        }

        Marker getMarker(String id) {
            return mMarkerMap.containsKey(id) ? mMarkerMap.get(id) : null;
        }

        View getView(String id) {
            return mViewMap.containsKey(id) ? mViewMap.get(id) : null;
        }

        static Map<String, Marker> getMarkerMap() {
            return mMarkerMap;
        }

        /**
         * A null view gives a null descriptor, leaving the choice of a default icon to the caller.
         */
        BitmapDescriptor getBitmapDescriptor(View view) {
            return view == null ? null : BitmapDescriptorFactory.fromView(view);
        }

        /**
         * Matching ignores case, so "GROW" and "grow" both give grow. Null, empty or unrecognized
         * names give none.
         */
        MarkerOptions.MarkerAnimateType parseAnimateType(String animateType) {
            MarkerOptions.MarkerAnimateType ret;

            if (TextUtils.isEmpty(animateType)) {
                ret = MarkerOptions.MarkerAnimateType.none;
            } else if (animateType.equalsIgnoreCase("grow")) {
                ret = MarkerOptions.MarkerAnimateType.grow;
            } else if (animateType.equalsIgnoreCase("drop")) {
                ret = MarkerOptions.MarkerAnimateType.drop;
            } else {
                ret = MarkerOptions.MarkerAnimateType.none;
            }

            return ret;
        }

        /**
         * Precondition: coorType must not be null, since equalsIgnoreCase is called on it. gcj02
         * and wgs84 input is converted to BD09 lat/lng; any other type is taken as BD09 already.
         */
        LatLng parseCoord(double latitude, double longitude, String coorType) {
            // 将用户输入的坐标转换为百度经纬度坐标系
            LatLng latlng = new LatLng(latitude, longitude);
            if (coorType.equalsIgnoreCase("gcj02")) {
                latlng = FHBDMapUtil.convertToBd09ll(latlng, "gcj02");
            } else if (coorType.equalsIgnoreCase("wgs84")) {
                latlng = FHBDMapUtil.convertToBd09ll(latlng, "wgs84");
            }

            return latlng;
        }

        void addMarker(String id, Marker marker, View view) {
            mMarkerMap.put(id, marker);
            if (view != null) {
                mViewMap.put(id, view);
            }
        }

        /**
         * putAll overwrites markers already stored under the same ids. Views are merged only when
         * a non-empty view map is given.
         */
        void addMarkers(Map<String, Marker> markerMap, Map<String, View> viewMap) {
            mMarkerMap.putAll(markerMap);
            if (viewMap != null && viewMap.size() > 0) {
                mViewMap.putAll(viewMap);
            }
        }

        /**
         * Behaves like addMarker: passing a null view keeps the view previously stored for the id.
         */
        void updateMarker(String id, Marker marker, View view) {
            mMarkerMap.put(id, marker);
            if (view != null) {
                mViewMap.put(id, view);
            }
        }

        /**
         * The view is removed only when a marker was registered under the id.
         */
        void removeMarker(String id) {
            if (mMarkerMap.containsKey(id)) {
                mMarkerMap.remove(id);
                mViewMap.remove(id);
            }
        }

        /**
         * A null or empty set does nothing; each id is removed as removeMarker does.
         */
        public void removeMarkers(Set<String> idSet) {
            if (idSet != null && idSet.size() > 0) {
                for (String id : idSet) {
                    removeMarker(id);
                }
            }
        }

        void clearMarkers() {
            mMarkerMap.clear();
            mViewMap.clear();
        }

        /**
         * Needs a registered marker with a position, a registered view, and an icon. The icon
         * comes from getIcon, or the first frame of getIcons for markers with several icons.
         */
        void showInfoWindow(@NonNull BaiduMap baiduMap, String id) {
            View view = mViewMap.get(id);
            Marker marker = mMarkerMap.get(id);
            if (marker != null) {
                LatLng latLng = marker.getPosition();
                if (view != null && latLng != null) {
                    BitmapDescriptor bd = marker.getIcon();
                    if (bd == null) {
                        List<BitmapDescriptor> bdList = marker.getIcons();
                        if (bdList != null && bdList.size() > 0) {
                            bd = bdList.get(0);
                        }
                    }

                    if (bd != null) {
                        // The offset is the icon height plus 2 pixels, negated. For example, a
                        // 48-pixel icon gives -50, placing the window clear of the marker.
                        int offsetY = -bd.getBitmap().getHeight() - 2;
                        InfoWindow infoWindow = new InfoWindow(view, latLng, offsetY);
                        baiduMap.showInfoWindow(infoWindow);
                    }
                }
            }
        }

        /**
         * The map shows one info window at a time, so this hides whichever one is open, whoever
         * opened it.
         */
        void hideInfoWindow(@NonNull BaiduMap baiduMap) {
            baiduMap.hideInfoWindow();
        }
    }
}
