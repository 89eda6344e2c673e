/*
 * Builds a circle's page, and a person's page, from the Intents the circle screen and the circle
 * page start, and checks headers, follow state, backgrounds, members, pinning and deletion on the
 * server. Work circle requests run on threads whose names start with "wg-", so settled waits until
 * none is alive and then lays the screen out. The fields home, page and person hold the activity
 * each helper built last, for the shadowOf calls that pop the Intents they start. Most tests build
 * the home screen first, since it loads the tabs list and stores the recommended circles.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.ui.fragment.workcircle.WorkCircleFragment;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.WorkGroupLogin;
import com.gzgas.mobileark.R;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A circle's page opened from the circle screen, with its header (zhangwei follows g1 and g2, administers g1). */
@RunWith(RobolectricTestRunner.class)
public class CircleListActivityTest {

	@Rule
	public final WorkGroupLogin stand = new WorkGroupLogin();

	private WorkCircleActivity home;

	private CircleListActivity page;

	private View page(Intent open) throws Exception {
		page = Robolectric.buildActivity(CircleListActivity.class, open).setup().get();
		return shown(page);
	}

	private PersonCircleArticleActivity person;

	private View person(Intent open) throws Exception {
		person = Robolectric.buildActivity(PersonCircleArticleActivity.class, open).setup().get();
		return shown(person);
	}

	private static View shown(android.app.Activity screen) throws Exception {
		return settled(screen.getWindow().getDecorView());
	}

	/** The screen laid out once the work circle's requests under way (each on a thread "wg-<method>") are answered */
	private static View settled(View root) throws Exception {
		// Live requests are checked before and after the idle, because the idle can run a callback
		// that starts a new request; the wait ends only when neither check finds one.
		StartRun.waitFor("the work circle's replies", () -> {
			boolean asking = asking();
			ShadowLooper.idleMainLooper();
			CircleFollowActivityTest.layout(root);
			return !asking && !asking();
		});
		return root;
	}

