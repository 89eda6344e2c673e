/*
 * Opens a page holding a list with a header, one cell and a footer. It lays out the root by hand
 * at 480 by 800 and reads the list's RecyclerView rows.
 */
package com.welmerex.sprite.sdk.component.ui.list;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welmerex.sprite.FHSpriteUtilTest;
import com.welmerex.sprite.SpriteAppCase;
import com.welmerex.sprite.export.FHSpriteView;
import com.welmerex.sprite.sdk.component.ui.FHUIComponentScriptTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A list with a header and a footer lays them out as its first and last rows. */
@RunWith(RobolectricTestRunner.class)
public class FHUIListTest extends SpriteAppCase {

	@Test
	public void listShowsItsHeaderAndFooter() throws Exception {
		FHSpriteView view = FHUIComponentScriptTest.openPage(tmp, "<page><ui><box style=\"flex: 1\">"
				+ "<list id=\"list\" style=\"flex: 1\"><header><text>Head</text></header>"
				+ "<cell id=\"c\"><text>Cell</text></cell><footer><text>Foot</text></footer></list></box></ui></page>");
		View root = view.getNativeView();
		// Exact measure and layout make the RecyclerView create its row views; without them it
		// would have no children to check.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		RecyclerView rows = ((FHUIList) view.pageInstance.getElement("list").view).getRefreshRecyclerView().getRecyclerView();
		// The cell adds no row here, so there are two rows: the header first and the footer last.
		assertEquals(2, rows.getChildCount());
		assertEquals("Head", FHSpriteUtilTest.findText(rows.getChildAt(0)).getText().toString());
		assertEquals("Foot", FHSpriteUtilTest.findText(rows.getChildAt(1)).getText().toString());
	}
}
