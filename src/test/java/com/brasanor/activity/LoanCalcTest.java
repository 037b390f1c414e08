/*
 * Exercises the loan calculator DkssActivity: it fills input fields, calls count directly, and
 * reads the amount and term fields once the server answers. The form sent to the server is read
 * back through lastForm to see which dkss_po fields were included. Missing input is rejected by
 * toast with no request, and clear restores the default radio choices. The trial test checks that
 * the sex and house toggles swap drawables on each click and that the result screen closes on
 * back.
 */
package com.brasanor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brasanor.Harness;
import com.brasanor.hfmiszb.R;

import fundserver.FundServer;

import java.time.Duration;
import java.time.Year;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Loan calculator (DkssActivity) and loan trial screens. */
@RunWith(RobolectricTestRunner.class)
public class LoanCalcTest {
	private DkssActivity a;

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void set(int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/**
	 * Calls count and waits for the given toast text. It serves both the validation messages,
	 * which send no request, and the server failure message.
	 */
	private void toast(String t) throws Exception {
		a.count(null);
		Harness.until(() -> t.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void calculatorAnswers() throws Exception {
		FundServer s = Harness.server();
		a = Robolectric.buildActivity(DkssActivity.class, new Intent()).setup().get();
		set(R.id.dkss_zfj, "100");
		set(R.id.dkss_poyear, "2040");
		set(R.id.dkss_poyje, "500");
		set(R.id.dkss_pojjbl, "12");
		a.count(null);
		Harness.until(() -> text(R.id.dkss_dkje).length() > 0);
		assertEquals("80.0", text(R.id.dkss_dkje));
		// The expected term is the years left until the year typed into dkss_poyear, times 12,
		// kept between 12 and 360 months. With 14 years left it is 168; with more than 30 years
		// left it is capped at 360.
		int qx = Math.max(12, Math.min(360, (2040 - Year.now().getValue()) * 12));
		assertEquals(String.valueOf(qx), text(R.id.dkss_dkqx));
		// Choosing dkss_no and choosetwo leaves the dkss_po values out of the request. The ic_xml
		// form must hold zflx 01 and polxjc 0 and no ponl, poyje or pojjbl element, and the term
		// becomes 360.
		a.findViewById(R.id.dkss_no).performClick();
		a.findViewById(R.id.choosetwo).performClick();
		set(R.id.dkss_zfj, "50");
		a.count(null);
		Harness.until(() -> text(R.id.dkss_dkje).equals("35.0"));
		assertEquals("360", text(R.id.dkss_dkqx));
		String xml = s.lastForm().get("ic_xml");
		assertTrue(xml, xml.contains("<zflx>01</zflx>") && xml.contains("<polxjc>0</polxjc>"));
		assertFalse(xml, xml.contains("<ponl>") || xml.contains("<poyje>") || xml.contains("<pojjbl>"));
		// With the server down, count toasts the failure and leaves both result fields empty.
		Harness.down();
		toast("网络连接失败，请稍后再试！");
		assertEquals("", text(R.id.dkss_dkje) + text(R.id.dkss_dkqx));
	}

	@Test
	public void calculatorInputChecks() throws Exception {
		FundServer s = Harness.server();
		a = Robolectric.buildActivity(DkssActivity.class, new Intent()).setup().get();
		int n = s.requests();
		toast("请输入总房价！");
		set(R.id.dkss_zfj, "100");
		set(R.id.dkss_poyear, "2040");
		// The second toast appears only once the total price is filled, so the checks run in this
		// order. The request count stays the same because neither check sends anything.
		toast("请输入配偶月缴额！");
		assertEquals(n, s.requests());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		Harness.join("DkssActivity$CalculateLoan");
		a.findViewById(R.id.dkss_no).performClick();
		// dkss_no hides the dkss_poxx block. Even after choosethree, clear empties the inputs and
		// restores dkss_yes, chooseone and the visible block.
		assertEquals(View.GONE, a.findViewById(R.id.dkss_poxx).getVisibility());
		a.findViewById(R.id.choosethree).performClick();
		a.clear(null);
		assertEquals("", text(R.id.dkss_zfj) + text(R.id.dkss_poyear));
		assertTrue(((RadioButton) a.findViewById(R.id.dkss_yes)).isChecked());
		assertTrue(((RadioButton) a.findViewById(R.id.chooseone)).isChecked());
		assertEquals(View.VISIBLE, a.findViewById(R.id.dkss_poxx).getVisibility());
	}

	/**
	 * Returns the drawable resource the background was created from, so the toggle states can be
	 * compared by resource id.
	 */
	private static int bg(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void trialTogglesAndResult() throws Exception {
		Harness.server();
		LoanTrialActivity t = Robolectric.buildActivity(LoanTrialActivity.class, new Intent()).setup().get();
		View sex = t.findViewById(R.id.select_sex), house = t.findViewById(R.id.select_house);
		// Each click swaps the image, so a second click returns sex and house to man and
		// house_one.
		sex.performClick();
		house.performClick();
		assertEquals(R.drawable.woman, bg(sex));
		assertEquals(R.drawable.house_two, bg(house));
		sex.performClick();
		house.performClick();
		assertEquals(R.drawable.man, bg(sex));
		assertEquals(R.drawable.house_one, bg(house));
		// count starts LoanTrialResultActivity, which is then built from that intent and must
		// finish on back.
		t.count(null);
		Intent next = shadowOf(t).getNextStartedActivity();
		assertEquals(LoanTrialResultActivity.class.getName(), next.getComponent().getClassName());
		LoanTrialResultActivity r = Robolectric.buildActivity(LoanTrialResultActivity.class, next).setup().get();
		r.back(null);
		assertTrue(r.isFinishing());
	}
}