	private static boolean asking() {
		// Scans every live thread in the JVM; only names with the "wg-" prefix count.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("wg-") && t.isAlive()) {
				return true;
			}
		}
		return false;
	}

	/** Waits for the image view to show a downloaded picture */
	private static void pictureIn(View root, int image) throws Exception {
		// Any other drawable, or null, keeps the wait going.
		StartRun.waitFor("the background picture",
				() -> ((ImageView) root.findViewById(image)).getDrawable() instanceof BitmapDrawable);
	}

	private View home() throws Exception {
		home = Robolectric.buildActivity(WorkCircleActivity.class).setup().get();
		return shown(home);
	}

	@Test
	public void aRecommendedCircleIsFollowedFromItsPage() throws Exception {
		home().findViewById(R.id.circle_cover).performClick(); // the strip's g3, Lunch club
		View root = page(shadowOf(home).getNextStartedActivity());
		assertEquals("Lunch club", ((TextView) root.findViewById(R.id.mobark_circle_head_name_textview)).getText().toString());
		// Before following: one member and one article.
		assertEquals("1", ((TextView) root.findViewById(R.id.mobark_circle_head_member_textview)).getText().toString());
		assertEquals("(1)", ((TextView) root.findViewById(R.id.mobark_circle_head_article_textview)).getText().toString());
		TextView follow = (TextView) root.findViewById(R.id.tv_circle_attention);
		assertEquals("Follow", follow.getText().toString());
		follow.performClick();
		settled(root);
		// Following raises the member count to 2 and appends g3 after g1 and g2 in the tabs.
		assertEquals("Following", ((TextView) root.findViewById(R.id.tv_circle_attention)).getText().toString());
		assertEquals("2", ((TextView) root.findViewById(R.id.mobark_circle_head_member_textview)).getText().toString());
		assertEquals("g3", WorkCircleFragment.circleSelectList.get(2).id);
		// a tap on the article below the header opens it
		RecyclerView list = (RecyclerView) root.findViewById(R.id.mobark_circle_list_recyclerview);
		// Position 0 is the header, so position 1 is the circle's only article.
		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		assertEquals("a3", shadowOf(page).getNextStartedActivity().getStringExtra("detail_circle_id"));
	}

	@Test
	public void theAdministratorSetsTheBackground() throws Exception {
		home();
		// Opened by circle id directly; the home screen built above still loads the tabs.
		View root = page(new Intent().putExtra("circle_id", "g1"));
		assertEquals("Zhang Wei", ((TextView) root.findViewById(R.id.mobark_circle_head_administrator_textview)).getText().toString());
		root.findViewById(R.id.mobark_iv_circle_bg).performClick();
		settled(root);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// The first choice sets a new picture, and the wait below ends when it is shown.
		shadowOf(choice).clickOnItem(0);
		pictureIn(root, R.id.mobark_iv_circle_bg);
	}

	@Test
	public void aPersonsPageShowsTheHeaderAndOpensAnArticle() throws Exception {
		home();
		CircleListActivity circle = Robolectric.buildActivity(CircleListActivity.class,
				new Intent().putExtra("circle_id", "g2")).setup().get();
		settled(circle.getWindow().getDecorView());
		circle.getWindow().getDecorView().findViewById(R.id.admin_ll).performClick(); // Li Na
		View root = person(shadowOf(circle).getNextStartedActivity());
		assertEquals("Li Na", ((TextView) root.findViewById(R.id.mobark_person_circle_article_name)).getText().toString());
		// The person page's content is its RecyclerView, with the header at position 0.
		RecyclerView list = (RecyclerView) ((ViewGroup) root.findViewById(android.R.id.content)).getChildAt(0);
		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		Intent open = shadowOf(person).getNextStartedActivity();
		assertEquals(CircleDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("a3", open.getStringExtra("detail_circle_id"));
	}

	@Test
	public void theMembersAreListedTheInactiveOneToo() throws Exception {
		home();
		View root = page(new Intent().putExtra("circle_id", "g1"));
		root.findViewById(R.id.member_ll).performClick();
		settled(root);
		ListView members = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals(3, members.getAdapter().getCount());
		// Every row is built, so the binding runs for each member, the inactive one too; a failure
		// there would throw.
		for (int i = 0; i < 3; i++) {
			members.getAdapter().getView(i, null, members); // wangfang's row is tinted grey
		}
	}

	@Test
	public void anArticlePinnedComesFirstInItsCircle() throws Exception {
		home();
		View root = page(new Intent().putExtra("circle_id", "g1"));
		RecyclerView list = (RecyclerView) root.findViewById(R.id.mobark_circle_list_recyclerview);
		// Position 2 is the older article, behind the header and the newer one.
		View older = list.findViewHolderForAdapterPosition(2).itemView;
		assertNotNull(WorkCircleActivityTest.findText(older, "The plan"));
		older.findViewById(R.id.wc_article_more).performClick();
		View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The menu entry is found by the page's own pinning string.
		WorkCircleActivityTest.findText(menu, page.getString(R.string.work_circle_item_top)).performClick();
		settled(root);
		// Once pinned, the older article moves to position 1, right under the header.
		assertNotNull(WorkCircleActivityTest.findText(list.findViewHolderForAdapterPosition(1).itemView, "The plan"));
	}

	@Test
	public void aStoredRecommendedCircleHasItsCountsAskedForInANewProcess() throws Exception {
		home(); // the recommended circles stored
		// The home screen has stored the recommended circles before the fresh process, so the page
		// for g3 has to fetch its counts itself.
		StartRun.freshProcess();
		// The login is made again in the new process.
		WorkGroupLogin.login("zhangwei", "zw2024");
		View root = page(new Intent().putExtra("circle_id", "g3"));
		assertEquals("1", ((TextView) root.findViewById(R.id.mobark_circle_head_member_textview)).getText().toString());
		assertEquals("(1)", ((TextView) root.findViewById(R.id.mobark_circle_head_article_textview)).getText().toString());
	}

	@Test
	public void theUserSetsTheirOwnPagesBackgroundKeptForTheNextVisit() throws Exception {
		home();
		page(new Intent().putExtra("circle_id", "g1")).findViewById(R.id.admin_ll).performClick(); // zhangwei
		Intent own = shadowOf(page).getNextStartedActivity();
		View root = person(own);
		root.findViewById(R.id.mobark_iv_person_circle_article_bg).performClick();
		settled(root);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settled(root);
		// A second page, built from the same Intent, shows the picture, so the choice outlives the
		// first activity.
		pictureIn(person(own), R.id.mobark_iv_person_circle_article_bg);
	}

	@Test
	public void aCircleDeletedOnTheServerShowsTheServersWordsAndLeavesTheTabs() throws Exception {
		View root = home();
		PostArticleTest.waitForText(home, "Sunday ride"); // in Cyclists, g2, which lina administers
		// The circle's administrator makes the delete, and the test user logs back in before the
		// page is opened.
		WorkGroupLogin.login("lina", "ln-pass");
		AtomicBoolean deleted = new AtomicBoolean();
		// Any message to this main-looper handler marks the delete as answered.
		MAWorkGroupManager.groupDeletefromnet(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				deleted.set(true);
			}
		}, null, "g2");
		StartRun.waitFor("the circle deleted", deleted::get);
		WorkGroupLogin.login("zhangwei", "zw2024");
		// The feed still shows the article under the deleted circle's name, and the tap opens that
		// circle's page.
		WorkCircleActivityTest.findText(root.findViewById(R.id.mobark_circle_list_recyclerview), "Cyclists").performClick();
		page(shadowOf(home).getNextStartedActivity());
		StartRun.waitFor("the server's words", () -> "the circle was deleted".equals(ShadowToast.getTextOfLatestToast()));
		// The page removes the deleted circle from the tabs, leaving only the administered one.
		assertEquals(1, WorkCircleFragment.circleSelectList.size()); // Product news
	}
}
