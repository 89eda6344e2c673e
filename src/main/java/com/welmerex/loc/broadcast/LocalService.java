package com.welmerex.loc.broadcast;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.welmerex.Logger.LocationLogUtil;
import com.welmerex.loc.model.XLocConfig;
import com.welmerex.mobileark.net.LightHttpClient;
import com.welmerex.mobileark.net.event.more.LocationReportEvent;
import com.welmerex.mobileark.net.obj.LocationInfo;
import com.welmerex.mobileark.net.rsp.more.LocationReportRsp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The location report service (started with ACTION_RUN): following the settings XLocConfig saved,
 * it reports the device's last known position to the server every interval minutes inside the
 * daily window, and once at start when the extra "immediateLoc" is set. Without a position (no
 * permission, no provider) nothing is sent.
 */
public class LocalService extends Service {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private XLocConfig config;

	private final Runnable periodic = new Runnable() {
		@Override
		public void run() {
			Calendar now = Calendar.getInstance();
			if (config.inWindow(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE))) {
				report();
			}
			handler.postDelayed(this, config.interval * 60 * 1000L);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		config = XLocConfig.read(this);
		handler.removeCallbacks(periodic);
		if (config == null || !config.location) {
			stopSelf();
			return START_NOT_STICKY;
		}
		if (intent != null && intent.getBooleanExtra("immediateLoc", false)) {
			report();
		}
		if (config.interval > 0) {
			handler.postDelayed(periodic, config.interval * 60 * 1000L);
		}
		return START_STICKY;
	}

	private void report() {
		Location loc = lastKnown();
		if (loc == null) {
			LocationLogUtil.getInstance().getLogger().d("no position to report");
			return;
		}
		LocationInfo info = new LocationInfo();
		info.latitude = loc.getLatitude();
		info.longitude = loc.getLongitude();
		info.radius = loc.getAccuracy();
		info.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(loc.getTime()));
		ArrayList<LocationInfo> list = new ArrayList<LocationInfo>();
		list.add(info);
		new LightHttpClient().sendHttpMsg(new LocationReportEvent(list, this),
				new LocationReportRsp(), new LightHttpClient.HttpClientListener() {
					@Override
					public void onReceiveRsp(boolean isSuccess) {
						LocationLogUtil.getInstance().getLogger().d("location report " + isSuccess);
					}
				});
	}

	private Location lastKnown() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		Location best = null;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER,
				LocationManager.NETWORK_PROVIDER }) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (SecurityException e) {
				// no location permission
			} catch (IllegalArgumentException e) {
				// provider not on this device
			}
		}
		return best;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(periodic);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
