package com.brasanor.activity;

import android.app.Activity;
import android.content.Context;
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
    private Context context;
    /**
     * i tracks the sex toggle and j the house toggle; each tap flips the value between 0 and 1 and
     * swaps the image.
     */
    int i=0,j=0;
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
    	ImageButton imageButton;
    	imageButton = (ImageButton)findViewById(R.id. select_sex);    	   
    	if(i==0){
    		imageButton.setBackgroundResource(R.drawable.woman);
    		i=1;
    	}else{
    		imageButton.setBackgroundResource(R.drawable.man);
    		i=0;
    	}    	
    }
    
    /**
     * 切换有无住房
     */
    public void house(View v){
    	ImageButton imageButton;
    	imageButton = (ImageButton)findViewById(R.id. select_house);    	   
    	if(j==0){
    		imageButton.setBackgroundResource(R.drawable.house_two);
    		j=1;
    	}else{
    		imageButton.setBackgroundResource(R.drawable.house_one);
    		j=0;
    	}    	
    }
    
    /**
     * 计算
     */
    public void count(View v){
    	
    	// No extras are put on the intent, so the result screen gets none of the toggled choices.
    	Intent intent = new Intent();   
        context = this;
        intent.setClass(context, LoanTrialResultActivity.class);        
        startActivityForResult(intent, 0);
    }
}
