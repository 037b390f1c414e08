/*
 * Works out a loan from the form fields on a worker thread and shows the server's reply. count
 * starts a CalculateLoan thread. It reads and checks the inputs, builds an XML string and posts it
 * to the api/gjj/dkss path under serverurl. It stores the parsed JSON in obj and signals
 * mxHandler, which writes "je" and "qx" into the two result views on the main thread. The obj
 * field is the only channel between the worker and the handler, so it must be set before the
 * message is sent.
 */
package com.brasanor.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanor.hfmiszb.R;
import com.brasanor.support.http.HttpClient;
import com.brasanor.support.http.HttpException;
import com.brasanor.support.http.ResponseException;
import com.brasanor.utils.DataUrlKeys;

import org.json.JSONException;
import org.json.JSONObject;

public class DkssActivity extends Activity {
	private RadioGroup dkss_date;
	private Context context;
	private LinearLayout dkss_poxx;
	private EditText dkss_zfj, dkss_poyear, dkss_poyje, dkss_pojjbl;
	private TextView dkss_dkje, dkss_dkqx;
	private RadioButton yes, no, chooseone, choosetwo, choosethree;
	/**
	 * Null means no usable reply for the latest request; otherwise it holds the JSON object the
	 * handler reads.
	 */
	private JSONObject obj = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView adds content, or the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dkss);
		context = this;
		initView();
	}

	public void initView() {
		dkss_poxx = (LinearLayout) findViewById(R.id.dkss_poxx);

		dkss_date = (RadioGroup) findViewById(R.id.dkss_date);
		chooseone = (RadioButton) findViewById(R.id.chooseone);
		choosetwo = (RadioButton) findViewById(R.id.choosetwo);
		choosethree = (RadioButton) findViewById(R.id.choosethree);
		yes = (RadioButton) findViewById(R.id.dkss_yes);
		no = (RadioButton) findViewById(R.id.dkss_no);

		dkss_zfj = (EditText) findViewById(R.id.dkss_zfj);
		dkss_poyear = (EditText) findViewById(R.id.dkss_poyear);
		dkss_poyje = (EditText) findViewById(R.id.dkss_poyje);
		dkss_pojjbl = (EditText) findViewById(R.id.dkss_pojjbl);
		dkss_dkje = (TextView) findViewById(R.id.dkss_dkje);
		dkss_dkqx = (TextView) findViewById(R.id.dkss_dkqx);

		// Visibility of dkss_poxx follows yes.isChecked() at the moment dkss_date reports a
		// change, not the checkedId passed in.
		dkss_date
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (yes.isChecked()) {
							dkss_poxx.setVisibility(View.VISIBLE);

						} else {
							dkss_poxx.setVisibility(View.GONE);
						}
					}
				});
	}

	public void back(View v) {
		this.finish();

	}

	public void count(View v) {
		// Each call starts a separate thread, so the network request never runs on the main
		// thread; several clicks give several concurrent requests.
		new Thread(new CalculateLoan()).start();
	}

	class CalculateLoan implements Runnable {


		@Override
		public void run() {
			String fj = dkss_zfj.getText().toString();
			String poyear = dkss_poyear.getText().toString();
			String poyje = dkss_poyje.getText().toString();
			String pojjbl = dkss_pojjbl.getText().toString();

			// A Toast needs a Looper on the calling thread, so prepare must come before any
			// makeText on this worker thread. The loop only serves such a toast, so it quits
			// once the toast has had its time and the thread ends.
			Looper.prepare();
			// The handler is bound to this thread's new Looper. Looper.loop() blocks until this
			// quit runs, so each validation branch holds the thread about 5000 ms and then ends.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Looper.myLooper().quit();
				}
			}, 5000);

			// After the loop quits, control falls past the else, so no request is sent for an
			// empty dkss_zfj.
			if ("".equals(fj)) {
				Toast.makeText(context, "请输入总房价！", Toast.LENGTH_SHORT).show();
				Looper.loop();
			} else {
				// Stays "" when neither yes nor no is checked.
				String polxjc = "";


				if (yes.isChecked()) {
					if ("".equals(poyear)) {
						Toast.makeText(context, "请输入配偶退休年份！", Toast.LENGTH_SHORT)
								.show();
						Looper.loop();
						return;
					} else if ("".equals(poyje)) {
						Toast.makeText(context, "请输入配偶月缴额！", Toast.LENGTH_SHORT)
								.show();
						Looper.loop();
						return;
					} else if ("".equals(pojjbl)) {
						Toast.makeText(context, "请输入配偶缴交比例！", Toast.LENGTH_SHORT)
								.show();
						Looper.loop();
						return;
					} else {
						polxjc = "1";
					}
				} else if (no.isChecked()) {
					polxjc = "0";

				}
				String zflx = "";
				// If none of the three is checked, zflx stays "" and is sent as an empty element.
				if (chooseone.isChecked()) {
					zflx = "02";
				} else if (choosetwo.isChecked()) {
					zflx = "01";
				} else if (choosethree.isChecked()) {
					zflx = "05";
				}
				String validateURL = DataUrlKeys.serverurl + "api/gjj/dkss";


				// For example, fj "100" with chooseone and no checked gives
				// <ywsj><zflx>02</zflx><fj>100</fj><spcode></spcode><polxjc>0</polxjc></ywsj>.
				String xml = "<ywsj>" + "<zflx>" + zflx + "</zflx>"
						+ "<fj>" + fj + "</fj>" + "<spcode>" + "</spcode>"
						+ "<polxjc>" + polxjc + "</polxjc>";

				// The spouse elements are added only here, when validation above has already
				// required all three to be non-empty.
				if (yes.isChecked()) {
					xml = xml + "<ponl>" + poyear + "</ponl>" + "<poyje>" + poyje+ "</poyje>" + "<pojjbl>" + pojjbl+ "</pojjbl>";
				}
				xml += "</ywsj>";

				HttpClient hc = new HttpClient();
				hc.add("ic_xml", xml);
				// obj is reset, so after a failure it is null and no earlier reply is shown.
				obj = null;
				try {
					obj = hc.submit(validateURL).asJSONObject();

				} catch (ResponseException e) {
					e.printStackTrace();
				} catch (HttpException e) {
					e.printStackTrace();
				}

				// The result reaches the handler through the obj field.
				mxHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * The field is initialised while the activity is constructed on the main thread, so this
	 * Handler runs handleMessage there, where views may be changed.
	 */
	Handler mxHandler = new Handler() {

		public void handleMessage(Message msg) {
			// request failed: the earlier result is cleared, as it is not the answer to these inputs
			if (obj == null) {
				dkss_dkje.setText("");
				dkss_dkqx.setText("");
				Toast.makeText(context, "网络连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// For {"je":300000,"qx":20} the views show "300000.0" and "20". A missing or
				// non-numeric key throws JSONException, and the views keep their previous text.
				dkss_dkje.setText(String.valueOf(obj.getDouble("je")));
				dkss_dkqx.setText(String.valueOf(obj.getInt("qx")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};

	public void clear(View v) {
		dkss_zfj.setText("");
		dkss_poyear.setText("");
		dkss_poyje.setText("");
		dkss_pojjbl.setText("");
		dkss_dkje.setText("");
		dkss_dkqx.setText("");
		// Restores the defaults: yes and chooseone checked, all inputs and results blank.
		yes.setChecked(true);
		chooseone.setChecked(true);
	}

}
