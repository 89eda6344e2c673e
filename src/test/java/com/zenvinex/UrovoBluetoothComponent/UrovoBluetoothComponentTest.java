package com.zenvinex.UrovoBluetoothComponent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.welmerex.gaea.client.core.plugin.Component;
import com.welmerex.gaea.client.core.plugin.ComponentContext;
import com.welmerex.gaea.client.core.plugin.ComponentLoader;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.model.ViewContext;
import com.welmerex.gaea.client.html.view.HtmlView;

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
 * The receipt printer plug-in as the gaea engine loads it by class name and a page drives it:
 * connectService connects the bonded printer and calls the page's script back; setStyle and print
 * send the ESC/POS size bytes and the GB2312 text over the Bluetooth socket.
 */
@RunWith(RobolectricTestRunner.class)
public class UrovoBluetoothComponentTest {

	private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void loadedByNameItConnectsTheBondedPrinterAndPrints() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
		BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(printer).setName("Printer");
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));

		// the page: its activity and the script functions the plug-in calls back
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> calls = new CopyOnWriteArrayList<String>();
		JScript script = new JScript();
		script.defineFunction("onConnect", args -> calls.add("onConnect " + args[0]));
		script.defineFunction("onPrinters", args -> calls.add("onPrinters " + args[0]));
		HtmlPage page = new HtmlPage();
		page.appId = "demo";
		page.setScript(script);

		com.welmerex.gaea.client.core.plugin.ComponentFactory factory = ComponentLoader.load(
				"com.zenvinex.UrovoBluetoothComponent.ComponentFactory", ComponentContext.class.getName());
		Component component = ComponentLoader.create(factory, "UrovoBluetoothComponent", null, "demo",
				new HtmlView(new ViewContext(page)), activity);
		component.init();
		component.call(new String[] { "connectService", "onConnect", "onPrinters" });
		idleUntil(() -> calls.size() >= 2);
		assertEquals("onConnect {\"code\":0,\"Mess\":\"已连接上： Printer:00:11:22:33:44:55\"}", calls.get(0));
		assertEquals("onPrinters [Printer:00:11:22:33:44:55]", calls.get(1));
		assertEquals("已连接上Printer:00:11:22:33:44:55", component.call(new String[] { "isConnect" }));

		component.call(new String[] { "setStyle", "票据", "1", "2" });
		component.call(new String[] { "print" });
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

		// lines printed one after another reach the printer in that order
		StringBuilder expected = new StringBuilder();
		for (int i = 0; i < 40; i++) {
			component.call(new String[] { "setStyle", "line " + i, "0", "0" });
			component.call(new String[] { "print" });
			expected.append(hex(new byte[] { 0x1c, 0x21, 0, 0x1b, 0x21, 0 })).append(hex(("line " + i + "\r\n").getBytes("GB2312")));
		}
		byte[] lines = new byte[expected.length() / 2];
		for (n = 0; n < lines.length;) {
			n += sent.read(lines, n, lines.length - n);
		}
		assertEquals(expected.toString(), hex(lines));

		// the printer goes away: the next line cannot be written, and the page hears the connection broke
		sent.close();
		component.call(new String[] { "print" });
		idleUntil(() -> calls.size() >= 3);
		assertEquals("onConnect {\"code\":1,\"Mess\":\"连接断开 \"}", calls.get(2));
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
