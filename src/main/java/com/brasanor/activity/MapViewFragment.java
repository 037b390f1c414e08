package com.brasanor.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Shows the driving route from the arguments' latitude/longitude to their "address" in their
 * "city" on Baidu's web direction page. Without arguments or latitude it loads nothing.
 */
public class MapViewFragment extends Fragment {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this web view, not in a browser.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		Bundle args = getArguments();
		if (args != null && !TextUtils.isEmpty(args.getString("latitude"))) {
			webView.loadUrl("http://api.map.baidu.com/direction?origin=latlng:"
					+ encode(args.getString("latitude")) + ","
					+ encode(args.getString("longitude")) + "|name:" + encode("我的位置")
					+ "&destination=" + encode(args.getString("address"))
					+ "&mode=driving&region=" + encode(args.getString("city"))
					+ "&output=html&src=com.brasanor.hfmiszb");
		}
		return webView;
	}

	private String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
