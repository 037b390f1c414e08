/*
 * Shows account and fund details for the account whose spcode is stored in preferences. onCreate
 * binds fourteen TextViews, then GetAccountInfo posts transcode 020101 with that spcode as grzh on
 * a worker thread. It keeps the accInfoList array in contactlist and signals mxHandler, which
 * copies fields of the first record into the views on the main thread.
 */
package com.brasanor.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brasanor.hfmiszb.R;
import com.brasanor.support.http.HttpClient;
import com.brasanor.support.http.HttpException;
import com.brasanor.support.http.ResponseException;
import com.brasanor.utils.DataUrlKeys;
import com.brasanor.utils.PreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class AccountMessageActivity extends Activity {

	private TextView code,designation,account,name,id,mobile,address;
	private TextView payment,balance,days,salary,status,jcbl_unit,jcbl_individual;
	private Context context;
	private JSONArray contactlist = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.accountmessage);
		// The worker thread reads preferences through this activity context.
		context=this;
		// Views are bound before the request starts, so the handler never finds them unset.
		initView();
		initData();
	
	}
	public void initView(){
		code=(TextView)findViewById(R.id.emp_message_code);
		designation=(TextView)findViewById(R.id.emp_message_designation);
		account=(TextView)findViewById(R.id.emp_message_account);
		name=(TextView)findViewById(R.id.emp_message_name);
		id=(TextView)findViewById(R.id.emp_message_id);
		mobile=(TextView)findViewById(R.id.emp_message_mobile);
		address=(TextView)findViewById(R.id.emp_message_address);
		payment=(TextView)findViewById(R.id.gjj_message_payment);
		balance=(TextView)findViewById(R.id.gjj_message_balance);
		days=(TextView)findViewById(R.id.gjj_message_days);
		salary=(TextView)findViewById(R.id.gjj_message_salary);
		status=(TextView)findViewById(R.id.gjj_message_status);
		jcbl_unit=(TextView)findViewById(R.id.gjj_message_unit);
		jcbl_individual=(TextView)findViewById(R.id.gjj_message_individual);
		
		
	}
	public void initData() {
		 new Thread(new GetAccountInfo()).start();
	}
	
	//主页面线程
	class GetAccountInfo implements Runnable
	    {
	  	
	  		public void run() 
	  		  { 
	  			
	  			    // Both fragments clear spcode to an empty string on logout, so a query after
	  			    // logout sends grzh ''.
	  			    String spcode=PreferencesUtil.getSharedStringData(context, "spcode");
	  				String validateURL= DataUrlKeys.serverurl;
	  				HttpClient hc=new HttpClient();
					hc.add("jsonbody","{array : [{grzh:'"+spcode+"' }],transcode : '020101',appid : '"+DataUrlKeys.appid+"'}");
	  				
					 try{
	  				      // On any listed failure only a stack trace is printed and mxHandler is
	  				      // never signalled, so the views keep their layout text.
	  				      contactlist = hc.submit(validateURL).asJSONObject().getJSONArray("accInfoList");
	  				 
	  				 mxHandler.sendEmptyMessage(0);
	  				        
	  				} catch (ResponseException e1) {
	  		          e1.printStackTrace();
	  		        } catch (HttpException e) {
                      e.printStackTrace();
                    }catch (JSONException e) {
		          e.printStackTrace();
	            }
	  						
	      }
	  	
	     }
	 
	    Handler mxHandler = new Handler()
	    {
	        public void handleMessage(Message msg) 
	        {
	      	  try {
			        // Fields are set one by one. A missing key throws and stops the rest, so views
			        // set before it stay filled and the others keep their layout text.
			        code.setText(contactlist.getJSONObject(0).getString("dwzh").toString());
				    designation.setText(contactlist.getJSONObject(0).getString("dwmc").toString());
				    account.setText(contactlist.getJSONObject(0).getString("grzh").toString());
				    name.setText(contactlist.getJSONObject(0).getString("xingming").toString());
				    id.setText(contactlist.getJSONObject(0).getString("zjhm").toString());
				    // org.json's getString turns a JSON null into the text "null", which is shown
				    // as an empty line instead.
				    mobile.setText("null".equals(contactlist.getJSONObject(0).getString("sjhm").toString())?"":contactlist.getJSONObject(0).getString("sjhm").toString());
				    
				    address.setText(contactlist.getJSONObject(0).getString("lxdz").toString());
				    // Amounts get a 元 suffix: yjce "320" shows as "320元".
				    payment.setText(contactlist.getJSONObject(0).getString("yjce").toString()+"元");
	     			balance.setText(contactlist.getJSONObject(0).getString("grzhye").toString()+"元");
				    days.setText(contactlist.getJSONObject(0).getString("jzny").toString());
					salary.setText(contactlist.getJSONObject(0).getString("grjcjs").toString()+"元");
					// Rates are labelled and get a percent sign: dwbl "12" shows as "单位:  12%".
					jcbl_unit.setText("单位:  "+contactlist.getJSONObject(0).getString("dwbl").toString()+"%");
	                jcbl_individual.setText("个人:  "+contactlist.getJSONObject(0).getString("grbl").toString()+"%");
	                status.setText(contactlist.getJSONObject(0).getString("grzhztmc").toString());
	               
	      	  }catch(JSONException e) {
			         e.printStackTrace();
			          }
	          
	        }
	    };
	
	   /**
	    * Public with a single View parameter, the signature a layout onClick attribute needs; it
	    * closes the page.
	    */
	   public void back(View v){
      finish();
      }
}
