/*
 * Drives a settings-style page that shows a login or a logout button, clears the news image cache,
 * checks for an app update and logs out. Each network call runs on a worker thread that leaves its
 * result in a field or message and then signals a Handler field, which runs on the looper of the
 * thread that built the fragment and alone touches the views. The update check flows GetVersion,
 * then updateHandler, then downloadapk, with contactlist as the shared hand-off. Logout flows
 * LogoutThread, then logoutHandler, which clears the stored session and swaps in a fresh
 * AboutFragment.
 */
package com.brasanor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.brasanor.hfmiszb.R;
import com.brasanor.support.http.HttpClient;
import com.brasanor.support.http.HttpException;
import com.brasanor.support.http.Response;
import com.brasanor.support.http.ResponseException;
import com.brasanor.update.Config;
import com.brasanor.update.UpdateService;
import com.brasanor.utils.AndroidUtil;
import com.brasanor.utils.DataCleanManager;
import com.brasanor.utils.DataUrlKeys;
import com.brasanor.utils.PreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutFragment extends Fragment implements View.OnClickListener{
    /** 自动登录标记 **/
    private final static String AUTOLOGIN = "autologin";
    private Context context;
    private View rootView;
    Button logon;
    Button logout;
    String islogout="0";
    private TableRow row3,row6;
    String apkname = "";
    JSONObject obj = null;
	JSONArray contactlist= null;
	   
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
        rootView = inflater.inflate(R.layout.main_about, null);
        initView();
        return rootView;

    }
    /**
	 * 初始化控件
	 */
	public void initView() {
		logon = (Button) rootView.findViewById(R.id.btn_login);
		logout = (Button) rootView.findViewById(R.id.btn_logout);
		row3=(TableRow)rootView.findViewById(R.id.more_page_row3);
		row6=(TableRow)rootView.findViewById(R.id.more_page_row6);
		context=this.getActivity().getApplicationContext();
		
	    logon.setOnClickListener(this);
	    logout.setOnClickListener(this);
	    Bundle bundle = this.getArguments();
		// When the fragment was created without arguments, getArguments returns null, this call
		// throws, the exception is swallowed and islogout keeps its default "0".
		try {
			 islogout = bundle.getString("islogout");
		} catch (Exception ex) {

		}
			
		// Flag "2" (the value AccountFragment also tests before allowing queries) or an islogout
		// argument of "1" counts as logged in: the login button collapses to zero height and the
		// logout button gets 40 dp converted to pixels.
		if (PreferencesUtil.getSharedStringData(this.getActivity().getApplicationContext(), "logonflag").equals(
				"2")||islogout.equals("1")) {
			LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams)logon.getLayoutParams();
			linearParams.height=0;
			
			logon.setLayoutParams(linearParams);	
			logon.setHeight(0);
			
			LinearLayout.LayoutParams linearParams1 =(LinearLayout.LayoutParams)logout.getLayoutParams();
			linearParams1.height=AndroidUtil.dip2px(this.getActivity().getApplicationContext(), 40);
			logout.setLayoutParams(linearParams1);	
		}
		row3.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				DataCleanManager.cleanApplicationData(context,DataUrlKeys.NEWS_LIST_IMG_CACHE_FOLDER);
				Toast.makeText(context, "缓存已清除！", Toast.LENGTH_SHORT).show();
			}
			
		});
		row6.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
			  
				checkVersion();	
		}
			
		});
	}
    public void checkVersion(){
     
	      // Android rejects network access on the main thread by default, so every tap on the row
	      // starts a new worker thread.
	      new Thread(new GetVersion()).start();

    }

    class GetVersion implements Runnable
    {
  	
  	public void run() 
  	{ 
  	
  				
  				String validateURL= DataUrlKeys.serverurl + "api/update/";
  				 
  				 HttpClient hc=new HttpClient();
				
  				try{
  				 // Expects a body shaped like {"dataset":{"rows":[...]}}. On any listed failure
  				 // only a stack trace is printed and contactlist keeps what it held before, which
  				 // is null on the first call. The handler is signalled either way, so each check
  				 // ends in the dialog-or-toast step.
  				 obj= hc.submit(validateURL).asJSONObject();
  			      contactlist = obj.getJSONObject("dataset").getJSONArray("rows");
  			        } catch (ResponseException e1) {
  		          e1.printStackTrace();
  		        } catch (HttpException e) {
                   e.printStackTrace();
                 }catch (JSONException e) {
		          e.printStackTrace();
	            }
  				 updateHandler.sendEmptyMessage(0);
  				
      }
     }
    //更新应用的句柄
       Handler updateHandler = new Handler()
      {
          public void handleMessage(Message msg) 
          {
        	  // A page the user has left before the answer has no activity for the dialog.
        	  if (!isAdded()) {
        		  return;
        	  }
        	  try {
				// The first row carries the server version code and the APK name. If a key is
				// missing, the exception is printed, Config.serverVersion keeps its earlier value
				// and the comparison still runs.
				Config.serverVersion=Integer.valueOf(contactlist.getJSONObject(0).getString("VERSIONCODE").toString());
				apkname = contactlist.getJSONObject(0).getString("APKNAME").toString();
        	  }catch(JSONException e) {
			         e.printStackTrace();
			          }
        	  
        	  downloadapk();
          }
      };
      public void downloadapk(){
      
    	  // Offers an update only when the server code is strictly higher: local 3 and server 4
    	  // shows the dialog, while 4 and 4 shows the up-to-date toast.
    	  if (Config.localVersion < Config.serverVersion) {
    
	    		Log.i("devuser","==============================");
	    		 // A dialog needs an activity window, so the builder takes getActivity rather than
	    		 // the stored application context.
	    		 AlertDialog.Builder alert=new AlertDialog.Builder(getActivity());
	    		 alert.setTitle("软件升级")
	    		 .setMessage("发现新版本,建议立即更新使用.")
	    		 .setPositiveButton("更新", new DialogInterface.OnClickListener() {
	    			   public void onClick(DialogInterface dialog, int which) {
	    			         // UpdateService receives the app name resource id and the APK name
	    			         // read in updateHandler.
	    			         Intent updateIntent = new Intent(context, UpdateService.class);
	 				         updateIntent.putExtra("titleId", R.string.app_name);
	 				         updateIntent.putExtra("apkname",apkname);
	 				         getActivity().getApplicationContext().startService(updateIntent);
	    			   }
	    		    })
	    		    .setNegativeButton("取消", new DialogInterface.OnClickListener() 
	    		    {
	    			       public void onClick(DialogInterface dialog, int which) {
	    				        dialog.dismiss();
	    			      }
	    		    });
	    		  alert.create().show();
	    		  
	    		  
	    	}else{
	    		Toast.makeText(context, "当前版本已是最新版本！", Toast.LENGTH_SHORT).show();
	        }
          
      }
	/**
	 * 跳转
	 */
	@Override
	public void onClick(View v) {
		int btnId = v.getId();
		switch (btnId) {
		case R.id.btn_logout:
		
			// Logout needs the network too, so it runs on a worker thread and finishes in
			// logoutHandler.
			new Thread(new LogoutThread()).start();
			
		
			break;
		case R.id.btn_login:

	    	// Flag "1" is saved before the page is replaced by logonFragment in the same
	    	// main_morecontent container.
	    	PreferencesUtil.setSharedStringData(this.getActivity().getApplicationContext(), "logonflag", "1");
	      	Fragment newFragment = new logonFragment();
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
	        transaction.replace(R.id.main_morecontent, newFragment);
	        transaction.commit();
			break;
		}
	}
	
    Handler logoutHandler = new Handler()
    {
        // The local session is cleared whatever the server answered, including a null code after a
        // failed request, and also when the user has left this page meanwhile.
        public void handleMessage(Message msg) 
        {
		    PreferencesUtil.setSharedStringData(context, "logonflag", "0");
			PreferencesUtil.setSharedBooleanData(context, AUTOLOGIN, false);
			PreferencesUtil.setSharedStringData(context, "spcode","");
			// Only a page still shown is swapped; a page left meanwhile has no place to swap in.
			if (!isVisible()) {
				return;
			}
     		// The new instance has no arguments and the flag is now "0", so its initView keeps
     		// islogout at "0" and shows the login button again.
     		Fragment newFragment1 = new AboutFragment();
     	    FragmentTransaction transaction1 = getFragmentManager().beginTransaction();
     	    transaction1.replace(R.id.main_morecontent, newFragment1); 
		    // commitAllowingStateLoss lets the swap go through after the activity has saved its
		    // state, where commit would throw IllegalStateException.
		    transaction1.commitAllowingStateLoss();
		 
		
        	
        }
    };
    
    class LogoutThread implements Runnable
    {
 	
 	public void run() 
 	{ 
 		// Stays null when the request or the JSON read fails; the handler never reads it, so
 		// logout completes locally either way.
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
