/*
 * Opens MainActivity's 指南, 政策 and 便民 tabs, waits for the data date label to show the server's
 * date, and checks each grid's cell count. Clicking a cell must start WebDetailActivity with the
 * cell title and page address, and the appointment page asks for a transparent title bar through
 * the rcolor extra. The last test builds WebDetailActivity directly. It checks that back moves
 * through the web history while it can and finishes the activity on the first address.
 */
package com.brasanor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.brasanor.Harness;
import com.brasanor.hfmiszb.R;
import com.brasanor.utils.DataUrlKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The 指南, 政策 and 便民 grids through MainActivity's tabs, and WebDetailActivity's back rule. */
@RunWith(RobolectricTestRunner.class)
public class GridsTest {
	private MainActivity main;

	/**
	 * The text view is held in a one-element array because the lambda can capture only effectively
	 * final locals, yet it must both look the view up and read it. The lookup is retried until the
	 * tab's layout exists.
	 */
	private GridView tab(int id, int cells) throws Exception {
		Harness.server();
		main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(id).performClick();
		TextView[] note = new TextView[1];
		Harness.until(() -> (note[0] = (TextView) main.findViewById(R.id.textView_tool_sjsj)) != null
				&& "数据截止日期：2026-12-01".equals(note[0].getText().toString()));
		GridView g = (GridView) main.findViewById(R.id.tool_gridView);
		assertEquals(cells, g.getAdapter().getCount());
		return g;
	}

	/**
	 * Checks the cell's label before clicking. Only the part of the address from /wechat/ on is
	 * compared, so the check holds whatever host prefix the intent's address starts with.
	 */
	private Intent click(GridView g, int pos, String name, String url) {
		assertEquals(name, ((TextView) g.getAdapter().getView(pos, null, g).findViewById(R.id.itemName))
				.getText().toString());
		g.performItemClick(null, pos, pos);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(WebDetailActivity.class.getName(), i.getComponent().getClassName());
		String u = i.getStringExtra("url");
		assertEquals(url.substring(url.indexOf("/wechat/")), u.substring(u.indexOf("/wechat/")));
		return i;
	}

	/**
	 * Builds the detail screen from the intent and returns the title bar background's alpha, where
	 * 0 is fully transparent and 255 is opaque.
	 */
	private int titleBarAlpha(Intent i) {
		return Robolectric.buildActivity(WebDetailActivity.class, i).setup().get()
				.findViewById(R.id.top_message).getBackground().getAlpha();
	}

	@Test
	public void guideCellOpensItsPage() throws Exception {
		Intent i = click(tab(R.id.main_tab_guide, 6), 5, "常见问题", DataUrlKeys.URL_CJWT);
		assertEquals("常见问题", i.getStringExtra("title"));
	}

	@Test
	public void policyCellOpensItsPage() throws Exception {
		Intent i = click(tab(R.id.main_tab_policy, 2), 1, "政策法规", DataUrlKeys.URL_ZCFG);
		assertEquals("政策法规", i.getStringExtra("title"));
	}

	@Test
	public void serviceAppointmentPageHasSeeThroughTitleBar() throws Exception {
		GridView g = tab(R.id.main_tab_service, 4);
		Intent i = click(g, 3, "业务预约", DataUrlKeys.URL_YWYY);
		// rcolor "1" gives alpha 0, while the hotline page carries no rcolor and keeps 255.
		assertEquals("1", i.getStringExtra("rcolor"));
		assertEquals(0, titleBarAlpha(i));
		i = click(g, 0, "热线电话", DataUrlKeys.URL_RXDH);
		assertEquals("热线电话", i.getStringExtra("title"));
		assertNull(i.getStringExtra("rcolor"));
		assertEquals(255, titleBarAlpha(i));
	}

	@Test
	public void backGoesBackOnlyAfterLeavingTheFirstAddress() throws Exception {
		Harness.server();
		Intent i = new Intent().putExtra("title", "常见问题").putExtra("url", DataUrlKeys.URL_CJWT);
		WebDetailActivity a = Robolectric.buildActivity(WebDetailActivity.class, i).setup().get();
		WebView web = (WebView) a.findViewById(R.id.webview);
		assertEquals("常见问题", ((TextView) a.findViewById(R.id.news_id)).getText().toString());
		assertEquals(DataUrlKeys.URL_CJWT, shadowOf(web).getLastLoadedUrl());
		// Two history entries are pushed: the start address, then about:blank. The first back
		// returns to the start address and keeps the activity open; the second back, made on the
		// start address, finishes it.
		shadowOf(web).pushEntryToHistory(DataUrlKeys.URL_CJWT);
		shadowOf(web).pushEntryToHistory("about:blank");
		a.back(null);
		assertFalse(a.isFinishing());
		assertEquals(DataUrlKeys.URL_CJWT, web.getUrl());
		a.back(null);
		assertTrue(a.isFinishing());
	}
}
