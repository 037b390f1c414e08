/*
 * Shows the loan trial result layout with no title bar. back closes it.
 */
package com.brasanor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.brasanor.hfmiszb.R;

/**
 * 贷款试算结果
 *
 */
public class LoanTrialResultActivity extends Activity{
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loantrialresult);
    }
    public void back(View v) {   		
		finish();
    }
    
}
