package com.welmerex.gaea.client.html.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.welmerex.gaea.client.core.render.DrawParams;
import com.welmerex.gaea.client.graphics.Bounds;
import com.welmerex.gaea.client.graphics.Graphics;
import com.welmerex.gaea.client.html.dom.ViewContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DragRefreshViewTest {
	GaeaPageFixture fx;
	Graphics g;
	Bounds area = new Bounds(0, 0, 480, 200);

	@Before
	public void setUp() {
		fx = new GaeaPageFixture();
		g = new Graphics(new Canvas(Bitmap.createBitmap(480, 200, Bitmap.Config.ARGB_8888)));
	}

	private DragRefreshView header(String position, String timeoutMs) {
		ViewContext vc = new ViewContext(fx.page);
		vc.parent = fx.scroll;
		vc.attributes.set(204, position);
		if (timeoutMs != null)
			vc.attributes.set(750, timeoutMs);
		final DragRefreshView v = new DragRefreshView(vc);
		v.attachTo(fx.scroll, fx.activity);
		v.onRepaint = () -> v.draw(g, area, fx.activity, new DrawParams());
		return v;
	}

	@Test
	public void dragReleaseRefreshAndFinish() throws Exception {
		DragRefreshView v = header("top", null);
		fx.scroll.scrollY = -150;

		v.state = RefreshState.State_Drag;
		v.repaint();
		assertEquals("Pull down to refresh", v.statusText);

		v.state = RefreshState.State_Release;
		v.repaint();
		assertEquals("Release to refresh", v.statusText);

		v.state = RefreshState.State_Refresh;
		v.startRefresh();
		v.repaint();
		assertEquals("Refreshing…", v.statusText);
		assertTrue(v.refreshing);
		assertNotNull(v.refreshThread);

		v.finishRefresh();
		assertEquals(RefreshState.State_None, v.state);
		assertFalse(v.refreshing);
		assertEquals(null, v.refreshThread);
		assertEquals(0, fx.scroll.scrollY);
		String hhmm = new SimpleDateFormat("HH:mm").format(new Date());
		assertEquals("Last updated: Today " + hhmm, v.updateText);

		// recycled with its page, the header leaves no timer thread behind
		final Thread[] timerThread = new Thread[1];
		v.timer.schedule(new java.util.TimerTask() {
			public void run() {
				timerThread[0] = Thread.currentThread();
			}
		}, 0);
		for (int i = 0; i < 200 && timerThread[0] == null; i++)
			Thread.sleep(10);
		v.recycle();
		timerThread[0].join(2000);
		assertFalse(timerThread[0].isAlive());
	}

	@Test
	public void timeoutEndsRefresh() throws Exception {
		DragRefreshView v = header("top", "50");
		v.state = RefreshState.State_Refresh;
		v.startRefresh();
		long end = System.currentTimeMillis() + 5000;
		while (v.refreshing && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			GaeaPageFixture.idle();
		}
		assertFalse(v.refreshing);
		assertEquals(RefreshState.State_None, v.state);
	}

	@Test
	public void finishedHeaderIgnoresFinishOnceStopped() {
		DragRefreshView v = header("top", null);
		v.state = RefreshState.State_Refresh;
		v.stopped = true;
		v.finishRefresh();
		assertEquals(RefreshState.State_Refresh, v.state);
	}

	@Test
	public void bottomHeaderPullsUpAndPinsToTheEnd() {
		DragRefreshView v = header("bottom", null);
		v.state = RefreshState.State_Drag;
		v.repaint();
		assertEquals("Pull up to refresh", v.statusText);

		fx.scroll.viewportSize.height = 800;
		fx.scroll.contentSize.height = 1200;
		fx.scroll.scrollY = -100;
		v.resetScrollOffset();
		assertEquals(-400, fx.scroll.scrollY);

		fx.scroll.contentSize.height = 600;
		fx.scroll.scrollY = -100;
		v.resetScrollOffset();
		assertEquals(0, fx.scroll.scrollY);
	}

	@Test
	public void collapseTakesMaxStepsAndHidesHeader() {
		DragRefreshView v = header("top", null);
		v.onRepaint = null;
		v.state = RefreshState.State_Release;
		v.scrolling = true;
		RefreshHandler h = new RefreshHandler(v);
		int step = v.dragHeight / v.maxSteps;
		for (int i = 0; i < v.maxSteps - 1; i++)
			h.handleMessage(h.obtainMessage());
		assertEquals(step * (v.maxSteps - 1), v.scrollOffset);
		assertEquals(RefreshState.State_Release, v.state);
		h.handleMessage(h.obtainMessage());
		assertEquals(RefreshState.State_None, v.state);
		assertEquals(0, v.scrollOffset);
		assertFalse(v.scrolling);
	}
}
