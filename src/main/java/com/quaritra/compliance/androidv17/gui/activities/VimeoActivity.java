/*
 * Plays a Vimeo video by appending the video id extra to the player base URL and loading it into
 * an Html5WebView whose root view becomes the content.
 */
package com.quaritra.compliance.androidv17.gui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quaritra.compliance.androidv17.gui.views.Html5WebView;

public class VimeoActivity extends Activity {
	private static final String EXTRA_VIDEO_ID =
			"com.quaritra.compliance.androidv17.intent.extra.URL";
	private static final String URL = "http://player.vimeo.com/video/";

	public static void startActivity(Context context, String vimeoId) {
		Intent intent = new Intent(context, VimeoActivity.class);
		intent.putExtra(EXTRA_VIDEO_ID, vimeoId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Html5WebView webView = new Html5WebView(this);
		// String concatenation turns a missing id into the text "null" at the end of the URL.
		String url = URL + getIntent().getStringExtra(EXTRA_VIDEO_ID);
		webView.loadUrl(url);
		setContentView(webView.getRoot());
	}
}
