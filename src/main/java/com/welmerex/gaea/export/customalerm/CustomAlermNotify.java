/*
 * Builds device alarms from a JSON request and keeps a static map from alarm id to notification id
 * so that removal can also cancel the notification already shown. addAlarm parses the request,
 * splits the alarm time into calendar fields on a CustomAlerm and hands it to CustomAlarmReceiver,
 * which also answers the lookups and removals. Every instance shares the map, which addToMap fills
 * and clean, removeAlarm and removeAlarms empty. getInstance keeps one lazily created instance.
 */
package com.welmerex.gaea.export.customalerm;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.welmerex.gaea.client.html.HtmlPageWindow;
import com.welmerex.gaea.client.util.CommonUtils;
import com.welmerex.gaea.client.util.Logger;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.NativeArray;

public class CustomAlermNotify {
	private NotificationManager notificationManager;
	
	// alarm id -> notification id
	private static Map map =new HashMap<String, Integer>();
	
	/**
	 * Because the map is static, an entry made here is visible to every instance; a second put
	 * with the same alarm id replaces the earlier notification id, so only the newest one can
	 * later be cancelled.
	 */
	public static void addToMap(String id,int nativeId){
		map.put(id, Integer.valueOf(nativeId));
	}
	
	/**
	 * Only the first call's context is used to build the instance; contexts passed later are
	 * ignored.
	 */
	public static CustomAlermNotify getInstance(Context context){
		if(mInstance==null){
			mInstance = new CustomAlermNotify(context);
		}
		return mInstance;
	}
	
	public static CustomAlermNotify mInstance = null;
	
