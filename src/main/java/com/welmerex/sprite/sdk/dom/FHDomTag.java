/*
 * Holds the string constants for element tag names, attribute names and component names, grouped
 * by the headings below, with no behaviour of its own. Each value is a compile-time constant, so
 * classes that use it copy the literal in when they are built, and changing a value means
 * rebuilding them too. Values are exact, case-sensitive strings: some groups are all lowercase,
 * others capitalised or camelCase, and a few strings appear under more than one constant.
 */
package com.welmerex.sprite.sdk.dom;

/**
 * FHDom 内部标签
 *
 */
public class FHDomTag {
	
	///////////////////////////////////////////////////
	///////////////    按钮组件    //////////////////
	public static final String FH_DOM_TAG_TEXT              = "text";
	public static final String FH_DOM_TAG_BOX               = "box";
	
	///////////////////////////////////////////////////
	///////////////    视图组件    //////////////////
	public static final String FH_DOM_TAG_SCROLL           = "scroll";   // scroll 
	/**
	 * Like scroll, every tag value in the view and form groups is a single lowercase word, so any
	 * new entry there has to keep that form to match the same way.
	 */
	public static final String FH_DOM_TAG_GRID             = "grid";
	public static final String FH_DOM_TAG_FOOTER           = "footer";
	public static final String FH_DOM_TAG_HEADER           = "header";
	
	///////////////    表单组件    //////////////////
	public static final String FH_DOM_TAG_TEXTFIELD        = "textfield";
	/**
	 * The value is one lowercase word with no separator, and it is a different string from
	 * textfield, so each selects its own element.
	 */
	public static final String FH_DOM_TAG_SAFE_TEXT_FIELD  = "safetextfield";// 安全文本域
	public static final String FH_DOM_TAG_TEXTAREA         = "textarea";
	/**
	 * progress is also the value of FH_DOM_ATTRIBUTE_PROGRESS, so one string names both a tag and
	 * an attribute, and only the kind of lookup tells them apart.
	 */
	public static final String FH_DOM_TAG_PROGRESS         = "progress";
	public static final String FH_DOM_TAG_SLIDER           = "slider";
	/**
	 * line is a different string from linechart further down, so an exact match on one never
	 * selects the other.
	 */
	public static final String FH_DOM_TAG_LINE             = "line";
	
	///////////////    进度组件    //////////////////
	public static final String FH_DOM_TAG_REFRESH          = "refresh";
	
	///////////////    自定义组件
	public static final String FH_DOM_TAG_ACTIONSHEET      = "actionsheet";
	
	///////////////    FHIM
	public static final String FH_DOM_TAG_FH_IM              = "FhIm";
	/**
	 * The list, chat and group-chat values are lowercase while the group value FhIm above mixes
	 * case, so an exact comparison treats fhim and FhIm as different.
	 */
	public static final String FH_DOM_TAG_FH_IMLIST          = "fhimlist";
	public static final String FH_DOM_TAG_FH_IMCHAT          = "fhimchat";
	public static final String FH_DOM_TAG_FH_IMGROUPCHAT     = "fhimgroupchat";
	
	////////////////   CsgAuth  ////////////////////////////
	public static final String FH_DOM_TAG_CSGAUTH          = "CsgAuth";
	
	////////////////    RlyIM  ///////////////////////////
	public static final String FH_DOM_TAG_RLY_IM           = "RlyIm";
	/**
	 * Follows the same pattern as the FhIm group: a mixed-case group value above and lowercase
	 * entries here, with notify as a fourth entry.
	 */
	public static final String FH_DOM_TAG_RLY_IMLIST       = "rlyimlist";
	public static final String FH_DOM_TAG_RLY_IMCHAT       = "rlyimchat";
	public static final String FH_DOM_TAG_RLY_IMNOTIFY     = "rlyimnotify";
	public static final String FH_DOM_TAG_RLY_IMGROUPCHAT  = "rlyimgroupchat";
	
