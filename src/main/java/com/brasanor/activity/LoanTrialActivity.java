/*
 * Loan trial input screen. Tapping either image button flips its toggle between 0 and 1 and swaps
 * the picture. count opens LoanTrialResultActivity with an intent that carries no extras, so the
 * toggle states are not passed on.
 */
package com.brasanor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.brasanor.hfmiszb.R;

/**
 * 贷款试算
 *
 */
public class LoanTrialActivity extends Activity{
    /**
     * Each tap flips its toggle between 0 and 1 and swaps the image.
     */
    int sexToggle=0,houseToggle=0;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loantrial);
    }
    public void back(View v) {   		
		finish();
    }
    /**
     * 切换性别
     */
    public void sex(View v){
    	// The view is looked up on every tap. The state lives in the field, not in the view.
    	ImageButton imageButton = (ImageButton)findViewById(R.id.select_sex);
    	if(sexToggle==0){
    		imageButton.setBackgroundResource(R.drawable.woman);
    		sexToggle=1;
    	}else{
    		imageButton.setBackgroundResource(R.drawable.man);
    		sexToggle=0;
    	}    	
    }
    
    /**
     * 切换有无住房
     */
    public void house(View v){
    	ImageButton imageButton = (ImageButton)findViewById(R.id.select_house);
    	if(houseToggle==0){
    		imageButton.setBackgroundResource(R.drawable.house_two);
    		houseToggle=1;
    	}else{
    		imageButton.setBackgroundResource(R.drawable.house_one);
    		houseToggle=0;
    	}    	
    }
    
    /**
     * 计算
     */
    public void count(View v){
    	
    	// This explicit intent has no extras, and the request code is 0.
    	Intent intent = new Intent();   
        intent.setClass(this, LoanTrialResultActivity.class);        
        startActivityForResult(intent, 0);
    }
}
