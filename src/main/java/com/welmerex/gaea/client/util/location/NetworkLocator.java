/*
 * Resolves a device position over HTTP and reports it to an Android Handler. locate takes the
 * scanned cell and Wi-Fi lists and builds a JSON request in requestGoogleLocation; for CDMA cells
 * it also computes a fallback position from the base-station coordinates. requestBaiduLocation
 * instead turns a given latitude and longitude into an address and its parts. Both request paths
 * build a fresh DefaultHttpClient whose timeouts come from the timeout field, use the configured
 * proxy when it is enabled, and schedule a timer task before running the request. Results pass
 * through shared fields (status, location, address and the address parts), and sendResult sends at
 * most one Message per cycle.
 */
package com.welmerex.gaea.client.util.location;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.util.CommonUtils;
import com.welmerex.gaea.client.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkLocator {
	/**
	 * Holds one of the codes listed below. It is -1 only until the first locate or
	 * requestBaiduLocation call, which resets it to 0 and later overwrites it as each step
	 * succeeds or fails.
	 */
	public int status=-1;//定位状态
	// 0: 接口回调成功
	// 1: 返回数据解析出错
	// 2: 请求超时
	// 3: 接口访问异常
	// 4：无有效小区信息
	private boolean callbackSent;
	/**
	 * Address text from the last request. It is cleared at the start of each request, and
	 * formatAddress returns it unchanged whenever it is non-empty.
	 */
	public String address="";
	private Handler handler;
	/**
	 * Position that sendResult puts into Message.obj; it is set to null when locate or
	 * requestBaiduLocation starts.
	 */
	Location location;
	/**
	 * Filled only by requestBaiduLocation from addressComponent and never reset between requests,
	 * so they keep the last values that were read.
	 */
	public String province="";
	public String city="";
	public String district="";
	public String street="";
	/**
	 * Unlike the other address parts, this starts as null rather than an empty string.
	 */
	public String streetNumber;
	/**
	 * Milliseconds used as the HTTP connect timeout, the socket timeout and the delay of the timer
	 * task.
	 */
	private long timeout=10000;
	/**
	 * Public and replaced on every request, so code holding this instance sees the client, timer
	 * and request of the latest call.
	 */
	public DefaultHttpClient httpClient;
	public Timer timeoutTimer;
	public HttpPost postRequest;
	public HttpGet getRequest;
	
	/**
	 * Asks for the best enabled provider with fine accuracy and low power, allowing cost. Returns
	 * an empty string when mLm is null; otherwise it returns whatever getBestProvider gives, which
	 * is null when no provider matches.
	 */
	public static String chooseProvider(LocationManager mLm) {
		Criteria mCriteria = new Criteria();
		mCriteria.setAccuracy(Criteria.ACCURACY_FINE);
		mCriteria.setAltitudeRequired(false);
		mCriteria.setBearingRequired(false);
		mCriteria.setCostAllowed(true);
		mCriteria.setPowerRequirement(Criteria.POWER_LOW);
		String providerName="";
		if (mLm != null ) {
			providerName = mLm.getBestProvider(mCriteria, true);
		}
		return providerName;
	}
	
	/**
	 * 发送定位信息到HANDLER
	 */
	final void sendResult() {
		// Only the first call after a reset sends a message, and later calls in the same cycle do
		// nothing, so a fallback sendResult after a successful one is harmless.
		if (!callbackSent) {
			Logger.debug("google 定位回调");
			callbackSent = true;
		// arg1 carries the status code and obj carries the location, which may be null, as with
		// status 4 when there is no cell list.
		Message msg=new Message();
			msg.obj=location;
			msg.arg1=status;
			handler.sendMessage(msg);
		}
	}
	
	public int getStatus(){
		return status;
	}
	
	/**
	 * Posts the first cell's codes and radio type, the other cells and the first Wi-Fi MAC, then
	 * parses the position and address from the reply. cList must hold at least one element.
	 * Returns null with status 1, 2 or 3 on a parse error, a socket timeout or another I/O error;
	 * cellLocation is only handed to the timeout task.
	 */
	public Location requestGoogleLocation(ArrayList<WifiInfo> wList,ArrayList<CellInfo> cList,Location cellLocation)
	{
		status=0;//重置定位状态
		// Clearing is needed because formatAddress returns any non-empty address as it is instead
		// of formatting the new reply.
		address="";
		JSONObject connection_params = null;
		
		Location mLocation = null;
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, (int)timeout);
		HttpConnectionParams.setSoTimeout(httpParameters, (int)timeout);
		HttpConnectionParams.setSocketBufferSize(httpParameters, 1024);
		
		httpClient = new DefaultHttpClient(httpParameters);
		HttpHost httpHost=null;
		String proxyHost = AppConfig.getInstance().proxyHost;
		int proxyPort = AppConfig.getInstance().proxyPort;
		boolean proxyEnabled = AppConfig.getInstance().useProxy;
		// 配置代理
		if ("wap".equals(AppConfig.networkType)) {
			proxyEnabled = false;
		}

		if (proxyEnabled) {
			// The same proxy is set as the client's default route and is also passed as the target
			// host to execute below.
			HttpHost httpHost2 = new HttpHost(proxyHost, proxyPort, "http");
			httpHost = new HttpHost(proxyHost, proxyPort, "http");
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					httpHost2);
		}
		
		try {
			postRequest = new HttpPost("http://www.google.com/loc/json");
			JSONObject holder = new JSONObject();
			
			holder.put("version", "1.1.0");
			holder.put("host", "maps.google.com");
			holder.put("home_mobile_country_code", CommonUtils.toInt(cList.get(0).mcc, 0));
			holder.put("home_mobile_network_code", CommonUtils.toInt(cList.get(0).mnc, 0));
			
			holder.put("radio_type", cList.get(0).radioType);
			holder.put("request_address", true);
			// Country code 460 selects Chinese address text; any other value, including null,
			// gives English.
			if("460".equals(cList.get(0).mcc)){ //位置所在的国家／地区
				holder.put("address_language", "zh_CN");
			}else{
				holder.put("address_language", "en_US");
			}

			JSONArray cellArray = new JSONArray();
			JSONObject cell = new JSONObject();
			cell.put("cell_id", cList.get(0).cellId+"");//移动网络信息
			cell.put("mobile_country_code", CommonUtils.toInt(cList.get(0).mcc, 0));//移动用户所属国家代号
			cell.put("mobile_network_code", CommonUtils.toInt(cList.get(0).mnc, 0));//移动网络代号
			cell.put("location_area_code", cList.get(0).lac);
			
			cellArray.put(cell);
			// Extra cells are added only when the list has three or more entries. Each one takes
			// its own cell id but reuses the first cell's area and network codes.
			if(cList.size()>2){
				for(int c_index=1;c_index<cList.size();c_index++){
					JSONObject tmpcell = new JSONObject();
					tmpcell.put("cell_id", cList.get(c_index).cellId+"");
					tmpcell.put("location_area_code", cList.get(0).lac);
					tmpcell.put("mobile_country_code", CommonUtils.toInt(cList.get(0).mcc,0));
					tmpcell.put("mobile_network_code", CommonUtils.toInt(cList.get(0).mnc, 0));
					cellArray.put(tmpcell);
				}
			}
			holder.put("cell_towers", cellArray);
			
			// Only the first Wi-Fi entry is sent, with a fixed signal strength and age. The array
			// is left out when the list is null or empty, or when its first MAC is null.
			if(wList!=null&&wList.size()>0&&wList.get(0).macAddress!=null){
				JSONObject wifi = new JSONObject();
				wifi.put("mac_address", wList.get(0).macAddress+"");
				wifi.put("signal_strength", 8);
				wifi.put("age", 0);
				
				JSONArray wifiArray = new JSONArray();
				wifiArray.put(wifi);
				holder.put("wifi_towers", wifiArray);
			}
			StringEntity se = new StringEntity(holder.toString());
			Logger.debug("Location send"+holder.toString());
			postRequest.setEntity(se);
			try{
				Logger.debug("请求经纬度，连接超时时间为："+timeout);
				// Armed before the blocking execute, so it fires if the request is still running
				// after timeout ms. It is cancelled on success and again in finally.
				timeoutTimer=new Timer();
				TimerTask task=new GoogleTimeoutTask(this,cellLocation);
				timeoutTimer.schedule(task, timeout);
			}catch (Exception e) {
				Logger.debug("Timer task 异常:"+e.toString());
			}
			
			HttpResponse res;
			if(httpHost!=null){
				res = httpClient.execute(httpHost, postRequest);
			}else{
				res = httpClient.execute( postRequest);
			}
			HttpEntity entity = res.getEntity();

			BufferedReader buffReader = new BufferedReader(
					new InputStreamReader(entity.getContent()));
			StringBuffer strBuff = new StringBuffer();
			String result = null;
			while ((result = buffReader.readLine()) != null) {
				Logger.debug("Locaiton reseive"+result);
				strBuff.append(result);
			}
			connection_params = new JSONObject(strBuff.toString());
			JSONObject location_params = (JSONObject) connection_params
					.get("location");
			mLocation = new Location(
					LocationManager.NETWORK_PROVIDER);
			mLocation.setLatitude((Double) location_params.get("latitude"));
			mLocation.setLongitude((Double) location_params.get("longitude"));
			// Accuracy is parsed from its string form, so integer and decimal replies both work:
			// 1200 becomes 1200.0f.
			mLocation.setAccuracy(Float.parseFloat(location_params.get("accuracy").toString()));
			mLocation.setTime(System.currentTimeMillis());
			JSONObject address_params=(JSONObject)location_params.get("address");
			// Because address was cleared above, formatAddress formats this reply instead of
			// returning an older value.
			address=formatAddress(address_params);
			
			// 接口调用成功
			status=0;
			if(timeoutTimer!=null){
				timeoutTimer.cancel();
				timeoutTimer=null;
			}

			
		} catch (JSONException e) {
			// 返回数据解析出错
			status=1;
			Logger.debug(e.toString());
			mLocation = null;
			
		}catch (SocketTimeoutException e)
		{
			// 请求超时
			status=2;
			Logger.debug(e.toString());
			mLocation = null;
			
		} catch (IOException e2) {
			// 访问异常
			status=3;
			Logger.debug(e2.toString());
			mLocation = null;
			
		} finally {
			// Runs on success and on every failure path: it removes the proxy route and cancels
			// any timer that is still pending.
			httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			if(timeoutTimer!=null)
			{
				Logger.debug("取消定时任务");
				timeoutTimer.cancel();
				timeoutTimer=null;
			}
		}
		return mLocation;
	}
	
	
	/**
	 * Joins country, region, city, street and street number with no separators, so "A", "B", "C",
	 * "D", "1" gives "ABCD1". Returns an empty string for null input, and returns the stored
	 * address when that is non-empty.
	 */
	public String formatAddress(JSONObject jsAddr)
	{
		String addr_result="";
		if (jsAddr == null)
		{
			return addr_result;
		}
		//如果已经格式化记录则直接返回不再进行格式化处理
		if (address!=null&&address.length()>0)
		{
			return address;
		}
		
		String country_name = ""; // 国家名称
		String region = ""; // 区域
		String city_name = ""; // 城市
		String street_name = ""; // 街道名
		String street_number = ""; // 街道号
		// JSONObject.get throws when a key is absent, and the catch still formats the parts read
		// before it. A reply without street_number therefore yields country, region, city and
		// street joined.
		try {
			country_name =(String) jsAddr.get("country");
			region =(String) jsAddr.get("region");
			city_name =(String) jsAddr.get("city");				
			street_name =(String) jsAddr.get("street");				
			street_number =(String) jsAddr.get("street_number");
			if (country_name == null)
			{
				country_name = "";
			}
			if (region==null)
			{
				region = "";
			}
			if (city_name==null)
			{
				city_name = "";
			}
			if (street_name==null)
			{
				street_name = "";
			}
			if (street_number==null)
			{
				street_number = "";
			}
			
		
			addr_result =String.format("%s%s%s%s%s", country_name,region,city_name,street_name,street_number);
			
		} 
		catch (Exception e) {
			addr_result =String.format("%s%s%s%s%s", country_name,region,city_name,street_name,street_number);
		}
		
		return addr_result;
	}

	/**
	 * Affects only requests started afterwards, because each request copies the value into new
	 * HTTP parameters and a new timer.
	 */
	public void setTimeout(int timeout){
		this.timeout=timeout;
	}


	//ak:百度地图开放平台的appkey
	//coordType：坐标系类型，支持bd09ll,gcj02ll,wgs84ll格式
	public void requestBaiduLocation(String latitude, String longitude,Handler handler,String ak,String coordType) {
		this.handler = handler;
		location = null;
		callbackSent = false;
		status=0;//重置定位状态
		address="";
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, (int)timeout);
		HttpConnectionParams.setSoTimeout(httpParameters, (int)timeout);
		HttpConnectionParams.setSocketBufferSize(httpParameters, 1024);

		httpClient = new DefaultHttpClient(httpParameters);
		HttpHost httpHost = null;
		String proxyHost = AppConfig.getInstance().proxyHost;
		int proxyPort = AppConfig.getInstance().proxyPort;
		boolean proxyEnabled = AppConfig.getInstance().useProxy;
		String model=AppConfig.getDeviceInfo().deviceModel;
		// 配置代理
		if ("wap".equals(AppConfig.networkType)&&(model!=null&&model.toUpperCase().contains("MT810")||"OMS1_5".equalsIgnoreCase(model))) {
			proxyEnabled = false;
		}

		if (proxyEnabled) {
			HttpHost httpHost2 = new HttpHost(proxyHost, proxyPort, "http");
			httpHost = new HttpHost(proxyHost, proxyPort, "http");
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,httpHost2);
		}
		// 添加apk key
		String locationStr="http://api.map.baidu.com/geocoder/v2/?ak="+ak+"&location="+latitude+","+longitude+"&output=json&pois=1";
		boolean coordtypeflag=false;
		// coordtype is appended only for the three listed names, compared ignoring case; any other
		// value, empty or null, leaves it out.
		if(coordType!=null&&coordType.length()>0){//手动设置坐标系公参
			if("bd09ll".equalsIgnoreCase(coordType)||"gcj02ll".equalsIgnoreCase(coordType)||"wgs84ll".equalsIgnoreCase(coordType)){
				coordtypeflag=true;
			}
		}
		if(coordtypeflag){
			locationStr="http://api.map.baidu.com/geocoder/v2/?ak="+ak+"&location="+latitude+","+longitude+"&output=json&pois=1&coordtype="+coordType;
		}
		getRequest = new HttpGet(locationStr);
		try {
			Logger.debug("根据经纬度，查询位置："+timeout);
			timeoutTimer=new Timer();
			TimerTask task=new BaiduTimeoutTask(this);
			timeoutTimer.schedule(task, timeout);
		}catch (Exception e) {
			Logger.debug("Timer task 异常:"+e.toString());
		}
		
		//定位开始
		try {
			HttpResponse response = null;
			if (httpHost != null) {
				response = httpClient.execute(httpHost, getRequest);
			} else {
				response = httpClient.execute(getRequest);
			}
			HttpEntity entity = response.getEntity();
			BufferedReader buffReader = new BufferedReader(new InputStreamReader(entity.getContent()));
			StringBuffer strBuff = new StringBuffer();
			String result = "";
			while ((result = buffReader.readLine()) != null) {
				Logger.debug("收到内容:"+result);
				strBuff.append(result);
			}
			// An empty body skips parsing and falls through to status 1 with the empty fallback
			// location.
			if(strBuff.toString().length()>0){
				// 返回的内容转成json
				JSONObject json = new JSONObject(strBuff.toString());
				// 请求结果-成功返回0-数值非0-有异常
				int requestStatus = json.getInt("status");
				Location resultLocation=new Location(LocationManager.NETWORK_PROVIDER);
				// 请求成功后
				if (requestStatus == 0) {
					JSONObject result1 = json.getJSONObject("result");
					// getJSONObject and getString throw JSONException for missing keys, so an
					// absent field ends in the status 1 handler rather than reaching these null
					// checks.
					if(result1 != null)
					{
						JSONObject location1 = result1.getJSONObject("location");
						if(location1!=null)
						{
							//百度返回的经度（纬度）
							double longd =location1.getDouble("lng");//经度
							double latd =location1.getDouble("lat");//纬度
							resultLocation.setLatitude(latd);
							resultLocation.setLongitude(longd);
						}
						String sAddress = result1.getString("formatted_address");
						address=sAddress;
						// The business and cityCode values are read but not kept; if either is
						// absent, the read throws and the whole reply counts as a parse error.
						result1.getString("business");
						JSONObject addressComponent=result1.getJSONObject("addressComponent");
						if(addressComponent!=null)
						{
							String city=addressComponent.getString("city");
							if(city!=null)
							{
								this.city=city;
							}
							String district=addressComponent.getString("district");
							if(district!=null)
							{
								this.district=district;
							}
							String province=addressComponent.getString("province");
							if(province!=null)
							{
								this.province=province;
							}
							String street=addressComponent.getString("street");
							if(street!=null)
							{
								this.street=street;
							}
							String streetNumber=addressComponent.getString("street_number");
							if(streetNumber!=null)
							{
								this.streetNumber=streetNumber;
							}
						}
						result1.getInt("cityCode");
						
						// Every successful result gets the same fixed accuracy of 5000 metres.
						resultLocation.setAccuracy((float) 5000.0);
						resultLocation.setTime(System.currentTimeMillis());
						if(timeoutTimer!=null)
						{
							timeoutTimer.cancel();
							timeoutTimer=null;
						}
						// location must be set before sendResult, which copies it into the
						// Message.
						location=resultLocation;
						sendResult();
					}
				}
			}
			// 已发送定位结果时直接返回，否则发送默认位置
			if (callbackSent) {
				return;
			}
			// 返回数据无有效结果
			status=1;

		} catch (JSONException e) {
			// 返回数据解析出错
			status=1;
			Logger.debug(e.toString());
		}catch (SocketTimeoutException e)
		{
			// 请求超时
			status=2;
			Logger.debug(e.toString());
		} catch (IOException e) {
			// 访问异常
			status=3;
			Logger.debug(e.toString());
		} finally {
			httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			if(timeoutTimer!=null)
			{
				timeoutTimer.cancel();
				timeoutTimer=null;
			}
		}
		
		// Reached on every failure. An empty Location with no coordinates is sent with the status
		// chosen above, unless a message was already sent this cycle, in which case sendResult
		// does nothing.
		location=new Location(LocationManager.NETWORK_PROVIDER);
		sendResult();
	}
	

	/**
	 * Resets the delivery state, then either reports status 4 with a null location when cList is
	 * null or empty, or runs a lookup whose outcome is always passed to sendResult.
	 */
	public void locate(ArrayList<WifiInfo> wList,ArrayList<CellInfo> cList,Handler handler)
	{
		this.handler = handler;
		location = null;
		callbackSent = false;
		status=0;//重置定位状态
		
		Location cellLocation = null;
		if(cList==null||cList.size()==0){
			status=4;
			sendResult();
			return;
		}
		CellInfo currentCellInfo=cList.get(0);
		// CDMA cells carry their base-station coordinates, so a fallback position is computed from
		// them: a latitude value of 576000 becomes 40.0 degrees.
		if (currentCellInfo!=null&&currentCellInfo.radioType.equalsIgnoreCase("cdma"))
		{
			cellLocation=new Location(LocationManager.NETWORK_PROVIDER);
			// CDMA基站经纬度单位为1/14400度
			double latitude=currentCellInfo.baseStationLatitude*1.0/14400;
			double longitude=currentCellInfo.baseStationLongitude*1.0/14400;
			cellLocation.setLatitude(latitude);
			cellLocation.setLongitude(longitude);
			Location googleLocation = requestGoogleLocation(wList,cList,cellLocation);
			
			// When the lookup fails, the CDMA fallback is sent, and status keeps the failure code
			// (1, 2 or 3) set by requestGoogleLocation.
			if (googleLocation == null) {
				location=cellLocation;
				sendResult();
			} else {
				location=googleLocation;
				status=0;
				sendResult();
			}
		}else{
			// Non-CDMA cells have no fallback, so a failed lookup sends a null location with its
			// failure status.
			cellLocation = requestGoogleLocation(wList,cList,null);
			location=cellLocation;
			sendResult();
		}
	}
	
	
}
