/*
 * Checks that the to-do refresh is incremental. After logging in through the rule's backend, the
 * first fetch returns every stored to-do. A to-do added afterwards to the backend's data is then
 * the only one the second fetch returns.
 */
package com.welmerex.mobileark.net.event;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParser;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.net.rsp.more.GetEventListRsp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The to-do refresh, logged in as zhangwei. */
@RunWith(RobolectricTestRunner.class)
public class GetEventListEventTest {

	@Rule
	public final StartRun.Stand stand = new StartRun.Stand();

	@Before
	public void setUp() throws Exception {
		// The app is pointed at the rule's backend before login, so the session is issued by that
		// backend.
		StartRun.serverAt(stand.backend.port(), "welmerex");
		StartRun.loginAs("zhangwei", "zw2024");
	}

	/**
	 * Fetches the list and joins the titles, each followed by ";", so order and count are checked
	 * in one string comparison.
	 */
	private static String titles() throws Exception {
		GetEventListRsp rsp = new GetEventListRsp();
		StartRun.fetch(new GetEventListEvent(), rsp);
		StringBuilder out = new StringBuilder();
		rsp.getList().forEach(e -> out.append(e.title).append(";"));
		return out.toString();
	}

	@Test
	public void aSecondRefreshAsksWithTheStoredTimestampAndGetsOnlyNewerToDos() throws Exception {
		assertEquals("Approve leave request;Sign the contract;", titles());
		// The new to-do goes straight into the backend's per-user data, with a timestamp after
		// those the first fetch returned.
		stand.backend.data().getAsJsonObject("messages").getAsJsonObject("zhangwei").getAsJsonArray("events").add(JsonParser
				.parseString("{'eventid':'e3','title':'Review the budget','timestamp':'2026-12-04 08:00:00'}"));
		assertEquals("Review the budget;", titles());
	}
}
