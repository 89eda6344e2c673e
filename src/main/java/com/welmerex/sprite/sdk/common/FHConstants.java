/*
 * Compile-time constants shared across the SDK: network timeouts, request ids, protocol and JSON
 * field names, and the event and function names used by map, scroll and other components. The file
 * also holds two double constants, an RSA exponent and modulus as decimal strings, and token
 * defaults. There are no methods and no mutable state. Because every value is a constant
 * expression, the Java compiler inlines it into each class that uses it, so a changed value
 * reaches those classes only when they are recompiled.
 */
package com.welmerex.sprite.sdk.common;

public class FHConstants {

    /**
     * The three timeouts rise in the order connect, read, write: 15000, 45000 and 60000.
     */
    public static final int CONNECTION_TIMEOUT = 15000;
    public static final int READ_TIMEOUT = 45000;
    public static final int WRITE_TIMEOUT = 60000;
    /**
     * Base of a run of request ids: 4096 + 1 = 4097. Reverse geocode, in-city, in-bounds and
     * nearby search follow at 4098, 4099, 4100 and 4101.
     */
    public static final int ID_GEOCODE = 4096 + 1;

    public static final String PROTOCOL_HTTPS = "https";
    public static final String PROTOCOL_HTTP = "http";
    public static final String FIELD_MESSAGE = "message";
    public static final String FIELD_CODE = "code";

    public static final String EXTRA_TMP_URL = "tmpUrl";
    public static final int ID_REVERSE_GEOCODE = ID_GEOCODE + 1;
    public static final int ID_SEARCH_IN_CITY = ID_GEOCODE + 2;
    public static final int ID_SEARCH_IN_BOUNDS = ID_GEOCODE + 3;
    // 搜索周边
    public static final int ID_SEARCH_NEARBY = ID_GEOCODE + 4;

    public static final int SCROLL_TIME_THRESHOLD = 50;

    // 获取地理编码
    public static final String FUNCTION_GEOCODE = "geocode";
    // 获取反向地址解析
    public static final String FUNCTION_REVERSE_GEOCODE = "reverseGeocode";
    // 城市内搜索
    public static final String FUNCTION_SEARCH_IN_CITY = "searchInCity";
    // 驾车步行公交骑行路线规划
    public static final String FUNCTION_SEARCH_WALKING_ROUTE = "searchWalkingRoute";
    public static final String FUNCTION_SEARCH_TRANSIT_ROUTE = "searchTransitRoute";
    public static final String FUNCTION_SEARCH_DRIVING_ROUTE = "searchDrivingRoute";
    public static final String FUNCTION_SEARCH_BIKING_ROUTE = "searchBikingRoute";
    public static final String FUNCTION_LOADED = "loaded";
    // 搜索周边
    public static final String FUNCTION_SEARCH_NEARBY = "searchNearBy";
    // 搜索行政区域
    public static final String FUNCTION_SEARCH_IN_BOUNDS = "searchInBounds";
    // 公共汽车路线标注
    public static final String FUNCTION_MARK_BUS_LINE = "markBusLine";
    // 地理坐标转换
    public static final String FUNCTION_CONVERT_TO_GCJ02 = "convertToGcj02";
    public static final String FUNCTION_CONVERT_TO_BD09LL = "convertToBd09ll";
    // 地图行政区域
    public static final String FUNCTION_MARK_DISTRICT = "markDistrict";
    // 路线标注
    public static final String FUNCTION_MARK_WALKING_ROUTE = "markWalkingRoute";
    public static final String FUNCTION_MARK_TRANSIT_ROUTE = "markTransitRoute";
    public static final String FUNCTION_MARK_DRIVING_ROUTE = "markDrivingRoute";
    public static final String FUNCTION_MARK_BIKING_ROUTE = "markBikingRoute";
    /**
     * Several names here do not match their values: FUNCTION_MARKER_CLICK is "markClick", and the
     * drag constants below use "markDrag…". Code matching incoming names has to use these strings,
     * not the constant names.
     */
    public static final String FUNCTION_MARKER_CLICK = "markClick";
    public static final String FUNCTION_LOCATION_CLICK = "locationClick";
    public static final String FUNCTION_POI_CLICK = "poiClick";

