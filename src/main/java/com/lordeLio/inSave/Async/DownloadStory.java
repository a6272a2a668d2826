/*
 * Fetches one story by its short code off the UI thread, then routes the result by which caller
 * started the task. The value 1 means MainActivity, and 2 or 3 mean ServiceCatchActivity.
 * onPreExecute turns the host's loading state on, doInBackground stores the Util.GetStory result
 * in mSi, and onPostExecute reads mSi back on the UI thread. A failed fetch or missing media shows
 * a toast and clears loading. Otherwise mode 1 prepends the story to the main list, mode 2 saves
 * it and opens RepostActivity, and mode 3 saves it and either starts DownloadProgress for video or
 * hands a loaded photo to SampleSaver.
 */
package com.lordeLio.inSave.Async;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.view.View;

import com.lordeLio.inSave.Activity.DownloadProgress;
import com.lordeLio.inSave.Activity.MainActivity;
import com.lordeLio.inSave.Activity.RepostActivity;
import com.lordeLio.inSave.Activity.ServiceCatchActivity;
import com.lordeLio.inSave.R;
import com.lordeLio.inSave.Util.Debug;
import com.lordeLio.inSave.Util.ImageUtil;
import com.lordeLio.inSave.Util.StoryInfo;
import com.lordeLio.inSave.Util.Util;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DownloadStory extends AsyncTask<URL, Integer, Long> {

    /**
     * Written by doInBackground and read only afterwards on the UI thread; null here means the
     * fetch produced nothing.
     */
    StoryInfo mSi = null;
    String mShortCode = "";
    Activity mActivity = null;
    /**
     * Picks both the host cast in the callbacks and the post-fetch route, so the activity passed
     * in must match it: MainActivity for 1, ServiceCatchActivity for 2 and 3.
     */
    int mOriginalCall = 1;

	public DownloadStory(Activity act, String shortCode, int originalCall)
    {
        mActivity = act;
        mShortCode = shortCode;
        mOriginalCall = originalCall;
    }

	@Override
	protected Long doInBackground(URL... urls) {
		long result = 0;

        // The URL arguments are ignored; the constructor's short code is the only input, and the
        // returned zero carries no result.
        mSi = Util.GetStory(mShortCode);
		return result;
	}

    @Override	protected void onCancelled() {
        Debug.e("DownloadStory", "task canceled");
    }

    @Override
    protected void onPreExecute()
    {
        if (mOriginalCall == 1)
            ((MainActivity)mActivity).setOnLoading(true);
        else
            ((ServiceCatchActivity)mActivity).setOnLoading(true);
    }
    @Override
    protected void onPostExecute(Long result)
    {
        if (isCancelled()) {Debug.e("DownloadStory", "onPostExecute return");return;}

        if (mSi == null)
        {
            Util.showToast(mActivity, mActivity.getString(R.string.error));
            if (mOriginalCall == 1)
                ((MainActivity)mActivity).setOnLoading(false);
            if (mOriginalCall == 2 || mOriginalCall == 3)
                ((ServiceCatchActivity)mActivity).setOnLoading(false);
        }
        else if (((!mSi.isVideo && (mSi.photoHQ == null || mSi.photoHQ.equals(""))) || (mSi.isVideo && (mSi.videoHQ == null || mSi.videoHQ.equals("")))))
        {
            Util.showToast(mActivity, mActivity.getString(R.string.unavailable_private_content));
            if (mOriginalCall == 1)
                ((MainActivity)mActivity).setOnLoading(false);
            if (mOriginalCall == 2 || mOriginalCall == 3)
                ((ServiceCatchActivity)mActivity).setOnLoading(false);
        }
        else
        {
            if (mOriginalCall == 1)
            {
                ((MainActivity)mActivity).AddStoryInBeginning(mSi);
                ((MainActivity)mActivity).setOnLoading(false);
            }
            else if (mOriginalCall == 2)
            {
                Util.AddAndSaveStory(mSi);
                Intent in = new Intent(mActivity, RepostActivity.class);
                // The intent carries a fresh StoryInfo filled by Util.copyStory rather than mSi
                // itself.
                StoryInfo si = new StoryInfo();
                Util.copyStory(mSi, si);
                in.putExtra("StoryInfo", (Parcelable) si);
                in.putExtra("OriginalCall", 2);
                mActivity.startActivity(in);
                mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                // Finishing removes the catch screen so back does not return to it.
                mActivity.finish();
            }
            else
            {
                Util.AddAndSaveStory(mSi);
                if (mSi.isVideo)
                {
                    Intent in = new Intent(mActivity, DownloadProgress.class);
                    in.putExtra("path", mSi.videoHQ);
                    in.putExtra("repost", "yes");
                    in.putExtra("caption", mSi.caption);
                    mActivity.startActivity(in);
                    Util.showToast(mActivity, mActivity.getString(R.string.preparing_repost));
                    mActivity.finish();
                }
                else
                    saveImage(true, true);
            }
        }
    }


    //--------image Saver--------------
    private void saveImage(final boolean spyMode,final boolean repost)
    {
        // Loading is asynchronous; the listener runs later and still uses mActivity and mSi.
        ImageUtil.getImageLoader(mActivity).loadImage(mSi.photoHQ, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if(loadedImage != null){
                    // Files are named by current time as yyyyMMdd_HHmmss plus the _EZRepost
                    // suffix, so two saves within one second share a name.
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    timeStamp = timeStamp + "_EZRepost";

                    SampleSaver sm = new SampleSaver(mActivity, loadedImage, timeStamp, spyMode, repost, mSi.caption, mOriginalCall, mSi.username);
                    sm.execute(0);
                }
                else
                {
                    // Without a bitmap the user is only told to wait; nothing retries the load.
                    Util.showToast(mActivity, mActivity.getString(R.string.wait_media));
                }
            }
        });
    }
}
