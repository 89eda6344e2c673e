/*
 * Runs the FTP server service under Robolectric against a real loopback socket and checks its
 * replies by their three-digit codes. It then drives the settings screen and the home-screen
 * widget. setUp stores one account with its password, anonymous login off, and a free port in the
 * service's shared settings. Every test starts the service, screen or widget only after that.
 */
package be.mirenia.swiftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.gzgas.mobileark.R;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.model.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

/** The FTP server serves the storage with the account of its settings; the settings screen edits them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FTPServerServiceTest {

	private int port;

	@Before
	public void setUp() throws Exception {
		Global.getInstance().setContext(RuntimeEnvironment.getApplication());
		// Binding port 0 lets the system pick a free port; the socket is closed at once so the
		// service can bind that port itself.
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		// commit writes synchronously, so the service and the settings screen see these values on
		// their first read.
		FTPServerService.getSettings().edit().putBoolean("isAnonymous", false).putString("username", "ftp1")
				.putString("password", "secret").putInt("portNum", port).commit();
	}

	private static String line(BufferedReader in) throws Exception {
		return in.readLine();
	}

	@Test
	public void servesAFileToItsAccountOnly() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		sd.mkdirs();
		FileOutputStream f = new FileOutputStream(new File(sd, "note.txt"));
		f.write("hello ftp".getBytes("UTF-8"));
		f.close();
		ServiceController<FTPServerService> service = Robolectric.buildService(FTPServerService.class).create()
				.startCommand(0, 1);
		// The server comes up on another thread, so the test polls every 20 ms for up to 10
		// seconds before asserting that it runs.
		long end = System.currentTimeMillis() + 10000;
		while (!FTPServerService.isRunning() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue(FTPServerService.isRunning());

		Socket s = new Socket("127.0.0.1", port);
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
		PrintWriter out = new PrintWriter(s.getOutputStream(), true);
		// 220 is the server's greeting.
		assertTrue(line(in).startsWith("220"));
		// Both commands go out at once and the server answers in order: 331 asks for the password,
		// then 530 refuses the wrong one.
		out.print("USER ftp1\r\nPASS wrong\r\n");
		out.flush();
		assertTrue(line(in).startsWith("331"));
		assertTrue(line(in).startsWith("530"));
		// A command sent before a successful login is refused with 530.
		out.print("RETR note.txt\r\n");
		out.flush();
		assertTrue(line(in).startsWith("530"));
		// Sent together again. The first reply, read and dropped, is 331 for USER. Next come 230
		// for the login, then 550 because the path climbs out of the served folder, then the PASV
		// reply.
		out.print("USER ftp1\r\nPASS secret\r\nRETR ../../etc/passwd\r\nPASV\r\n");
		out.flush();
		line(in);
		assertTrue(line(in).startsWith("230"));
		assertTrue(line(in).startsWith("550"));
		String pasv = line(in);
		// The PASV reply carries (h1,h2,h3,h4,p1,p2) and the data port is p1*256+p2. For example,
		// (127,0,0,1,8,3) gives 8*256+3 = 2051.
		String[] n = pasv.substring(pasv.indexOf('(') + 1, pasv.indexOf(')')).split(",");
		// In passive mode the client connects to the data port before sending RETR; the server
		// then answers 150 and writes the file on this socket.
		Socket data = new Socket("127.0.0.1", Integer.parseInt(n[4]) * 256 + Integer.parseInt(n[5]));
		out.print("RETR note.txt\r\n");
		out.flush();
		assertTrue(line(in).startsWith("150"));
		BufferedReader din = new BufferedReader(new InputStreamReader(data.getInputStream(), "UTF-8"));
		assertEquals("hello ftp", din.readLine());
		data.close();
		// 226 on the control connection reports the finished transfer, and QUIT then gets 221.
		assertTrue(line(in).startsWith("226"));
		out.print("QUIT\r\n");
		out.flush();
		assertTrue(line(in).startsWith("221"));
		s.close();

		// isRunning is checked right after destroy without waiting, so the server must stop
		// synchronously.
		service.destroy();
		assertFalse(FTPServerService.isRunning());
	}

	@Test
	public void settingsScreenSavesAChangeAndStopsTheServer() {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		EditText account = (EditText) a.findViewById(a.getResources().getIdentifier("exmobi_input_account", "id", a.getPackageName()));
		// The screen loads the account saved in setUp.
		assertEquals("ftp1", account.getText().toString());
		((CheckBox) a.findViewById(a.getResources().getIdentifier("exmobi_checkbox_anonymous", "id", a.getPackageName()))).setChecked(true);
		// Ticking anonymous clears the account field.
		assertEquals("", account.getText().toString());
		((EditText) a.findViewById(a.getResources().getIdentifier("exmobi_input_port", "id", a.getPackageName()))).setText("2200");
		// The header's right button saves the changed settings, stops the service and closes the
		// screen.
		a.findViewById(a.getResources().getIdentifier("exmobi_header_right", "id", a.getPackageName())).performClick();

		assertTrue(FTPServerService.getSettings().getBoolean("isAnonymous", false));
		assertEquals(2200, FTPServerService.getSettings().getInt("portNum", 0));
		// Robolectric records stopService calls, so the next recorded one must name the FTP
		// service.
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(FTPServerService.class.getName(), stopped.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void stoppingTheServerClosesALoggedInSession() throws Exception {
		ServiceController<FTPServerService> service = Robolectric.buildService(FTPServerService.class).create()
				.startCommand(0, 1);
		StartRun.waitFor("the server", new Callable<Boolean>() {
			public Boolean call() {
				return FTPServerService.isRunning();
			}
		});
		Socket s = new Socket("127.0.0.1", port);
		// The read timeout makes a server that keeps the session open fail the test after 10
		// seconds instead of hanging it.
		s.setSoTimeout(10000);
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
		PrintWriter out = new PrintWriter(s.getOutputStream(), true);
		assertTrue(line(in).startsWith("220"));
		out.print("USER ftp1\r\nPASS secret\r\n");
		out.flush();
		assertTrue(line(in).startsWith("331"));
		assertTrue(line(in).startsWith("230"));

		service.destroy();
		try {
			// readLine gives null at end of stream, which is what the server closing the control
			// connection produces.
			assertNull(line(in));
		} finally {
			s.close();
		}
	}

	@Test
	public void settingsScreenKeepsTheSettingsWhenThePortIsCleared() {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((EditText) a.findViewById(a.getResources().getIdentifier("exmobi_input_port", "id", a.getPackageName()))).setText("");
		// With an empty port the save is refused: the port from setUp stays and the screen stays
		// open.
		a.findViewById(a.getResources().getIdentifier("exmobi_header_right", "id", a.getPackageName())).performClick();

		assertEquals(port, FTPServerService.getSettings().getInt("portNum", 0));
		assertFalse(a.isFinishing());
	}

	@Test
	public void theWidgetStartsAndStopsTheServerAndShowsIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// createWidget runs the provider's update for the exmobi_widget layout, and getViewFor
		// returns the views it set.
		View widget = widgets.getViewFor(widgets.createWidget(FTPServerWidgetProvider.class, R.layout.exmobi_widget));
		final View on = widget.findViewById(R.id.exmobi_widget_button_on);
		final View off = widget.findViewById(R.id.exmobi_widget_button_off);
		// With the server stopped, the on button is hidden.
		assertEquals(View.GONE, on.getVisibility());

		off.performClick();
		// The off button's click starts the service. The recorded intent is reused to build it, so
		// the service receives exactly what the widget sent.
		Intent start = shadowOf(app).getNextStartedService();
		ServiceController<FTPServerService> service = Robolectric.buildService(FTPServerService.class, start).create()
				.startCommand(0, 1);
		// The widget changes after the server starts on its own thread, so the test waits for the
		// buttons to swap.
		StartRun.waitFor("the on button", new Callable<Boolean>() {
			public Boolean call() {
				return on.getVisibility() == View.VISIBLE && off.getVisibility() == View.GONE;
			}
		});

		on.performClick();
		// Idling lets work posted by the click run before the stop request is checked.
		ShadowLooper.idleMainLooper();
		assertEquals(FTPServerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Robolectric only records the stop request, so the service is destroyed by hand before
		// waiting for the off state.
		service.destroy();
		StartRun.waitFor("the off button", new Callable<Boolean>() {
			public Boolean call() {
				return off.getVisibility() == View.VISIBLE && on.getVisibility() == View.GONE;
			}
		});
	}
}
