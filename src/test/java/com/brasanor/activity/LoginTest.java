/*
 * Tests MainActivity's 查询 tab. Without login, the faameLayout_loginjudgefragment container holds
 * logonFragment; a correct login replaces it with AccountFragment, whose grid offers four account
 * screens. Results are read from the spcode and logonflag preferences: "2" after login, "0" and an
 * empty spcode after logout. Each test opens the tab only after the news list has filled. Server
 * request counts show whether a click reached the server.
 */
package com.brasanor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.*;
import com.brasanor.Harness;
import com.brasanor.hfmiszb.R;
import com.brasanor.utils.PreferencesUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

/** 查询 tab: login form, account home and its gate, logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private MainActivity m;

	/**
	 * Waits for more than 20 news rows so the news tab's loading is over before the switch. The
	 * fragment is looked up again because the first lookup only ends the wait.
	 */
	private Fragment query() throws Exception {
		Harness.server();
		m = Robolectric.setupActivity(MainActivity.class);
		Harness.until(() -> ((ListView) m.findViewById(R.id.listView)).getCount() > 20);
		m.findViewById(R.id.main_tab_query).performClick();
		Harness.until(() -> frag() != null);
		return frag();
	}

	private Fragment frag() {
		return m.getSupportFragmentManager().findFragmentById(R.id.faameLayout_loginjudgefragment);
	}

	private void login(String user, String pwd) {
		((EditText) m.findViewById(R.id.logon_username)).setText(user);
		((EditText) m.findViewById(R.id.logon_password)).setText(pwd);
		m.findViewById(R.id.logon_submit).performClick();
	}

	/**
	 * The data date label is filled after AccountFragment appears, so tests wait for it before
	 * ending or before counting requests.
	 */
	private String sjsj() {
		return ((TextView) m.findViewById(R.id.textView_sjsj)).getText().toString();
	}

	@Test
	public void rightPasswordOpensAccountHome() throws Exception {
		assertTrue(query() instanceof logonFragment);
		login("100200300401", "111111");
		Harness.until(() -> frag() instanceof AccountFragment && sjsj().equals("数据截止日期：2026-12-01"));
		GridView grid = (GridView) m.findViewById(R.id.account_gridView);
		String names = "";
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names += ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.itemName)).getText();
		}
		assertEquals("基本信息缴存明细贷款信息还款明细", names);
		assertEquals("100200300401", PreferencesUtil.getSharedStringData(app, "spcode"));
		assertEquals("2", PreferencesUtil.getSharedStringData(app, "logonflag"));
	}

	@Test
	public void emptyFieldSendsNothingAndWrongPasswordShowsServerMessage() throws Exception {
		query();
		// An empty password is rejected by toast before any request. The wrong password 000000
		// costs exactly one request, shows the server's message, and leaves logonflag empty and
		// logonFragment in place.
		int n = Harness.server().requests();
		login("100200300401", "");
		assertEquals("用户名和密码不能为空！", ShadowToast.getTextOfLatestToast());
		login("100200300401", "000000");
		Harness.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(n + 1, Harness.server().requests());
		assertTrue(frag() instanceof logonFragment);
		assertEquals("", PreferencesUtil.getSharedStringData(app, "logonflag"));
	}

	@Test
	public void accountHomeCellsOpenOnlyWhenLoggedIn() throws Exception {
		// With logonflag set to 2 before the tab opens, AccountFragment shows at once, and the
		// four cells start their screens in grid order.
		PreferencesUtil.setSharedStringData(app, "logonflag", "2");
		assertTrue(query() instanceof AccountFragment);
		GridView grid = (GridView) m.findViewById(R.id.account_gridView);
		Class<?>[] screens = {AccountMessageActivity.class, EmpDepositActivity.class,
				LoanMessageActivity.class, RepaymentActivity.class};
		for (int i = 0; i < 4; i++) {
			grid.performItemClick(null, i, i);
			assertEquals(screens[i].getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		}
		// Clearing the flag while the grid is shown makes the next cell click toast and start
		// nothing, so the login check happens at click time, not when the fragment was built.
		PreferencesUtil.setSharedStringData(app, "logonflag", "0");
		grid.performItemClick(null, 0, 0);
		assertEquals("请先登录后再查询相关信息！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(m).getNextStartedActivity());
		Harness.until(() -> !sjsj().isEmpty());
	}

	@Test
	public void logoutShowsLoginFormAgain() throws Exception {
		PreferencesUtil.setSharedStringData(app, "logonflag", "2");
		PreferencesUtil.setSharedStringData(app, "spcode", "100200300401");
		query();
		Harness.until(() -> !sjsj().isEmpty());
		int n = Harness.server().requests();
		// Logout sends one request, then shows logonFragment again, sets logonflag to 0 and
		// empties spcode.
		m.findViewById(R.id.btn_logout).performClick();
		Harness.until(() -> frag() instanceof logonFragment);
		assertEquals(n + 1, Harness.server().requests());
		assertEquals("0", PreferencesUtil.getSharedStringData(app, "logonflag"));
		assertEquals("", PreferencesUtil.getSharedStringData(app, "spcode"));
		assertNotNull(m.findViewById(R.id.logon_submit));
	}

	@Test
	public void loginAndLogoutAnswersAfterLeavingTheTab() throws Exception {
		// Login and logout are started and then the news tab is shown before their threads finish.
		// The named threads are joined, and the test requires their results to be saved to the
		// preferences even though the tab is no longer visible.
		query();
		m.findViewById(R.id.main_tab_news).performClick();
		login("100200300401", "111111");
		Harness.join("logonFragment$LoginThread");
		Harness.until(() -> "2".equals(PreferencesUtil.getSharedStringData(app, "logonflag")));
		// Returning to the tab must now place AccountFragment, since the saved flag decides which
		// fragment is shown.
		m.findViewById(R.id.main_tab_query).performClick();
		Harness.until(() -> frag() instanceof AccountFragment);
		m.findViewById(R.id.main_tab_news).performClick();
		m.findViewById(R.id.btn_logout).performClick();
		Harness.join("AccountFragment$LogoutThread");
		Harness.until(() -> "0".equals(PreferencesUtil.getSharedStringData(app, "logonflag")));
		assertEquals("", PreferencesUtil.getSharedStringData(app, "spcode"));
	}
}
