/*
 * Each test starts MainActivity against the local FundServer or with Harness.down(), then drives
 * the list by faking scroll, touch and click input and reads rows straight from its adapter.
 */
package com.brasanor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.brasanor.Harness;
import com.brasanor.hfmiszb.R;
import com.brasanor.utils.ACache;
import com.brasanor.utils.DataUrlKeys;
import com.brasanor.widget.RefreshListView;

import fundserver.FundServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** News tab: first page and load-more, cache and pull-down refresh, the detail page. */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {
	private MainActivity main;

	/**
	 * Waits for rows plus two positions, one before the news rows and a footer after them, so
	 * open(20) waits for 22.
	 */
	private RefreshListView open(int rows) throws Exception {
		main = Robolectric.setupActivity(MainActivity.class);
		RefreshListView list = (RefreshListView) main.findViewById(R.id.listView);
		Harness.until(() -> list.getAdapter().getCount() == rows + 2);
		return list;
	}

	private static String text(RefreshListView l, int pos, int id) {
		// Builds a fresh row view with nothing to reuse; a row that lacks the given id throws a
		// NullPointerException.
		return ((TextView) l.getAdapter().getView(pos, null, l).findViewById(id)).getText().toString();
	}

	@Test
	public void firstPageThenLoadMoreAddsTheRest() throws Exception {
		Harness.server();
		RefreshListView l = open(20);
		assertEquals("服务网点地址调整公告", text(l, 1, R.id.news_item_title));
		assertEquals("2026-08-09", text(l, 1, R.id.news_item_date));
		assertEquals("租房提取额度调整通知", text(l, 20, R.id.news_item_title));
		assertEquals("2026-02-19", text(l, 20, R.id.news_item_date));
		// Every item visible from position 0 puts the list's end on screen, which starts loading
		// the next page.
		l.onScroll(l, 0, l.getCount(), l.getCount());
		shadowOf(Looper.getMainLooper()).idle();
		// Waits up to 500 × 20 ms for the load to post work to the main looper; until that work
		// runs, the adapter must still count 22.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(20);
		}
		assertEquals("the shown list changed under its adapter", 22, l.getAdapter().getCount());
		// 27 is 25 rows, the 20 of page one plus 5 from page two, and the two extra positions; the
		// footer at 26 shows 已全部加载.
		Harness.until(() -> l.getAdapter().getCount() == 27
				&& "已全部加载".equals(((TextView) l.getAdapter().getView(26, null, l)).getText().toString()));
		assertEquals("异地转移接续业务说明", text(l, 21, R.id.news_item_title));
		assertEquals("2026-02-10", text(l, 21, R.id.news_item_date));
		assertEquals("住房公积金年度缴存基数调整通知", text(l, 25, R.id.news_item_title));
		assertEquals("2026-01-05", text(l, 25, R.id.news_item_date));
	}

	@Test
	public void cachedListShowsWithoutRequestAndPullDownReplacesIt() throws Exception {
		FundServer server = Harness.server();
		JSONObject item = new JSONObject().put("bt", "缓存中的新闻").put("dm", "7").put("lrrq", "2026-02-28");
		ACache.get(RuntimeEnvironment.getApplication()).put("新闻通讯",
				new JSONObject().put("accInfoList", new JSONArray().put(item)));
		// Taken before open(1), so an unchanged count proves the cached row was shown with no
		// request.
		int before = server.requests();
		RefreshListView l = open(1);
		assertEquals("缓存中的新闻", text(l, 1, R.id.news_item_title));
		assertEquals(before, server.requests());
		// A 190 px drag down from y 10 to y 200 triggers a refetch, so the cached row gives way to
		// the server's 20.
		l.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		l.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 200, 0));
		l.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 200, 0));
		Harness.until(() -> l.getAdapter().getCount() == 22);
		assertEquals("服务网点地址调整公告", text(l, 1, R.id.news_item_title));
	}

	@Test
	public void serverDownWithoutCacheOrTabLeftEarlyKeepsRunning() throws Exception {
		Harness.down();
		RefreshListView l = open(0);
		Harness.until(() -> "已全部加载".equals(((TextView) l.getAdapter().getView(1, null, l)).getText().toString()));
		Harness.server();
		main = Robolectric.setupActivity(MainActivity.class);
		// Leaves the news tab at once while its first load may still run; the join waits for that
		// load to end inside the test.
		main.findViewById(R.id.main_tab_more).performClick();
		Harness.join("NewsFragment$GetNewsList");
		Harness.until(() -> main.findViewById(R.id.btn_login) != null);
	}

	@Test
	public void rowOpensNewsDetailOnItsPage() throws Exception {
		Harness.server();
		RefreshListView l = open(20);
		// Position 3 is the third news row, since position 0 comes before the rows.
		l.performItemClick(null, 3, 3);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("23", next.getStringExtra("newsId"));
		NewsDetailActivity d = Robolectric.buildActivity(NewsDetailActivity.class, next).setup().get();
		assertEquals("新闻详情", ((TextView) d.findViewById(R.id.news_id)).getText().toString());
		assertEquals(DataUrlKeys.URL_XWXQ + "23",
				shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
