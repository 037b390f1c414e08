package com.brasanor.activity;

import android.os.Bundle;

import com.brasanor.utils.DataUrlKeys;

/** The page of one news item, given by the extra "newsId". */
public class NewsDetailActivity extends WebDetailActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("title", "新闻详情");
		getIntent().putExtra("url", DataUrlKeys.URL_XWXQ + getIntent().getStringExtra("newsId"));
		super.onCreate(savedInstanceState);
	}
}
