package com.zenvinex.UrovoBluetoothComponent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Looper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The receipt printer plug-in as a gaea page drives it: connectService connects the bonded
 * printer and calls the page back; setStyle and print send the ESC/POS size bytes and the GB2312
 * text over the Bluetooth socket.
 */
@RunWith(RobolectricTestRunner.class)
public class UrovoBluetoothComponentTest {

	/** the host's component context: the page's activity, and the scripts run on the page */
	public static class HostContext {
		final Activity activity;
		final List<String> scripts = new CopyOnWriteArrayList<String>();

		HostContext(Activity activity) {
			this.activity = activity;
		}

		public Context helper_getAndroidContext() {
			return activity;
		}

		public boolean helper_callJsScript(String script) {
			scripts.add(script);
			return true;
		}
	}

	private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void connectsTheBondedPrinterAndPrints() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
		BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(printer).setName("Printer");
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));

		HostContext host = new HostContext(Robolectric.buildActivity(Activity.class).setup().get());
		UrovoBluetoothComponent component = (UrovoBluetoothComponent) new ComponentFactory()
				.createComponent("UrovoBluetoothComponent");
		component._sys_initComponent(host);
		component.init();
		component.call("connectService", "onConnect", "onPrinters", null, null, null, null, null);
		idleUntil(() -> host.scripts.size() >= 2);
		assertEquals("onConnect('{\"code\":0,\"Mess\":\"已连接上： Printer:00:11:22:33:44:55\"}');", host.scripts.get(0));
		assertEquals("onPrinters('[Printer:00:11:22:33:44:55]');", host.scripts.get(1));
		assertEquals("已连接上Printer:00:11:22:33:44:55", component.call("isConnect", null, null, null, null, null, null, null));

		component.call("setStyle", "票据", "1", "2", null, null, null, null);
		component.call("print", null, null, null, null, null, null, null);
		Field controller = BluetoothControler.class.getDeclaredField("blueCon");
		controller.setAccessible(true);
		Field socketField = BluetoothControler.class.getDeclaredField("bluetoothSocket");
		socketField.setAccessible(true);
		BluetoothSocket socket = (BluetoothSocket) socketField.get(controller.get(null));
		InputStream sent = shadowOf(socket).getOutputStreamSink();
		byte[] text = "  票据\r\n".getBytes("GB2312");
		byte[] got = new byte[6 + text.length];
		int n = 0;
		while (n < got.length) {
			n += sent.read(got, n, got.length - n);
		}
		assertEquals("1c21041b2104" + hex(text), hex(got));
		component.release();
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
