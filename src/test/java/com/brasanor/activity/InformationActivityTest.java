/*
 * Checks InformationActivity's message list against three server messages and its refresh button,
 * and that a failed or non-JSON answer leaves the list empty. Request counts taken before and
 * after each refresh show exactly one new server request per refresh.
 */
package com.brasanor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanor.Harness;
import com.brasanor.hfmiszb.R;
import com.brasanor.utils.DataUrlKeys;

import fundserver.FundServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Messages screen: the list and its refresh, and the HTTP client's error paths through it. */
@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {
	private InformationActivity a;

	/**
	 * Takes the latest dialog first and waits for that dialog to close, so the list is read only
	 * after the load it belongs to.
	 */
	private ListView loaded() throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		Harness.until(() -> !d.isShowing());
		return (ListView) a.findViewById(R.id.listview);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsMessagesAndRefreshRebuildsThem() throws Exception {
		FundServer s = Harness.server();
		a = Robolectric.buildActivity(InformationActivity.class, new Intent()).setup().get();
		ListView l = loaded();
		String[][] msgs = { { "2026-10-08", "您的公积金账户已于10月15日完成汇缴。" },
				{ "2026-11-02", "服务大厅11月起周六上午正常办公。" }, { "2026-11-25", "您的公积金贷款本月还款已扣款成功。" } };
		assertEquals(3, l.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			View row = l.getAdapter().getView(i, null, l);
			assertEquals(msgs[i][0], text(row, R.id.chat_sendtime));
			assertEquals("示例单位", text(row, R.id.chat_username));
			assertEquals(msgs[i][1], text(row, R.id.chat_content));
		}
		// After the refresh thread ends but before the dialog closes, the adapter must still
		// return the same first item. The new data may therefore reach the adapter only later, on
		// the main thread.
		int n = s.requests();
		Object shown = l.getAdapter().getItem(0);
		a.findViewById(R.id.imbNewContact).performClick();
		Harness.join("InformationActivity$GetMsgList");
		assertSame(shown, l.getAdapter().getItem(0));
		l = loaded();
		assertEquals(n + 1, s.requests());
		assertEquals(3, l.getAdapter().getCount());
	}

	@Test
	public void serverDownOrAnswerNotJsonGivesEmptyList() throws Exception {
		FundServer s = Harness.server();
		Harness.down();
		a = Robolectric.buildActivity(InformationActivity.class, new Intent()).setup().get();
		assertEquals(0, loaded().getAdapter().getCount());
		int n = s.requests();
		// Pointing serverurl at the download address makes the answer an apk file rather than
		// JSON; the refresh still counts as one request and leaves 0 rows. The closing
		// Harness.server() call repeats the per-test setup after the static serverurl was changed.
		DataUrlKeys.serverurl = s.downloadUrl() + "?filename=hfmiszb-2.apk&x=";
		a.findViewById(R.id.imbNewContact).performClick();
		assertEquals(0, loaded().getAdapter().getCount());
		assertEquals(n + 1, s.requests());
		Harness.server();
	}
}
