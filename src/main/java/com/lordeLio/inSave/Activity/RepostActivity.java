/*
 * Fills the picture, author and caption field from the story. On Repost it sends either the video
 * through DownloadProgress or the loaded picture through SampleSaver, both to Instagram, with the
 * caption as typed at click time.
 */
package com.lordeLio.inSave.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordeLio.inSave.Async.SampleSaver;
import com.lordeLio.inSave.R;
import com.lordeLio.inSave.Util.ImageUtil;
import com.lordeLio.inSave.Util.StoryInfo;
import com.lordeLio.inSave.Util.Util;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows one story (extra "StoryInfo") with its caption to edit, and reposts it with that caption.
 * Extra "OriginalCall" is 1 from a card's Edit button, 2 from ServiceCatchActivity.
 */
public class RepostActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repost);
		final StoryInfo si = getIntent().getParcelableExtra("StoryInfo");
		// Defaults to 1 when absent. It is only passed on to SampleSaver, which closes the
		// activity for 3 alone, so 1 and 2 keep it open.
		final int originalCall = getIntent().getIntExtra("OriginalCall", 1);
		final EditText caption = (EditText) findViewById(R.id.caption);

		ImageUtil.loadImage(this, (ImageView) findViewById(R.id.picture), si.photoHQ, true);
		((TextView) findViewById(R.id.author)).setText("@" + si.username);
		caption.setText(si.caption);

		findViewById(R.id.repost).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (si.isVideo) {
					Intent intent = new Intent(RepostActivity.this, DownloadProgress.class);
					// A repost extra of "yes" makes DownloadProgress hand the video to Instagram;
					// the toast covers the wait while it downloads.
					intent.putExtra("path", si.videoHQ);
					intent.putExtra("repost", "yes");
					intent.putExtra("caption", caption.getText().toString());
					startActivity(intent);
					Util.showToast(RepostActivity.this, getString(R.string.preparing_repost));
					return;
				}
				// Fetches the full picture and writes it as <timestamp>_EZRepost.jpg. spyMode and
				// repost both true send it to Instagram, with the caption and username combined by
				// the credit string.
				ImageUtil.getImageLoader(RepostActivity.this).loadImage(si.photoHQ, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
						new SampleSaver(RepostActivity.this, loadedImage, timeStamp + "_EZRepost", true, true,
								caption.getText().toString(), originalCall, si.username).execute(0);
					}
				});
			}
		});
	}
}
