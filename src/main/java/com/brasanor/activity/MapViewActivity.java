package com.brasanor.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.brasanor.hfmiszb.R;

/** Puts MapViewFragment into mapview_content with the intent's extras as its arguments. */
public class MapViewActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mapview);
		if (savedInstanceState == null) {
			MapViewFragment fragment = new MapViewFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(R.id.mapview_content, fragment).commit();
		}
	}

	public void back(View v) {
		finish();
	}
}