	//////////////////框架图表组件扩展////////////////////////////
	public static final String FH_DOM_TAG_WEB_VIEW         = "webview";
	/**
	 * x5webview is its own string, separate from webview, so exact matching never confuses the
	 * two.
	 */
	public static final String FH_DOM_TAG_X5_WEB_VIEW      = "x5webview";
	/**
	 * The five chart values share the chart suffix and are all lowercase.
	 */
	public static final String FH_DOM_TAG_LINE_CHART       = "linechart";
	public static final String FH_DOM_TAG_BAR_CHART        = "barchart";
	public static final String FH_DOM_TAG_PIE_CHART        = "piechart";
	public static final String FH_DOM_TAG_CANDLE_CHART     = "candlechart";
	public static final String FH_DOM_TAG_COMBINED_CHART   = "combinedchart";
	public static final String FH_DOM_TAG_HANDSIGN         = "handsign";
	public static final String FH_DOM_TAG_IMGSPREVIEW      = "imgspreview";
	public static final String FH_DOM_TAG_IMAGESHOW        = "imageshow";
	public static final String FH_DOM_TAG_ICONFONT         = "iconfont";
	/**
	 * From here to the end of the tag block, values alternate between capitalised and lowercase
	 * forms, so the exact case shown must be copied when adding or matching an entry.
	 */
	public static final String FH_DOM_TAG_MEIQIA            = "MeiQia";
	public static final String FH_DOM_TAG_VIDEO             = "video" ;
	public static final String FH_DOM_TAG_UMENGMTJ          = "UmengMtj" ;
	/**
	 * image here is a tag value and ImageUtil further down is a component value, so they are
	 * different strings.
	 */
	public static final String FH_DOM_TAG_IMAGE             = "image" ;
	public static final String FH_DOM_TAG_BLUETOOTH         = "Bluetooth" ;
	public static final String FH_DOM_TAG_X5_UTIL        = "X5Util";
	public static final String FH_DOM_TAG_GEE                = "Gee";
	public static final String FH_DOM_TAG_BD_MAP             = "baidumap";

	///////////////////////////////////////////////////
	///////////////     属性     //////////////////////
	public static final String FH_DOM_ATTRIBUTE_CLASS        = "class";
	/**
	 * Attribute values mix plain lowercase words with camelCase ones such as defaultSrc and
	 * maxLength, and matching uses the exact form given.
	 */
	public static final String FH_DOM_ATTRIBUTE_ID           = "id";
	public static final String FH_DOM_ATTRIBUTE_VALUE        = "value";
	public static final String FH_DOM_ATTRIBUTE_SRC          = "src";
	public static final String FH_DOM_ATTRIBUTE_DEFAULTSRC   = "defaultSrc";
	public static final String FH_DOM_ATTRIBUTE_URL          = "url";
	public static final String FH_DOM_ATTRIBUTE_PROMPT       = "prompt";
	public static final String FH_DOM_ATTRIBUTE_ANIMATION    = "animation";
	public static final String FH_DOM_ATTRIBUTE_SCROLLBAR    = "scrollbar";
	/**
	 * zoom is also the value of FH_DOM_ATTRIBUTE_MAP_ZOOM, so both constants name one attribute
	 * string.
	 */
	public static final String FH_DOM_ATTRIBUTE_ZOOM         = "zoom";
	public static final String FH_DOM_ATTRIBUTE_STYLE        = "style";
	public static final String FH_DOM_ATTRIBUTE_DIRECTION    = "direction";
	
	/**
	 * type is the general attribute. The map-specific one is the separate value maptype below.
	 */
	public static final String FH_DOM_ATTRIBUTE_TYPE         = "type";
	public static final String FH_DOM_ATTRIBUTE_DISABLED     = "disabled";
	public static final String FH_DOM_ATTRIBUTE_COL          = "col";
	public static final String FH_DOM_ATTRIBUTE_PROGRESS     = "progress";
	public static final String FH_DOM_ATTRIBUTE_DISTANCE     = "distance";
	public static final String FH_DOM_ATTRIBUTE_READONLY     = "readonly";
	public static final String FH_DOM_ATTRIBUTE_MAXLENGTH    = "maxLength";
	public static final String FH_DOM_ATTRIBUTE_BRIDGE       = "bridge";
	public static final String FH_DOM_ATTRIBUTE_CHECK_SSL    = "checkSsl";
	public static final String FH_DOM_ATTRIBUTE_KEYBOARDTYPE = "keyboardType";
	/**
	 * These two values are fully lowercase, unlike keyboardType and returnKeyType beside them, so
	 * the casing of each must be taken from here, not inferred from its neighbours.
	 */
	public static final String FH_DOM_ATTRIBUTE_SIP_RETURN_TEXT = "sipreturntext";
	public static final String FH_DOM_ATTRIBUTE_SIP_SPACE_TEXT  = "sipspacetext";
	public static final String FH_DOM_ATTRIBUTE_RETURNKEYTYPE   = "returnKeyType";
	public static final String FH_DOM_ATTRIBUTE_BOTTOMDISTANCE  = "bottomDistance";
	public static final String FH_DOM_ATTRIBUTE_BACK_MONITOR    = "backmonitor";
	/**
	 * The constant names from here on carry MAP, but the values do not, and scroll and zoom repeat
	 * strings already used elsewhere in this class.
	 */
	public static final String FH_DOM_ATTRIBUTE_MAP_SCALE_CONTROL  = "scaleControl";
	public static final String FH_DOM_ATTRIBUTE_MAP_ZOOM_CONTROL   = "zoomControl";
	public static final String FH_DOM_ATTRIBUTE_MAP_COMPASS    = "compass";
	public static final String FH_DOM_ATTRIBUTE_MAP_TRAFFIC    = "traffic";
	public static final String FH_DOM_ATTRIBUTE_MAP_ZOOM_LEVEL = "zoomLevel";
	public static final String FH_DOM_ATTRIBUTE_MAP_TYPE    = "maptype";
	public static final String FH_DOM_ATTRIBUTE_MAP_POI     = "mapPoi";
	public static final String FH_DOM_ATTRIBUTE_MAP_ROTATE  = "rotate";
	public static final String FH_DOM_ATTRIBUTE_MAP_OVERLOOK   = "overLook";
	public static final String FH_DOM_ATTRIBUTE_MAP_GESTURE    = "gesture";
	/**
	 * The same string as FH_DOM_TAG_SCROLL, so a tag and an attribute share one value.
	 */
	public static final String FH_DOM_ATTRIBUTE_MAP_SCROLL     = "scroll";
	public static final String FH_DOM_ATTRIBUTE_MAP_ZOOM       = "zoom";
	/**
	 * These two pair by prefix with rotate and overLook above, but the values differ, so each is
	 * matched on its own.
	 */
	public static final String FH_DOM_ATTRIBUTE_MAP_ROTATE_NUMBER = "rotateNumber";
	public static final String FH_DOM_ATTRIBUTE_MAP_OVERLOOK_NUMBER = "overLookNumber";

