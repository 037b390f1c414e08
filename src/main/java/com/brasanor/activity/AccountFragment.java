/*
 * Builds the account page: a three-column grid of four query entries, a text line filled from the
 * server, and a logout button. onCreateView starts GetDataTime, which posts transcode 020340 and
 * hands the accInfoList array to mxHandler through the contactlist field. Grid taps open the
 * matching detail activity only when the stored logon flag is "2". Logout runs LogoutThread, then
 * logoutHandler clears the session and puts logonFragment into the faameLayout_loginjudgefragment
 * container.
 */
package com.brasanor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanor.hfmiszb.R;
import com.brasanor.support.http.HttpClient;
import com.brasanor.support.http.Response;
import com.brasanor.utils.DataUrlKeys;
import com.brasanor.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AccountFragment extends Fragment implements View.OnClickListener{
	
	private Context context;
	private TextView textView_sjsj;
	Button logout;
	
	private JSONArray contactlist = null;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated against the container with attachToRoot false, so layout params apply while the
		// fragment manager does the attaching.
		View v = inflater.inflate(R.layout.account, container, false);
		textView_sjsj=(TextView)v.findViewById(R.id.textView_sjsj);
		// The request starts only after textView_sjsj is bound, so the handler always has a view
		// to write into.
		initData();
		
		GridView gridView = (GridView) v.findViewById(R.id.account_gridView);
		logout = (Button) v.findViewById(R.id.btn_logout);
		 logout.setOnClickListener(this);
		List<Map<String, Object>> item = getData();
		SimpleAdapter simpleAdapter = new SimpleAdapter(context,
				item, R.layout.grid,
				new String[] { "itemImage", "itemName" }, new int[] {
						R.id.itemImage, R.id.itemName });
		gridView.setAdapter(simpleAdapter);
		// Four items in three columns give two rows, the second holding only the fourth entry.
		gridView.setNumColumns(3);
		// A transparent selector hides the pressed highlight on grid cells.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// context, first set to the activity in onAttach, is replaced here by the
				// application context, which the later logout preference writes then use as well.
				context=getActivity().getApplicationContext();
				try {
					//判断是否已经登录
					if("2".equals(PreferencesUtil.getSharedStringData(context, "logonflag")) ){
				     // Positions 0 to 3 follow the order built in getData.
				     if(position==0){//基本信息
					  intent.setClass(context, AccountMessageActivity.class);
					  startActivityForResult(intent, 0);
				     }else if(position==1){//缴存明细
				      intent.setClass(context, EmpDepositActivity.class);
				      startActivityForResult(intent, 0);
				     }else if(position==2){//贷款信息
				     intent.setClass(context, LoanMessageActivity.class);
				      startActivityForResult(intent, 0);
				     }else if(position==3){//还款明细
				      intent.setClass(context, RepaymentActivity.class);
				      startActivityForResult(intent, 0);
				     }
					}else{
						 Toast.makeText(context, "请先登录后再查询相关信息！", Toast.LENGTH_SHORT)
				            .show();
						}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	    return v;
		
	}
	/**
	 * 初始化数据
	 */
	public void initData() {
		 new Thread(new GetDataTime()).start();
	}
	//主页面线程
	class GetDataTime implements Runnable
	    {
	  	
	  		public void run() 
	  		  { 
	  			
	  				
	  				String validateURL= DataUrlKeys.serverurl;
	  				
	  				HttpClient hc = new HttpClient();
	  				// grzh is sent empty here, unlike the account query in AccountMessageActivity,
	  				// which passes the stored spcode.
	  				hc.add("jsonbody","{array : [{grzh:'' }],transcode : '020340',appid : '"+DataUrlKeys.appid+"'}");
					
	  				try{
	  				      // On any failure only a log line is written and mxHandler is not
	  				      // signalled, so the text keeps its layout value.
	  				      contactlist = hc.submit(validateURL).asJSONObject().getJSONArray("accInfoList");
	  				 
	  				 mxHandler.sendEmptyMessage(0);
	  				        
	  				        } catch (Exception e1) {
	  				          Log.e("请求网络错误", e1.toString());
	  				        }
	  				
	      }
	  	
	     }
	      Handler mxHandler = new Handler()
	      {
	          public void handleMessage(Message msg) 
	          {
	        	  try {
					    // Only the sjbz field of the first record is shown.
					    textView_sjsj.setText(contactlist.getJSONObject(0).getString("sjbz").toString());
					    
	              }catch(JSONException e) {
			              Log.e("网络数据错误", e.toString());
			      }
	          
	          }
	      };

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		int[] listImg = { R.drawable.person_account,
				R.drawable.account_detail, R.drawable.loan_info,
				R.drawable.loan_progress };
		String[] listName = { "基本信息",  "缴存明细", "贷款信息","还款明细" };
		// listImg and listName are parallel arrays. The loop runs by listImg.length, so both must
		// keep the same order and listName needs at least that many names.
		for (int i = 0; i < listImg.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("itemImage", listImg[i]);
			item.put("itemName", listName[i]);
			items.add(item);
		}
		return items;
	}
	@Override
	public void onClick(View v) {
		int btnId = v.getId();
		switch (btnId) {
		case R.id.btn_logout:
		
			new Thread(new LogoutThread()).start();
			break;
		}
	}
	
	
    Handler logoutHandler = new Handler()
    {
        public void handleMessage(Message msg) 
        {
		    // context outlives a detach, so the session is cleared even after the user has left.
		    PreferencesUtil.setSharedStringData(context, "logonflag", "0");
			PreferencesUtil.setSharedBooleanData(context, "autologin", false);
			PreferencesUtil.setSharedStringData(context, "spcode","");
			// A page left meanwhile has lost its container, so only a page still shown is swapped.
			if (!isVisible()) {
				return;
			}
		 	// The login page replaces this one directly, without passing through an About page.
		 	logonFragment newFragment1 = new logonFragment();
		    FragmentTransaction transaction1 = getFragmentManager().beginTransaction();
		    transaction1.replace(R.id.faameLayout_loginjudgefragment, newFragment1); 
		    // commitAllowingStateLoss avoids the IllegalStateException that commit raises after
		    // the activity has saved its state.
		    transaction1.commitAllowingStateLoss();
		 
		
        	
        }
    };
    
    class LogoutThread implements Runnable
    {
 	
 	public void run() 
 	{ 
 		// Left null when the call fails; logoutHandler never reads it and clears the session
 		// anyway.
 		String code = null;
 		HttpClient hc=new HttpClient();
 		String validateUrl= DataUrlKeys.serverurl+"api/gjj/logout";	
 		try{
 		Response res = hc.submit(validateUrl);
 		code=res.asJSONObject().get("code").toString();
          				 
 				 } catch (Exception e) {
 				      e.printStackTrace();
 			}
 		Message message = new Message();
 		Bundle bundle = new Bundle();
 		bundle.putString("code", code);
 		message.setData(bundle);
 		logoutHandler.sendMessage(message);
     }
    }
   
}
