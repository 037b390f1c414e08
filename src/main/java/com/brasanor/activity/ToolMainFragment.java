/*
 * Hosts the tool grid: it inflates the main_tools layout and then swaps a fresh ToolFragment into
 * the main_morecontent container through the fragment manager.
 */
package com.brasanor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brasanor.hfmiszb.R;

public class ToolMainFragment extends Fragment {

	private View rootView;
	Button logon;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.main_tools, null);
		initView();
		return rootView;
	}

	public void initView() {
		Fragment newFragment = new ToolFragment();
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// replace removes any fragment already in that container. commit is scheduled rather than
		// run at once, so it runs after the inflated view holding the container has been returned
		// and attached.
		transaction.replace(R.id.main_morecontent, newFragment);
		transaction.commit();
	}
}