	///////////////////////////////////////////////////
	///////////////     组件     //////////////////////
	public static final String FH_COMPONENT_ACCESS_AUTH        = "AccessAuth";
	/**
	 * Component values are capitalised except com and this group's lowercase map entry, so case
	 * has to be kept exactly.
	 */
	public static final String FH_COMPONENT_AUDIOPLAY          = "AudioPlay";
	public static final String FH_COMPONENT_AUDIORECORD        = "AudioRecord";
	public static final String FH_COMPONENT_App                = "App";
	public static final String FH_COMPONENT_BD_LOCATION        = "BaiduLocation";
	/**
	 * The value is MapUtil alone, without the prefix its constant name carries.
	 */
	public static final String FH_COMPONENT_BD_MAP_UTIL        = "MapUtil";
	public static final String FH_COMPONENT_CAMERA             = "Camera";
	public static final String FH_COMPONENT_CLIPBOARD          = "Clipboard";
	public static final String FH_COMPONENT_COM                = "com";
	public static final String FH_COMPONENT_CONSOLE            = "Console";
	public static final String FH_COMPONENT_CONTACT            = "Contact";
	public static final String FH_COMPONENT_DEVICE             = "Device";
	public static final String FH_COMPONENT_DISKCACHE          = "DiskCache";
	public static final String FH_COMPONENT_DOCUMENT           = "Document";
	public static final String FH_COMPONENT_ENCRYPTION         = "Encryption";
	public static final String FH_COMPONENT_FILE               = "File";
	public static final String FH_COMPONENT_GAODE_LOCATION     = "GaodeLocation";
	/**
	 * This value is lowercase, unlike the components around it.
	 */
	public static final String FH_COMPONENT_GAODE_MAP          = "gaodemap";
	public static final String FH_COMPONENT_GAODE_MAP_UTIL     = "GaodeMapUtil";
	public static final String FH_COMPONENT_HTTP               = "Http";
	public static final String FH_COMPONENT_IMAGEUTIL          = "ImageUtil";
	public static final String FH_COMPONENT_LOCAL_NOTIFICATION = "LocalNotification";
	public static final String FH_COMPONENT_LOCATION           = "Location";
	public static final String FH_COMPONENT_MAIL               = "Mail";
	public static final String FH_COMPONENT_MEMCACHE           = "MemCache";
	public static final String FH_COMPONENT_MPLUS              = "Mplus";
	public static final String FH_COMPONENT_NATIVE             = "Native";
	public static final String FH_COMPONENT_NETINFO            = "NetInfo";
	public static final String FH_COMPONENT_PHONE              = "Phone";
	public static final String FH_COMPONENT_PIXEL              = "Pixel";
	public static final String FH_COMPONENT_SMS                = "Sms";
	public static final String FH_COMPONENT_TIME               = "Time";
	public static final String FH_COMPONENT_TOUCH_ID           = "TouchId";
	public static final String FH_COMPONENT_UI                 = "UI";
	public static final String FH_COMPONENT_VIDEO_UTIL         = "VideoUtil";
	public static final String FH_COMPONENT_WEB_SOCKET         = "WebSocket";
	public static final String FH_COMPONENT_WINDOW             = "Window";
	/**
	 * XmlDocument and XmlElement are distinct strings from Document above.
	 */
	public static final String FH_COMPONENT_XMLDOCUMENT        = "XmlDocument";
	public static final String FH_COMPONENT_XMLELEMENT         = "XmlElement";
}
