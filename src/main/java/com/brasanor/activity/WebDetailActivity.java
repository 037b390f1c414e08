/*
 * Full-screen viewer for one web page. It reads "title", "url" and an optional "rcolor" from the
 * launching intent, shows the title in the header, and loads the address into a WebView with
 * JavaScript on and a client that keeps link navigation inside the view. back() steps back one
 * page while the view has left the start address, and otherwise closes the activity. Load and SSL
 * errors clear url, so the next back() closes the activity.
 */
package com.brasanor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanor.hfmiszb.R;

public class WebDetailActivity extends Activity {
	String title = "";
	String url = "";
	String webHtml = "";
	RelativeLayout rcolr;
	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature must come before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_detail);
		initViews();
	}

	TextView titleview;
	/**
	 * An "rcolor" extra equal to this value makes the header background fully transparent. A
	 * missing or different value keeps it opaque (alpha 255).
	 */
	public static final String LCOLOR = "1";

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		contentWebView = (WebView) findViewById(R.id.webview);
		// Page scripts can reach InJavaScriptLocalObj under the name local_obj.
		contentWebView.addJavascriptInterface(new InJavaScriptLocalObj(),
				"local_obj");
		titleview = (TextView) findViewById(R.id.news_id);
		rcolr = (RelativeLayout) findViewById(R.id.top_message);
		String rcolor = getIntent().getStringExtra("rcolor");
		if (rcolor != null && LCOLOR.equals(rcolor)) {
			rcolr.getBackground().setAlpha(0);
		} else {
			rcolr.getBackground().setAlpha(255);
		}
		// Both values are null when the extra is absent. ToolFragment's listeners put both for
		// every matched cell.
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		titleview.setText(title);

		WebSettings webSettings = contentWebView.getSettings();
		webSettings.setJavaScriptEnabled(true); // 支持与JS交互
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(true);// 支持手势缩放
		contentWebView.loadUrl(url);

		contentWebView.setWebViewClient(new DetailWebViewClient());
	}

	private WebView contentWebView;

	/**
	 * The public signature taking a View matches what a layout onClick handler needs.
	 */
	public void back(View v) {
		if (!navItemOnclick(contentWebView, url)) {
			finish();
		}
	}

	// 当前页面已离开起始地址时后退一页，否则返回 false
	private Boolean navItemOnclick(WebView webView, String oldUrl) {
		Boolean bool_view = true;
		String string_Newurl = webView.getUrl();
		int int_indexOf = string_Newurl != null ? string_Newurl.indexOf(oldUrl) : -1;
		// Goes back only when the current address is non-empty, differs from the start, does not
		// contain the start as a substring, and the start is non-empty. For example, with start
		// "a.do?id=1" and current "a.do?id=1&p=2", the substring test fails, so this returns false
		// and back() finishes the activity.
		if (string_Newurl != null && !"".equals(string_Newurl)
				&& !oldUrl.equals(string_Newurl) && int_indexOf < 0
				&& !oldUrl.equals("")) {
			contentWebView.goBack();
		} else {
			bool_view = false;
		}
		return bool_view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only delegates, so the hardware back key uses the default Activity behaviour instead of
		// web history.
		return super.onKeyDown(keyCode, event);
	}

	/** 与js交互时用到的方法，在js里直接调用的 */
	final class InJavaScriptLocalObj {
		@SuppressWarnings("unused")
		public void showSource(String html) {
			Log.e("html", html);
			// Keeps the last HTML text a page script passed in.
			webHtml = html;
		}
	}

	private class DetailWebViewClient extends WebViewClient {

		// 重载此方法，使点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every link into this same view and returns true, so no other app is asked to
			// open it.
			view.loadUrl(url);
			return true;
		}

		// 页面开始载入时的回调
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);
		}

		/**
		 * 在页面加载结束时调用。
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		/**
		 * 在加载资源时通知，这里可以拦截某些请求，通过return一个响应数据，因为这里只能针对资源文件的加载，
		 * 如果要针对用户访问页面的拦截的话，就去实现shouldOverrideUrlLoading
		 * (WebView view, String url)
		 */
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			// Returning null lets the WebView load every resource normally.
			return null;
		}

		/**
		 * 报告错误信息。
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			System.out
					.println("加载错误的时候会回调，在其中可做错误处理，比如再请求加载一次，或者提示404的错误页面 ");
			// Clearing url makes navItemOnclick return false, so the next back() closes the
			// activity.
			url = "";
		}

		/**
		 * WebView加载页面接收到https错误时回调此方法，这里交由父类处理（取消加载）。
		 */
		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {

			// The superclass handling cancels the load.
			super.onReceivedSslError(view, handler, error);
			System.out
					.println("当接收到https错误时，会回调此函数，在其中可以做错误处理 ");
			url = "";
		}
	}
}
