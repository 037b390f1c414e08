/*
 * Opens each logged-in query screen with a chosen account number stored as spcode and logonflag
 * "2", then reads the filled text views and list rows. A screen counts as loaded once its latest
 * dialog exists and has closed. Year searches type into the year field and call the activity's
 * search method directly. The deposit search also checks that the adapter's list keeps its size
 * until the result is handed over. Account 100200300401 has data, 100200300402 has no repayments,
 * and 100200300403 shows a loan with a decimal term.
 */
package com.brasanor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.view.View;
import android.widget.*;
import com.brasanor.Harness;
import com.brasanor.hfmiszb.R;
import com.brasanor.utils.PreferencesUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Logged-in queries: details, deposits, loans, repayment plan, repayments. */
@RunWith(RobolectricTestRunner.class)
public class AccountQueriesTest {
	/**
	 * Stores the account and the login flag before the activity is built, so they are in place
	 * when the screen starts loading; the activity then goes through its full setup lifecycle.
	 */
	private <T extends Activity> T open(Class<T> c, String grzh) throws Exception {
		Harness.server();
		PreferencesUtil.setSharedStringData(RuntimeEnvironment.getApplication(), "spcode", grzh);
		PreferencesUtil.setSharedStringData(RuntimeEnvironment.getApplication(), "logonflag", "2");
		return Robolectric.buildActivity(c).setup().get();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Requires that a dialog was shown at all, so a check made before loading starts cannot pass
	 * early; a dialog from an earlier load that is already closed would still satisfy it.
	 */
	private static void loaded() throws Exception {
		Harness.until(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Builds the row straight from the adapter, which works even though the ListView has laid out
	 * no children.
	 */
	private static View row(Activity a, int list, int pos) {
		ListView l = (ListView) a.findViewById(list);
		return l.getAdapter().getView(pos, null, l);
	}

	@Test
	public void accountMessageShowsThePerson() throws Exception {
		Activity a = open(AccountMessageActivity.class, "100200300401");
		View w = a.getWindow().getDecorView();
		Harness.until(() -> "张明远".equals(text(w, R.id.emp_message_name)));
		assertEquals("100200300401", text(w, R.id.emp_message_account));
		assertEquals("示例单位", text(w, R.id.emp_message_designation));
		assertEquals("单位:  12%", text(w, R.id.gjj_message_unit));
		assertEquals("1200.00元", text(w, R.id.gjj_message_payment));
		assertEquals("45810.47元", text(w, R.id.gjj_message_balance));
	}

	@Test
	public void depositsByTypedYear() throws Exception {
		EmpDepositActivity a = open(EmpDepositActivity.class, "100200300401");
		View w = a.getWindow().getDecorView();
		loaded();
		// Year 2025 gives 5 deposits and 2026 gives 4. Year 2024 gives none plus the empty-list
		// toast; the toast is reset first so a toast from an earlier search cannot satisfy that
		// check.
		search(a, "2025");
		assertEquals("合计：5笔", text(w, R.id.deposit_total));
		assertEquals(5, ((ListView) a.findViewById(R.id.depositlistview)).getAdapter().getCount());
		assertEquals("2025-01-15", text(row(a, R.id.depositlistview, 0), R.id.deposit_date));
		assertEquals("1200.00 元", text(row(a, R.id.depositlistview, 0), R.id.deposit_income));
		search(a, "2026");
		assertEquals("合计：4笔", text(w, R.id.deposit_total));
		ShadowToast.reset();
		search(a, "2024");
		assertEquals("合计：0笔", text(w, R.id.deposit_total));
		assertEquals("你好，没有缴存明细", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Records the row count, runs the search, waits for the named loading thread to end, then
	 * asserts the count is unchanged. The new rows may reach the adapter only later on the main
	 * thread, after which loaded() waits for the dialog to close.
	 */
	private static void search(EmpDepositActivity a, String year) throws Exception {
		ListView l = (ListView) a.findViewById(R.id.depositlistview);
		int shown = l.getAdapter().getCount();
		((EditText) a.findViewById(R.id.paid_year)).setText(year);
		a.search(null);
		Harness.join("EmpDepositActivity$GetDepositList");
		assertEquals("the shown list changed under its adapter", shown, l.getAdapter().getCount());
		loaded();
	}

	@Test
	public void loanMessageFollowsSpinnerAndOpensItsPlan() throws Exception {
		LoanMessageActivity a = open(LoanMessageActivity.class, "100200300401");
		View w = a.getWindow().getDecorView();
		Harness.until(() -> "3701201905001".equals(text(w, R.id.loan_message_code)));
		assertEquals("400000.00 元", text(w, R.id.loan_message_money));
		assertEquals("120 月", text(w, R.id.loan_message_time));
		assertEquals("3.10 %", text(w, R.id.loan_message_rates));
		assertEquals("291594.03 元", text(w, R.id.loan_message_principal));
		assertEquals("6222000000001234", text(w, R.id.loan_message_account));
		((Spinner) a.findViewById(R.id.loanchoose)).setSelection(1);
		Harness.until(() -> "3701202203002".equals(text(w, R.id.loan_message_code)));
		assertEquals("150000.00 元", text(w, R.id.loan_message_money));
		a.findViewById(R.id.loan_plan).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(RepaymentPlanActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("3701202203002", i.getStringExtra("hkzh"));
		// A second account shows rate 3.25 % and a term printed with a decimal, 240.0 月.
		View v = open(LoanMessageActivity.class, "100200300403").getWindow().getDecorView();
		Harness.until(() -> "3.25 %".equals(text(v, R.id.loan_message_rates)));
		assertEquals("240.0 月", text(v, R.id.loan_message_time));
	}

	@Test
	public void repaymentPlanListsInstalments() throws Exception {
		// The plan screen needs no login, only the loan number in extra hkzh. Loan 3701201905001
		// lists 111 instalments, and the last one, at position 110, ends with a 0.00 balance.
		Harness.server();
		Activity a = Robolectric.buildActivity(RepaymentPlanActivity.class,
				new Intent().putExtra("hkzh", "3701201905001")).setup().get();
		loaded();
		assertEquals("合计：111期", text(a.getWindow().getDecorView(), R.id.plan_total));
		assertEquals(111, ((ListView) a.findViewById(R.id.repaymentplanlistview)).getAdapter().getCount());
		View first = row(a, R.id.repaymentplanlistview, 0);
		assertEquals("第1期", text(first, R.id.repayment_abstract));
		assertEquals("2026-12-20", text(first, R.id.repayment_date));
		assertEquals("0.00 元", text(row(a, R.id.repaymentplanlistview, 110), R.id.repayment_balance));
	}

	@Test
	public void repaymentsOfYearWithTotalsAndNoLoanToast() throws Exception {
		RepaymentActivity a = open(RepaymentActivity.class, "100200300401");
		View w = a.getWindow().getDecorView();
		loaded();
		((EditText) a.findViewById(R.id.rm_paid_year)).setText("2025");
		a.search(null);
		loaded();
		// For 2025 the totals add up: 11278.13 + 3971.87 + 12.50 = 15262.50, so 合计 is the sum of
		// 本金, 利息 and 罚息.
		assertEquals("本金：11278.13", text(w, R.id.repayment_capital_text));
		assertEquals("利息：3971.87", text(w, R.id.repayment_interest_text));
		assertEquals("罚息：12.50", text(w, R.id.repayment_default_text));
		assertEquals("合计：15262.50", text(w, R.id.repayment_total_text));
		assertEquals("合计：5笔", text(w, R.id.repayment_total));
		assertEquals(5, ((ListView) a.findViewById(R.id.repaymentlistview)).getAdapter().getCount());
		// With the server down, a repeated search toasts the connection failure and empties both
		// the count and the list instead of keeping the 2025 rows.
		Harness.down();
		a.search(null);
		loaded();
		assertEquals("网络连接失败，请稍后再试！", ShadowToast.getTextOfLatestToast());
		assertEquals("合计：0笔", text(w, R.id.repayment_total));
		assertEquals(0, ((ListView) a.findViewById(R.id.repaymentlistview)).getAdapter().getCount());
		ShadowToast.reset();
		// Account 100200300402 needs no search: the load made on opening already toasts that there
		// are no repayments.
		open(RepaymentActivity.class, "100200300402");
		Harness.until(() -> "你好， 没有还款明细".equals(ShadowToast.getTextOfLatestToast()));
	}
}
