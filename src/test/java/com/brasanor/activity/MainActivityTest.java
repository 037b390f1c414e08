/*
 * Starts MainActivity against Harness's local server, waits for the first news page, checks one
 * row, then clicks every tab in turn and checks the fragment class in main_morecontent.
 */
package com.brasanor.activity;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentManager;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanor.Harness;
import com.brasanor.hfmiszb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: news in the first tab, and each tab's fragment in main_morecontent. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startListsNewsAndEachTabShowsItsFragment() throws Exception {
		Harness.server();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ListView list = (ListView) main.findViewById(R.id.listView);
		// 22 is 20 news rows plus one position before them and one after them, so position 1 holds
		// the first news row.
		Harness.until(() -> list.getAdapter().getCount() == 22);
		assertEquals("服务网点地址调整公告", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.news_item_title)).getText().toString());
		FragmentManager fm = main.getSupportFragmentManager();
		// Paired by index with shown; news comes last, so switching back to the starting fragment
		// is checked too.
		int[] tabs = { R.id.main_tab_policy, R.id.main_tab_guide, R.id.main_tab_service,
				R.id.main_tab_query, R.id.main_tab_more, R.id.main_tab_news };
		Class<?>[] shown = { ZhengCeXinWen_Fragment.class, ToolFragment.class, BianMinFuWu_Fragment.class,
				LoginJudgeFragment.class, AboutFragment.class, NewsFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			Harness.until(() -> true);
			assertEquals(shown[i], fm.findFragmentById(R.id.main_morecontent).getClass());
			// No login happens in this test, so the query tab's nested container must hold
			// logonFragment.
			if (tabs[i] == R.id.main_tab_query) {
				assertEquals(logonFragment.class,
						fm.findFragmentById(R.id.faameLayout_loginjudgefragment).getClass());
			}
		}
	}
}
