/*
 * Checks the url extra, shows it, and wires two buttons that each start a DownloadStory for the
 * same short code with a different originalCall.
 */
package com.lordeLio.inSave.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lordeLio.inSave.Async.DownloadStory;
import com.lordeLio.inSave.R;
import com.lordeLio.inSave.Util.Util;

/**
 * Opened by ClipboardMonitor with extra "url" for a copied post link: opens the post in
 * RepostActivity (DownloadStory's originalCall 2) or reposts it at once (originalCall 3).
 */
public class ServiceCatchActivity extends Activity {

	View mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String url = getIntent().getStringExtra("url");
		// An invalid or missing URL finishes before the layout is set, so mLoading stays null in
		// that case.
		if (!Util.IsValidUrl(url)) {
			Util.showToast(this, getString(R.string.url_no_valid));
			finish();
			return;
		}
		setContentView(R.layout.service_catch);
		((TextView) findViewById(R.id.url)).setText(url);
		mLoading = findViewById(R.id.loading);
		// Valid URLs contain /p/, which GetShortCode needs in order to find the code.
		String shortCode = Util.GetShortCode(url);
		setDownloadButton(R.id.open, shortCode, 2);
		setDownloadButton(R.id.repost, shortCode, 3);
	}

	private void setDownloadButton(int id, final String shortCode, final int originalCall) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every click starts a new task.
				new DownloadStory(ServiceCatchActivity.this, shortCode, originalCall).execute();
			}
		});
	}

	public void setOnLoading(boolean loading) {
		mLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
	}
}
