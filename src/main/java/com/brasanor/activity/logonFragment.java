package com.brasanor.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brasanor.hfmiszb.R;
import com.brasanor.support.http.HttpClient;
import com.brasanor.support.http.HttpException;
import com.brasanor.support.http.ResponseException;
import com.brasanor.utils.DataUrlKeys;
import com.brasanor.utils.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login form. On success it stores logonflag "2" and spcode, then replaces itself with
 * AccountFragment inside LoginJudgeFragment's container, else with AboutFragment.
 */
public class logonFragment extends Fragment {
	private Context context;
	private EditText username;
	private EditText password;
	String name = "";
	String pwd = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.logon, container, false);
		context = getActivity().getApplicationContext();
		username = (EditText) v.findViewById(R.id.logon_username);
		password = (EditText) v.findViewById(R.id.logon_password);
		Button submit = (Button) v.findViewById(R.id.logon_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				name = username.getText().toString();
				pwd = password.getText().toString();
				if (name.equals("") || pwd.equals("")) {
					Toast.makeText(context, "用户名和密码不能为空！", Toast.LENGTH_SHORT).show();
					return;
				}
				new Thread(new LoginThread()).start();
			}
		});
		return v;
	}

	Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			String code = b.getString("code");
			if (code == null) {
				Toast.makeText(context, "网络连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
			} else if (code.equals("1")) {
				PreferencesUtil.setSharedStringData(context, "logonflag", "2");
				PreferencesUtil.setSharedStringData(context, "spcode", b.getString("spcode"));
				// A form left meanwhile has no place to swap in; the login is kept all the same.
				if (!isVisible()) {
					return;
				}
				Fragment newFragment;
				if (getId() == R.id.faameLayout_loginjudgefragment) {
					newFragment = new AccountFragment();
				} else {
					newFragment = new AboutFragment();
				}
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.replace(getId(), newFragment);
				transaction.commitAllowingStateLoss();
			} else {
				Toast.makeText(context, b.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	};

	class LoginThread implements Runnable {
		public void run() {
			HttpClient hc = new HttpClient();
			hc.add("username", name);
			hc.add("password", pwd);
			Bundle bundle = new Bundle();
			try {
				JSONObject res = hc.submit(DataUrlKeys.serverurl + "api/gjj/login").asJSONObject();
				bundle.putString("code", res.getString("code"));
				bundle.putString("spcode", res.optString("spcode"));
				bundle.putString("msg", res.optString("msg"));
			} catch (ResponseException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Message message = new Message();
			message.setData(bundle);
			loginHandler.sendMessage(message);
		}
	}
}
