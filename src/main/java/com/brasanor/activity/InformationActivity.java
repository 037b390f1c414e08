package com.brasanor.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.brasanor.adapter.ChatMsgEntity;
import com.brasanor.adapter.ChatMsgViewAdapter;
import com.brasanor.hfmiszb.R;
import com.brasanor.support.http.HttpClient;
import com.brasanor.support.http.HttpException;
import com.brasanor.support.http.ResponseException;
import com.brasanor.utils.DataUrlKeys;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows the messages from api/msg/ as chat entries. imbNewContact reloads them.
 */
public class InformationActivity extends FragmentActivity {
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	private ListView mListView;
	private ChatMsgViewAdapter mAdapter;
	private static final int COUNT = 6;
	private ProgressDialog proDialog;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_msg);
		initView();

		imbNewContact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initData();
			}
		});
		initData();

	}

	private ImageButton imbNewContact;

	public void initView() {

		imbNewContact = (ImageButton) findViewById(R.id.imbNewContact);

		mListView = (ListView) findViewById(R.id.listview);
		// This adapter shares mDataArrays and shows an empty list until the first load finishes.
		mAdapter = new ChatMsgViewAdapter(this, mDataArrays);
		mListView.setAdapter(mAdapter);

	}

	public void initData() {

		proDialog = ProgressDialog.show(this, "数据加载中....", "正在更新消息列表..请稍后....",
				true, true);

		new Thread(new GetMsgList()).start();

	}

	public void back(View v) {
		this.finish();
	}

	Handler msgHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// A screen the user has left has no window for its dialog and views.
			if (isFinishing()) {
				return;
			}
			// The entries are built off the main thread and handed over here, so the list the
			// shown adapter reads never changes under it. what is 1 after a failed request.
			mDataArrays = (List<ChatMsgEntity>) msg.obj;
			if (msg.what == 1) {
				Toast.makeText(InformationActivity.this, "网络连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
			// A new adapter is set after each load instead of notifying the old one.
			mAdapter = new ChatMsgViewAdapter(InformationActivity.this,
					mDataArrays);
			mListView.setAdapter(mAdapter);
			proDialog.dismiss();
		}

	};

	/*
	 * 异步线程，读取消息列表
	 */
	class GetMsgList implements Runnable {
		@Override
		public void run() {
			JSONArray contactlist = null;
			String validateURL = DataUrlKeys.serverurl + "api/msg/";
			HttpClient hc = new HttpClient();

			try {
				// On either exception contactlist stays null and is replaced below with an empty
				// array, so an empty list is shown with a failure toast.
				contactlist = hc.submit(validateURL).asJSONArray();

			} catch (ResponseException e) {

				e.printStackTrace();
			} catch (HttpException e) {

				e.printStackTrace();
			}
			boolean failed = contactlist == null;
			if (failed) {
				contactlist = new JSONArray();
			}
			// An entry missing "DATE" or "CONTENT" reads it as "".
			String date = "";
			String content = "";

			List<ChatMsgEntity> entities = new ArrayList<ChatMsgEntity>();
			for (int i = 0; i < contactlist.length(); i++) {
				ChatMsgEntity entity = new ChatMsgEntity();
				try {
					date = contactlist.getJSONObject(i).optString("DATE")
							.toString();
					content = contactlist.getJSONObject(i).optString("CONTENT")
							.toString();

				} catch (JSONException e) {
					e.printStackTrace();
				}
				entity.setDate(date);
				// Every entry gets the same fixed name and message type true, whatever the reply
				// contains.
				entity.setName("示例单位");

				entity.setMsgType(true);

				entity.setText(content);
				entities.add(entity);

			}
			msgHandler.sendMessage(msgHandler.obtainMessage(failed ? 1 : 0, entities));
		}
	}

}
