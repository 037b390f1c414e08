/*
 * Launches MainActivity under Robolectric and clicks each child of the tab radio group in turn.
 * For each tab it prints the tab label followed by every visible text in the content container,
 * one line per tab, so the screens can be read without any assertions.
 */
package com.brasanor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brasanor.activity.MainActivity;
import com.brasanor.hfmiszb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start (README): MainActivity in Robolectric against the server stand-in; prints each tab. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Harness.server();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tab_group);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			RadioButton tab = (RadioButton) tabs.getChildAt(i);
			tab.performClick();
			// The fixed pause gives the tab's background loading time to finish before the content
			// is read.
			Thread.sleep(1500);
			Harness.until(() -> true);
			StringBuilder shown = new StringBuilder();
			texts(main.findViewById(R.id.main_morecontent), shown);
			System.out.println("== " + tab.getText() + ":" + shown);
		}
	}

	/**
	 * Walks the views depth first. A shown TextView, which includes buttons and edit fields, adds
	 * its text in brackets and ends that branch. Any other ViewGroup is searched child by child,
	 * so hidden labels and non-text leaves add nothing.
	 */
	private static void texts(View v, StringBuilder out) {
		if (v instanceof TextView && v.isShown()) {
			out.append(" [").append(((TextView) v).getText()).append(']');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
