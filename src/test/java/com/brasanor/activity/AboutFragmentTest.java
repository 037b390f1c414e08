/*
 * Drives the 更多 tab of MainActivity: each test opens the tab through more(), clicks rows and
 * buttons, then checks preferences, the cache, toasts, dialogs and started services or activities.
 * Login state is set beforehand through the logonflag preference: "2" shows the logout button, and
 * logout turns it into "0". Update checks are steered by Config.localVersion against the version
 * the server offers. The download test runs UpdateService on its own and compares the written file
 * byte for byte.
 */
package com.brasanor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.widget.ListView;
import com.brasanor.Harness;
import com.brasanor.hfmiszb.R;
import com.brasanor.update.*;
import com.brasanor.utils.*;
import java.io.File;
import java.nio.file.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** 更多 tab: login/logout buttons, clear cache, update check and download. */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private MainActivity m;

	/**
	 * Waits until the news list holds more than 20 rows before switching tabs, so the first tab's
	 * loading is over. It then waits until the 更多 page's login button exists.
	 */
	private void more() throws Exception {
		Harness.server();
		m = Robolectric.setupActivity(MainActivity.class);
		Harness.until(() -> ((ListView) m.findViewById(R.id.listView)).getCount() > 20);
		m.findViewById(R.id.main_tab_more).performClick();
		Harness.until(() -> m.findViewById(R.id.btn_login) != null);
	}

	/**
	 * Button visibility on this page is read from the layout height rather than from View
	 * visibility: a height of 0 counts as hidden.
	 */
	private int height(int id) {
		return m.findViewById(id).getLayoutParams().height;
	}

	@Test
	public void buttonsFollowLoginAndLogout() throws Exception {
		PreferencesUtil.setSharedStringData(app, "logonflag", "2");
		more();
		assertEquals(0, height(R.id.btn_login));
		assertTrue(height(R.id.btn_logout) > 0);
		m.findViewById(R.id.btn_logout).performClick();
		Harness.until(() -> "0".equals(PreferencesUtil.getSharedStringData(app, "logonflag")) && height(R.id.btn_logout) == 0);
		assertNotEquals(0, height(R.id.btn_login));
		m.findViewById(R.id.btn_login).performClick();
		Harness.until(() -> m.getSupportFragmentManager().findFragmentById(R.id.main_morecontent) instanceof logonFragment);
		assertNotNull(m.findViewById(R.id.logon_submit));
	}

	@Test
	public void logoutAndUpdateAnswersAfterLeavingThePage() throws Exception {
		PreferencesUtil.setSharedStringData(app, "logonflag", "2");
		more();
		Config.localVersion = 1;
		// Local version 1 makes the update check find a newer version. Switching to the news tab
		// before clicking logout and the update row means both background threads answer after the
		// page is gone. The test requires that no dialog appears and that logout still clears the
		// flag.
		m.findViewById(R.id.main_tab_news).performClick();
		m.findViewById(R.id.btn_logout).performClick();
		m.findViewById(R.id.more_page_row6).performClick();
		Harness.join("AboutFragment$LogoutThread");
		Harness.join("AboutFragment$GetVersion");
		Harness.until(() -> "0".equals(PreferencesUtil.getSharedStringData(app, "logonflag")));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void clearCacheRemovesCachedNews() throws Exception {
		more();
		// The news cached under 新闻通讯 while the first tab loaded must exist before clearing;
		// otherwise the null check after clearing would prove nothing.
		assertNotNull(ACache.get(app).getAsJSONObject("新闻通讯"));
		m.findViewById(R.id.more_page_row3).performClick();
		assertNull(ACache.get(app).getAsJSONObject("新闻通讯"));
		assertEquals("缓存已清除！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateCheckOffersNewerVersionOnly() throws Exception {
		more();
		// Local version 1 is below the offered version, so the 软件升级 dialog appears. Accepting it
		// starts UpdateService with apkname hfmiszb-2.apk and the app name resource id as titleId.
		Config.localVersion = 1;
		m.findViewById(R.id.more_page_row6).performClick();
		Harness.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件升级", shadowOf(d).getTitle().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Harness.until(() -> true);
		Intent s = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), s.getComponent().getClassName());
		assertEquals("hfmiszb-2.apk", s.getStringExtra("apkname"));
		assertEquals(R.string.app_name, s.getIntExtra("titleId", 0));
		// With local version 2 the check only toasts that the version is current. assertSame shows
		// that no new dialog was created.
		Config.localVersion = 2;
		m.findViewById(R.id.more_page_row6).performClick();
		Harness.until(() -> "当前版本已是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void downloadWritesFileAndOpensInstaller() throws Exception {
		Harness.server();
		// Gives the service the same extras the update dialog sends. The wait ends once the
		// service starts an activity, which must be the installer's view intent for the written
		// file.
		Intent i = new Intent(app, UpdateService.class).putExtra("apkname", "hfmiszb-2.apk")
				.putExtra("titleId", R.string.app_name);
		Robolectric.buildService(UpdateService.class, i).create().startCommand(0, 1);
		Harness.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		File f = new File(app.getFilesDir(), "hfmiszb-2.apk");
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/hfmiszb-2.apk")), Files.readAllBytes(f.toPath()));
		Intent v = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, v.getAction());
		assertEquals(Uri.fromFile(f), v.getData());
		assertEquals("application/vnd.android.package-archive", v.getType());
	}
}