	public  CustomAlermNotify(Context context) {
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	
	/**
	 * Returns a JSON string with "code" (0 on success, -1 otherwise) and "id". jsonObj must be
	 * non-null, because its length is read before parsing.
	 */
	public String addAlarm(String jsonObj,Context context){
		int code = -1;
		
		String id = "";
		
		
		JSONObject jsonRst = null;
		// An empty request skips everything and yields {"code":-1,"id":""}.
		if(jsonObj.length()>0){
			JSONObject jsonOption = null;
			
			try {
				jsonOption = new JSONObject(jsonObj);
			} catch (JSONException e1) {
				Logger.logError(e1.getMessage());
			}
			
			// Each key is read in its own try, so a missing or mistyped key only logs and keeps
			// the default set just before it; a request without "time" schedules the alarm at 0
			// ms, and one without "circle" repeats "once".
			if(jsonOption!=null){
				long timeInMillis = 0;
				try {
					timeInMillis = jsonOption.getLong("time");
				} catch (JSONException e1) {
					Logger.logError(e1.getMessage());
				}
				
				String circle = "once";
				try {
					circle = jsonOption.getString("circle");
				} catch (JSONException e1) {
					Logger.logError(e1.getMessage());
				}
				
				String message = "";
				
				try {
					message = jsonOption.getString("message");
				} catch (JSONException e1) {
					Logger.logError(e1.getMessage());
				}
				
			
				// The application label is fetched first so it stays the title when the request
				// has no "title" key.
				String title = getAppName(context);				
				try {
					title = jsonOption.getString("title");
				} catch (JSONException e1) {
					Logger.logError(e1.getMessage());
				}
				int vibrate = 0;
				try {
					vibrate = jsonOption.getInt("vibrate");
				} catch (JSONException e1) {
					Logger.logError(e1.getMessage());
				}
				
				
				
				try{
					Calendar ca = Calendar.getInstance();
					
					
					// The id is taken from the clock before the calendar is moved to the alarm
					// time, so it marks when the alarm was created; two alarms added in the same
					// millisecond get the same id.
					id = String.valueOf(ca.getTimeInMillis());
					
					// Fields below are read in the device's default time zone, and MONTH is
					// zero-based, so an alarm time in March gives month 2.
					ca.setTimeInMillis(timeInMillis);
					
					int hour = ca.get(Calendar.HOUR_OF_DAY);
					
					int minute = ca.get(Calendar.MINUTE);
					int month = ca.get(Calendar.MONTH);
					
					int day_of_month = ca.get(Calendar.DAY_OF_MONTH);
					int day_of_week = ca.get(Calendar.DAY_OF_WEEK);
					
					int day_of_year = ca.get(Calendar.DAY_OF_YEAR);
					
					int second = ca.get(Calendar.SECOND);
					int millisecond = ca.get(Calendar.MILLISECOND);
					int year =	ca.get(Calendar.YEAR);
					
					CustomAlerm alerm = new CustomAlerm();
					alerm.title = title;
					alerm.message = message;
					alerm.alermId = id;
					alerm.minute = minute;
					alerm.second = second;
					alerm.millisecond = millisecond;
					alerm.hour = hour;
					alerm.month = month;
					alerm.time = timeInMillis;
					alerm.day_of_month = day_of_month;
					alerm.day_of_week = day_of_week;
					alerm.year = year;
					alerm.circle = circle;
					alerm.vibrate = vibrate;
					boolean addAlerm = CustomAlarmReceiver.addAlerm(context, alerm);
					code = addAlerm?0:-1;
				}catch(Exception ex)
				{
					code = -1;
					Logger.logError(ex.getMessage());
				}
				
			}
			
		}
		
		// The result always has both keys; a successful add returns code 0 with the creation
		// timestamp as id.
		jsonRst = new JSONObject();
		try {
			jsonRst.put("code", code);
		} catch (JSONException e) {
			Logger.logError(e.getMessage());
		}
		try {
			jsonRst.put("id", id);
		} catch (JSONException e) {
			Logger.logError(e.getMessage());
		}
		
		return jsonRst.toString();
		
	}
	
	
	/**
	 * Empties the shared id map and returns false in every case.
	 */
	protected boolean clean(){
		if(map!=null){
			map.clear();
		}
		
		return false;
		
	}
	
	public String getAlarm(String id,Context context) {
		return CustomAlarmReceiver.getAlerm(id, context );
	}
	
	public NativeArray getAlerms(Context context,HtmlPageWindow pgWinInfo) {
		return CustomAlarmReceiver.getAlerms(context,pgWinInfo);
	}
	
	
	/**
	 * Falls back to a string resource looked up by name when the package label cannot be loaded.
	 */
	public String getAppName(Context context){
		String appName = "";
		try{
			PackageManager pm = context.getPackageManager();
			appName = pm.getApplicationInfo(context.getPackageName(), 0).loadLabel(pm).toString();
		}catch(Exception e){
			Logger.logError(e.getMessage());
			appName = context.getString(CommonUtils.getResourceId(context, "R.string.exmobi_app_name"));
		}
		return appName;
	}
	
	/**
	 * A notification is cancelled only if its id was recorded in the map; the returned result
	 * comes solely from CustomAlarmReceiver, which runs whether or not a notification was
	 * cancelled.
	 */
	public boolean removeAlarm(String id,Context context){
		 if(notificationManager!=null){
			 if(map!=null){
				 if(map.containsKey(id)){
				 int nid = ((Integer)map.get(id)).intValue();
				    notificationManager.cancel(nid);
				    map.remove(id);
				 }
			  }
         }
		return CustomAlarmReceiver.removeAlarm(id,context);
	}
	
	/**
	 * Cancels every recorded notification and empties the map before the receiver removes all
	 * alarms; with no notification manager the map is left as it is.
	 */
	public boolean removeAlarms(Context context){
		

		 if(notificationManager!=null){
			 if(map!=null&&map.size()>0){
			       for(Iterator<Entry<String, Integer>> iterator = map.entrySet().iterator();iterator.hasNext();){
			        	Entry<String, Integer> entry = (Entry<String, Integer>)iterator.next();
			        	int nid = ((Integer) entry.getValue()).intValue();
			        	 notificationManager.cancel(nid);
			        }
				
			    map.clear();
			}
		 }

		
		return CustomAlarmReceiver.removeAlarms(context);
	}
}
