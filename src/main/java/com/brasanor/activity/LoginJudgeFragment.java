/*
 * Picks which fragment to show from the "logonflag" preference. "2" shows AccountFragment and any
 * other value shows logonFragment. The choice is swapped into the frame right after the view is
 * inflated, through a back-stacked transaction that gives the chosen fragment the argument
 * "islogout" = "1".
 */
package com.brasanor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasanor.hfmiszb.R;
import com.brasanor.utils.PreferencesUtil;

/**
 * 登陆判断Fragment
 * 
 */
public class LoginJudgeFragment extends Fragment {

	/**
	 * Android needs a public no-argument constructor to recreate a fragment.
	 */
	public LoginJudgeFragment() {
	}

	View rootView;
	public Fragment newFragment = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.loginjudgefragment, null);
		fragmentArrayLoginJudge();
		return rootView;
	}

	// 登陆判断Fragment
	private void fragmentArrayLoginJudge() {

		// Only the exact string "2" counts as logged in.
		if(!PreferencesUtil.getSharedStringData(getActivity().getApplicationContext(), "logonflag").equals("2")) {
			newFragment = new logonFragment();		
		} else {
			newFragment = new AccountFragment();
		}
		jumpFragment(newFragment);
	}
	
	private void jumpFragment(Fragment newFragment){
		
		// 传递参数给Fragment
		Bundle bundle = new Bundle();
		// Both possible fragments get the same "islogout" value.
		bundle.putString("islogout", "1");
		newFragment.setArguments(bundle);
		
		// addToBackStack(null) lets Back undo this replacement.
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.faameLayout_loginjudgefragment, newFragment);// 替换显示内容
		// 事务管理
		transaction.addToBackStack(null);
		transaction.commit();
	}

}
