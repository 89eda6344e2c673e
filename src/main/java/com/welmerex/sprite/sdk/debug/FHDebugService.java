/*
 * Started service that opens one debug connection from its start intent and closes it when the
 * service is destroyed; the client is static, so every start of the service shares it.
 */
package com.welmerex.sprite.sdk.debug;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;

/**
 * Keeps the connection to the desktop debug tool (extras ip, port): one FHDebugClient, which
 * syncs the app's files from the tool.
 */
public class FHDebugService extends Service {
	public static FHDebugClient mClient;

	@Override
	public IBinder onBind(Intent intent) {
		// No binding: the service is only ever started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String ip = intent.getStringExtra("ip");
			int port = intent.getIntExtra("port", 0);
			// A new client is made only for a non-empty ip, a non-zero port and no open client, so
			// starting again while connected does nothing.
			if (ip != null && ip.length() > 0 && port != 0 && (mClient == null || !mClient.isOpen())) {
				mClient = new FHDebugClient(ip, port, getApplicationContext(), FHApplicationInfoManager.spriteAppId);
				mClient.connect();
			}
		}
		// The system does not restart the service after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mClient != null) {
			mClient.close();
			mClient = null;
		}
	}
}
