package com.huawei.hms.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Huawei Mobile Services (HMS) push, not available here (it needs the HMS app on a Huawei device). A client never connects: connect() reports ConnectionResult.SERVICE_MISSING to the
 * failure listeners, on the main thread.
 */
public class HuaweiApiClient {

	public interface ConnectionCallbacks {
		void onConnected();

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	/** An HMS API a client asks for. */
	public static class Api {
	}

	public static class Builder {
		private final List<OnConnectionFailedListener> failed = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			// The callbacks are dropped, so onConnected and onConnectionSuspended never run,
			// unlike a real client that connects.
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failed.add(listener);
			return this;
		}

		public HuaweiApiClient build() {
			return new HuaweiApiClient(failed);
		}
	}

	private final List<OnConnectionFailedListener> failed;

	private HuaweiApiClient(List<OnConnectionFailedListener> failed) {
		this.failed = failed;
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (OnConnectionFailedListener l : failed) {
					l.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
				}
			}
		});
	}

	public void disconnect() {
	}

	public boolean isConnected() {
		return false;
	}

	public boolean isConnecting() {
		return false;
	}
}
