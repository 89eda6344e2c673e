/*
 * Builds the widget's views and binds its two buttons: the off button starts FTPServerService
 * through a service PendingIntent, and the on button sends ACTION_STOP back to this provider,
 * whose onReceive stops the service. Widget ids and the displayed state live in WidgetUiUpdater,
 * which this provider feeds on update, delete, enable and disable.
 */
package be.mirenia.swiftp;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.welmerex.gaea.client.util.CommonUtils;

/**
 * The FTP server's home-screen widget (layout exmobi_widget): its on button, shown while the server
 * runs, stops the server; its off button starts it. WidgetUiUpdater keeps the widget ids and shows
 * the server's state.
 */
public class FTPServerWidgetProvider extends AppWidgetProvider {

	/**
	 * setClass makes the stop intent explicit, so it reaches only this provider.
	 */
	static final String ACTION_STOP = "be.mirenia.swiftp.STOP_SERVER";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		WidgetUiUpdater.addWidgetIds(appWidgetIds, context, appWidgetManager);
		// The layout and the view ids are looked up by name at run time through
		// CommonUtils.getResourceId.
		RemoteViews views = new RemoteViews(context.getPackageName(),
				CommonUtils.getResourceId(context, "R.layout.exmobi_widget"));
		views.setOnClickPendingIntent(CommonUtils.getResourceId(context, "R.id.exmobi_widget_button_off"),
				PendingIntent.getService(context, 0, new Intent(context, FTPServerService.class),
						PendingIntent.FLAG_IMMUTABLE));
		// Both PendingIntents use request code 0, but one is a service and the other a broadcast,
		// so they do not replace each other.
		views.setOnClickPendingIntent(CommonUtils.getResourceId(context, "R.id.exmobi_widget_button_on"),
				PendingIntent.getBroadcast(context, 0, new Intent(ACTION_STOP).setClass(context,
						FTPServerWidgetProvider.class), PendingIntent.FLAG_IMMUTABLE));
		appWidgetManager.updateAppWidget(appWidgetIds, views);
		// Runs after the buttons are bound, so the state shown matches the server's current state.
		WidgetUiUpdater.updateWidgets();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only ACTION_STOP is handled here; all other broadcasts go to AppWidgetProvider, which
		// dispatches them to onUpdate and the other callbacks.
		if (ACTION_STOP.equals(intent.getAction())) {
			context.stopService(new Intent(context, FTPServerService.class));
		} else {
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		WidgetUiUpdater.removeWidgetIds(appWidgetIds);
	}

	@Override
	public void onEnabled(Context context) {
		WidgetUiUpdater.onEnabled();
	}

	@Override
	public void onDisabled(Context context) {
		WidgetUiUpdater.onDisabled();
		// When the last widget goes away, the stored ids are dropped as well.
		WidgetUiUpdater.clearWidgetIds();
	}
}
