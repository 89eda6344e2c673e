package be.mirenia.swiftp;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.welmerex.gaea.client.util.CommonUtils;

import java.util.HashSet;

/**
 * Static holder of the home-screen widget ids. It refreshes every widget's on/off button from the
 * FTP service state.
 */
public class WidgetUiUpdater {
    
    private static Context context;
    private static AppWidgetManager appWidgetManager;
    /**
     * Raw set of boxed Integer ids. Lookups and removal depend on Integer equality.
     */
    private static HashSet widgetIds = new HashSet();
    
    /**
     * Any message posted to this handler triggers a full refresh of all widgets, on the main thread
     * (the FTP server's thread posts to it).
     */
    private static Handler updateHandler = new Handler(Looper.getMainLooper()){

		@Override
		public void handleMessage(Message msg) {
			updateWidgets();
		}
    	
    };
    
    protected static void clearWidgetIds() {
        widgetIds.clear();
    }

    protected static void removeWidgetIds(int[] whichIds) {
        if (!widgetIds.isEmpty()) {
            for (int i : whichIds) {
                widgetIds.remove(new Integer(i));
            }
        }
    }
    
    protected static void addWidgetIds(int[] whichIds, Context c, AppWidgetManager a) {
        // Only the most recent context and manager are kept. They are used for every later update.
        context = c;
        appWidgetManager = a;
        for (int i : whichIds) {
            widgetIds.add(new Integer(i));
        }
    }

    /** FTPServerService started or stopped: the widgets, once one was added, show it. */
    static void postUpdate() {
        if (context != null) {
            updateHandler.sendEmptyMessage(0);
        }
    }

    protected static void onEnabled() {
        // nothing right now
    }

    protected static void onDisabled() {
        // nothing right now
    }

    
    /**
     * Must not run before addWidgetIds has supplied a context, otherwise context is null.
     */
    static void updateWidgets() {
        // update all the widgets with the latest state info
        RemoteViews views = new RemoteViews(context.getPackageName(), CommonUtils.getResourceId(context, "R.layout.exmobi_widget"));
        if (FTPServerService.isRunning()) {
            views.setViewVisibility(CommonUtils.getResourceId(context, "R.id.exmobi_widget_button_on"), View.VISIBLE);
            views.setViewVisibility(CommonUtils.getResourceId(context, "R.id.exmobi_widget_button_off"), View.GONE);

        } else {
            views.setViewVisibility(CommonUtils.getResourceId(context, "R.id.exmobi_widget_button_on"), View.GONE);
            views.setViewVisibility(CommonUtils.getResourceId(context, "R.id.exmobi_widget_button_off"), View.VISIBLE);
        }
        // The same RemoteViews instance is pushed to every registered widget.
        for (Object i : widgetIds) {
            appWidgetManager.updateAppWidget(((Integer) i).intValue(), views);
        }
    }
}