    //百度地图截屏
    public static final String FUNCTION_MAP_SNAPSHOT = "snapshot";

    //地图加载完成事件
    public static final String FUNCTION_PLUS_READY = "plusready";

    public static final String FUNCTION_MARKER_DRAG_START = "markDragStart";
    public static final String FUNCTION_MARKER_DRAG = "markDrag";
    public static final String FUNCTION_MARKER_DRAG_END = "markDragEnd";

    public static final String FUNCTION_CLICK = "click";
    public static final String FUNCTION_LONG_CLICK = "longClick";
    public static final String FUNCTION_DOUBLE_CLICK = "doubleClick";

    public static final String FUNCTION_MAP_CLUSTER_CLICK = "clusterClick";
    /**
     * Also differs from its name: the item click is "clusterMarkClick".
     */
    public static final String FUNCTION_MAP_CLUSTER_ITEM_CLICK = "clusterMarkClick";

    public static final String FUNCTION_MAP_STATUS_CHANGE_START = "mapStatusChangeStart";
    public static final String FUNCTION_MAP_STATUS_CHANGE = "mapStatusChange";
    public static final String FUNCTION_MAP_STATUS_CHANGE_FINISH = "mapStatusChangeFinish";

    public static final String FUNCTION_TITLE_CHANGE = "titleChange";
    public static final String FUNCTION_BLE_SCANNOTIFY = "scanNotify";

    public static final String FUNCTION_VALUE_SELECTED = "valueSelected";
    public static final String FUNCTION_NOTHING_SELECTED = "nothingSelected";

    /**
     * These four use the FH_EVENT_ prefix instead of FUNCTION_; "final static" and "static final"
     * mean the same in Java.
     */
    public final static String FH_EVENT_SCROLL_STOP = "scrollStop";
    public final static String FH_EVENT_SCROLL_CHANGE = "scrollChange";
    public final static String FH_EVENT_SCROLL_START = "scrollStart";
    public final static String FH_EVENT_SCROLL_TO_BOTTOM = "scrollToBottom";

    /**
     * Kept at full double precision; any change alters every result computed from them.
     */
    public static final double CONSTANTS_A = 6378245.0;
    public static final double CONSTANTS_EE = 0.00669342162296594323;
    // RSA加密公钥、模
    public final static String RSAPublic = "65537";
    /**
     * Both parts are decimal strings. The modulus is far too long for any primitive type, so it
     * has to be parsed, for example into a BigInteger, before use.
     */
    public final static String RSAModel = "9991729081738904982560690477271615809816832471436521216269879207567195903996247254784609076212866825592590606717278463617650089066220965962129808955605471";

    /**
     * 4 << 10 is 4 × 1024 = 4096, one below ID_GEOCODE, so it stays clear of the geocode id run
     * from 4097 to 4101.
     */
    public final static int GET_TOKEN = 4<<10;
    public static final String FIELD_TOKEN = "access_token";
    public static final String FIELD_EXPIRES_IN = "expiresIn";
    public static final int DEFAULT_EXPIRES_IN = 1800;

    public static final String FUNCTION_FAILED = "failed";

    //融联易视
    public static final String FUNCTION_RLY_NOTIFYCLICK = "notifyClick";
    public static final String FUNCTION_RLY_GROUPCLICK = "groupClick";
    public static final String FUNCTION_RLY_MEMBERCLICK = "memberClick";
    public static final String FUNCTION_RLY_LINKCLICK = "linkClick";
    public static final String FUNCTION_RLY_FILECLICK = "fileClick";
    public static final String FUNCTION_RLY_MESSAGESENDCLICK = "messageSendClick";
    public static final String FUNCTION_RLY_ICONCLICK = "iconClick";
    public static final String FUNCTION_RLY_UNREADMESSAGE = "unreadMessage";


}
