/*
 * Tests BranchActivity with location permission granted. The three branches from the server fill
 * the list, and a tap made before any location is known only toasts. After a simulated GPS
 * location, a tap starts MapViewActivity with the branch's city and address and the current
 * coordinates. MapViewActivity is then built from that intent, and the route address its web view
 * loads is checked. A row's phone button starts a dial intent.
 */
package com.brasanor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanor.Harness;
import com.brasanor.hfmiszb.R;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Branch list, location fix, route map, dialling. */
@RunWith(RobolectricTestRunner.class)
public class BranchActivityTest {
	private BranchActivity a;
	private ListView list;

	/**
	 * Permission is granted before the activity is built, so the location request made during
	 * setup is allowed. The wait is for the adapter, which is set only after the server answers.
	 */
	private void start() throws Exception {
		Harness.server();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		a = Robolectric.buildActivity(BranchActivity.class, new Intent()).setup().get();
		list = a.findViewById(R.id.branchlistview);
		Harness.until(() -> list.getAdapter() != null);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listThenMap() throws Exception {
		start();
		// The loading dialog must already be closed by the time the adapter exists.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		String[][] b = {{"示例市", "示例银行中心支行", "示例市示例区人民路100号", "0000-1234561"},
				{"示例市", "样板银行东城支行", "示例市东城区建设路25号", "0000-1234562"},
				{"样板县", "示例农商银行样板县支行", "样板县城关镇中心街6号", "0000-1234563"}};
		assertEquals(3, list.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertArrayEquals(b[i], new String[] {text(row, R.id.branch_city), text(row, R.id.branch_bank),
					text(row, R.id.branch_address), text(row, R.id.branch_phone)});
		}
		// The latitude and longitude set here reappear as the strings 36.65 and 117.12, both in
		// the map intent and in the route URL's origin.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(36.65);
		fix.setLongitude(117.12);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Harness.until(() -> true);
		// Position 2 is the third branch, so the intent carries 样板县 and that branch's address.
		list.performItemClick(null, 2, 2);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MapViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("样板县", next.getStringExtra("city"));
		assertEquals(b[2][2], next.getStringExtra("address"));
		assertEquals("36.65", next.getStringExtra("latitude"));
		assertEquals("117.12", next.getStringExtra("longitude"));
		MapViewActivity m = Robolectric.buildActivity(MapViewActivity.class, next).setup().get();
		Harness.until(() -> ((ViewGroup) m.findViewById(R.id.mapview_content)).getChildCount() > 0);
		// The web view is the first child of the first child of the content container. It is added
		// after setup, hence the wait for a child.
		WebView web = (WebView) ((ViewGroup) ((ViewGroup) m.findViewById(R.id.mapview_content)).getChildAt(0)).getChildAt(0);
		// Destination and region are URL-encoded as UTF-8, which is how the address and city
		// appear in the loaded URL.
		assertEquals("http://api.map.baidu.com/direction?origin=latlng:36.65,117.12|name:%E6%88%91%E7%9A%84%E4%BD%8D%E7%BD%AE&destination="
				+ URLEncoder.encode(b[2][2], "UTF-8") + "&mode=driving&region=" + URLEncoder.encode("样板县", "UTF-8")
				+ "&output=html&src=com.brasanor.hfmiszb", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void tapBeforeFixToasts() throws Exception {
		start();
		// With no simulated location the tap toasts and starts no activity.
		list.performItemClick(null, 0, 0);
		assertEquals("系统尚未定位完成，请稍候查询!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void phoneButtonDials() throws Exception {
		start();
		// Row 1's phone button dials that row's number as a tel: URI; no location is needed.
		list.getAdapter().getView(1, null, list).findViewById(R.id.myphone).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0000-1234562", dial.getDataString());
	}
}
