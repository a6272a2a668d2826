package com.lordeLio.inSave.Async;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.lordeLio.inSave.R;
import com.lordeLio.inSave.Util.Debug;
import com.lordeLio.inSave.Util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a picture as <fileName>.jpg into the app's folder, then saves it (spyMode false), shares it
 * (spyMode true) or hands it to Instagram (spyMode and repost true). originalCall 3 closes the
 * activity afterwards.
 */
public class SampleSaver extends AsyncTask<Integer, Void, File> {

	Activity mActivity;
	Bitmap mBitmap;
	String mFileName;
	boolean mSpyMode;
	boolean mRepost;
	String mCaption;
	int mOriginalCall;
	String mUsername;

	public SampleSaver(Activity act, Bitmap bitmap, String fileName, boolean spyMode, boolean repost, String caption, int originalCall, String username) {
		mActivity = act;
		mBitmap = bitmap;
		mFileName = fileName;
		mSpyMode = spyMode;
		mRepost = repost;
		mCaption = caption;
		mOriginalCall = originalCall;
		mUsername = username;
	}

	@Override
	protected File doInBackground(Integer... params) {
		// The same fileName overwrites an earlier file of that name.
		File file = new File(Util.getFolder(), mFileName + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 100 is the highest JPEG setting.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			return file;
		} catch (IOException e) {
			Debug.e("SampleSaver", "write " + file, e);
			// Null tells onPostExecute to show the error toast.
			return null;
		}
	}

	@Override
	protected void onPostExecute(File file) {
		if (file == null) {
			Util.showToast(mActivity, mActivity.getString(R.string.error));
		} else {
			// The text is R.string.credit, filled with the caption first and the username second.
			handOn(mActivity, file, "image/jpeg", mSpyMode, mRepost, mActivity.getString(R.string.credit, mCaption, mUsername));
		}
		// Runs on failure too, and only for originalCall 3.
		if (mOriginalCall == 3) {
			mActivity.finish();
		}
	}

	/**
	 * Save, Share or Repost of a file in the app's folder; DownloadProgress hands its videos on the
	 * same way.
	 */
	public static void handOn(Activity act, File file, String type, boolean spyMode, boolean repost, String text) {
		Uri uri = Uri.fromFile(file);
		// Saving only announces the file to the media scanner so it shows in the gallery. type and
		// text are unused here.
		if (!spyMode) {
			act.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			Util.showToast(act, act.getString(R.string.saved, file.getName()));
			return;
		}
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType(type);
		share.putExtra(Intent.EXTRA_STREAM, uri);
		share.putExtra(Intent.EXTRA_TEXT, text);
		// repost has effect only when spyMode is true.
		if (!repost) {
			act.startActivity(Intent.createChooser(share, act.getString(R.string.share_with)));
		} else if (Util.checkInstagramInstalled(act)) {
			// Restricts the send to Instagram instead of offering a chooser.
			share.setPackage(Util.INSTAGRAM_PACKAGE);
			act.startActivity(share);
		} else {
			Util.showToast(act, act.getString(R.string.error_install_instagram));
		}
	}
}
