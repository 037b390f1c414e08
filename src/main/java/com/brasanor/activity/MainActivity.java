package com.brasanor.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.RadioGroup;

import com.brasanor.hfmiszb.R;
import com.brasanor.update.Config;

/**
 * The start: a row of tabs, each putting a new fragment into main_morecontent.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		try {
			Config.localVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		showFragment(new NewsFragment());
		RadioGroup tabGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.main_tab_news:
					showFragment(new NewsFragment());
					break;
				case R.id.main_tab_policy:
					showFragment(new ZhengCeXinWen_Fragment());
					break;
				case R.id.main_tab_guide:
					showFragment(new ToolMainFragment());
					break;
				case R.id.main_tab_service:
					showFragment(new BianMinFuWu_Fragment());
					break;
				case R.id.main_tab_query:
					showFragment(new LoginJudgeFragment());
					break;
				case R.id.main_tab_more:
					showFragment(new AboutFragment());
					break;
				}
			}
		});
	}

	private void showFragment(Fragment newFragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.main_morecontent, newFragment);
		transaction.commit();
	}
}
