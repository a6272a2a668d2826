/*
 * Streams a URL to a timestamped .mp4 on a background thread and publishes the percent done to the
 * bar and the label. Back on the UI thread it passes the file to SampleSaver.handOn with the
 * repost and caption extras read in onCreate, or shows an error toast, and it finishes either way.
 */
package com.lordeLio.inSave.Activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordeLio.inSave.Async.SampleSaver;
import com.lordeLio.inSave.R;
import com.lordeLio.inSave.Util.Debug;
import com.lordeLio.inSave.Util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Downloads the video at extra "path" into the app's folder with a progress bar, then saves it
 * (no "repost" extra), shares it ("yess") or hands it to Instagram ("yes"), and finishes.
 */
public class DownloadProgress extends Activity {

	ProgressBar mProgress;
	TextView mPercent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_progress);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		mPercent = (TextView) findViewById(R.id.percent);
		// Read before the task starts, so onPostExecute uses these captured values. A null repost
		// means save, "yess" gives spyMode true with repost false (the chooser), and "yes" sends
		// the file to Instagram.
		final String repost = getIntent().getStringExtra("repost");
		final String caption = getIntent().getStringExtra("caption");

		new AsyncTask<String, Integer, File>() {
			@Override
			protected File doInBackground(String... paths) {
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
				File file = new File(Util.getFolder(), timeStamp + "_EZInSave.mp4");
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(paths[0]).openConnection();
					// This is -1 when the server sends no length; then no progress is published
					// and the bar stays where it is.
					int length = con.getContentLength();
					try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(file)) {
						byte[] buffer = new byte[8192];
						// This is a long so that done * 100 cannot overflow; as an int it would
						// pass 2^31 after about 21 MB.
						long done = 0;
						for (int n; (n = in.read(buffer)) > 0; ) {
							out.write(buffer, 0, n);
							done += n;
							if (length > 0) {
								// For example, 250 of 1000 bytes gives 25.
								publishProgress((int) (done * 100 / length));
							}
						}
					}
					return file;
				} catch (Exception e) {
					Debug.e("DownloadProgress", "download " + paths[0], e);
					// Removes the partial file so a failed download leaves nothing in the folder;
					// returning null makes onPostExecute show the error toast.
					file.delete();
					return null;
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				mProgress.setProgress(values[0]);
				mPercent.setText(getString(R.string.downloading, values[0]));
			}

			@Override
			protected void onPostExecute(File file) {
				if (file == null) {
					Util.showToast(DownloadProgress.this, getString(R.string.error));
				} else {
					SampleSaver.handOn(DownloadProgress.this, file, "video/mp4", repost != null, "yes".equals(repost), caption);
				}
				finish();
			}
		}.execute(getIntent().getStringExtra("path"));
	}
}
