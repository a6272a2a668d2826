/*
 * Builds one page of a three-page pager, chosen by the position stored in the fragment's
 * arguments: 0 is the download page, 1 is the repost list, and any other value is the more-apps
 * list. The fragment must be created through newInstance so that onCreate can find the position.
 * onAttach stores the host in a static field. onCreateView casts that host to MainActivity and
 * writes the recycler view, its layout manager and adapter, or the more list and its adapter, into
 * the activity's fields. The download page's buttons open Instagram or read a pasted share link,
 * which starts a DownloadStory task.
 */
package com.lordeLio.inSave.View;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.lordeLio.inSave.Activity.MainActivity;
import com.lordeLio.inSave.Adapter.InstagramAdapter;
import com.lordeLio.inSave.Adapter.MoreListAdapter;
import com.lordeLio.inSave.Async.DownloadStory;
import com.lordeLio.inSave.R;
import com.lordeLio.inSave.Util.Debug;
import com.lordeLio.inSave.Util.ItemMoreListAdapter;
import com.lordeLio.inSave.Util.Util;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SuperAwesomeCardFragment extends Fragment {

	/**
	 * Bundle key under which newInstance stores the page index that onCreate reads back.
	 */
	private static final String ARG_POSITION = "position";
	private int position;
	private EditText mEdUrlInstagram;
	private Button mOpenInstagram;
	private Button mPasteInstagram;

	/**
	 * Static, so every instance shares it and it holds whichever host was attached last; it is set
	 * in onAttach.
	 */
	private static Activity mActivity;
	public static SuperAwesomeCardFragment newInstance(int position) {
		SuperAwesomeCardFragment f = new SuperAwesomeCardFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the arguments bundle that newInstance sets; without it, getArguments() returns
		// null.
		position = getArguments().getInt(ARG_POSITION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View swipeView;

		// attachToRoot is false because the pager adds the returned view to container itself.
		if(position == 0) {
			swipeView = LayoutInflater.from(container.getContext()).inflate(R.layout.download, container, false);
			mOpenInstagram = (Button) swipeView.findViewById(R.id.open_insta);
			mPasteInstagram = (Button) swipeView.findViewById(R.id.paste_insta);
			mEdUrlInstagram = (EditText) swipeView.findViewById(R.id.url_insta);
			// Wires the open and paste buttons, so it must run after the three views above have
			// been found.
			SetListener(position);
		}
		else if(position == 1) {
			swipeView = LayoutInflater.from(container.getContext()).inflate(R.layout.repost, container, false);
			if(mActivity == null ) {
				Debug.e("SACF", "mActivity null");
			}
			((MainActivity)mActivity).mRecyclerView = (RecyclerView) swipeView.findViewById(R.id.cardList);
			((MainActivity)mActivity).mRecyclerView.setHasFixedSize(true);
			((MainActivity)mActivity).mLlm = new LinearLayoutManager(mActivity);
			((MainActivity)mActivity).mLlm.setOrientation(LinearLayoutManager.VERTICAL);
			((MainActivity)mActivity).mRecyclerView.setLayoutManager(((MainActivity)mActivity).mLlm);

			((MainActivity)mActivity).mRVAdapter = new InstagramAdapter(mActivity,((MainActivity)mActivity).getStories());
			((MainActivity)mActivity).mRecyclerView.setAdapter(((MainActivity)mActivity).mRVAdapter);
			((MainActivity)mActivity).mRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
				// Lets each InstagramAdapter holder release its resources through recycleView when
				// the RecyclerView recycles it; holders of other types are ignored.
				@Override
				public void onViewRecycled(RecyclerView.ViewHolder _holder) {
					if (_holder instanceof InstagramAdapter.InstagramViewHolder) {
						((InstagramAdapter.InstagramViewHolder) _holder).recycleView(mActivity);
					}
				}});
		}
		else {
			// Any position other than 0 or 1 shows the more-apps list with four fixed entries,
			// whose description, package and activity name come from string resources.
			swipeView = LayoutInflater.from(container.getContext()).inflate(R.layout.more, container, false);
			((MainActivity)mActivity).listview_more = (ListView) swipeView.findViewById(R.id.listview_more);
			List<ItemMoreListAdapter> lst = new ArrayList<ItemMoreListAdapter>(); 
		    lst.add( new ItemMoreListAdapter("EZ Repost",mActivity.getString(R.string.ez_repost_content),R.drawable.ez_repost,mActivity.getString(R.string.ez_repost_package),mActivity.getString(R.string.ez_repost_activity_name)));
			lst.add( new ItemMoreListAdapter("VT Loader",mActivity.getString(R.string.vineloader_content),R.drawable.vineloader,mActivity.getString(R.string.vineloader_package),mActivity.getString(R.string.vineloader_activity_name)));
			lst.add( new ItemMoreListAdapter("HashTags Pro",mActivity.getString(R.string.hashtagspro_content),R.drawable.hashtags_pro,mActivity.getString(R.string.hashtagspro_package),mActivity.getString(R.string.hashtagspro_activity_name)));
			lst.add( new ItemMoreListAdapter("ZSelfie",mActivity.getString(R.string.z_selfie_content),R.drawable.z_selfie,mActivity.getString(R.string.z_selfie_package),mActivity.getString(R.string.z_selfie_activity_name)));
			((MainActivity)mActivity).mMoreAdapter = new MoreListAdapter(mActivity, R.layout.item_more_row, lst);
			((MainActivity)mActivity).listview_more.setAdapter(((MainActivity)mActivity).mMoreAdapter);
		}

		return swipeView;
	}

	/**
	 * Only position 0 has buttons to wire; any other value does nothing.
	 */
	private void SetListener(int position) {
		switch(position) {
		case 0:
			mOpenInstagram.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When Instagram is installed, this launches its main tab activity by explicit
					// component; otherwise it shows an error toast.
					if(Util.checkInstagramInstalled(getActivity().getApplicationContext())) {
						Intent res = new Intent();
						String mPackage = "com.instagram.android";
						String mClass = ".activity.MainTabActivity";
						res.setComponent(new ComponentName(mPackage, mPackage + mClass));
						startActivity(res);
						// When Util reports that no primary-clip change listener is available,
						// this posts a notification that leads back to MainActivity so the user
						// can paste the share URL.
						if(!Util.primaryClipChangedListenerIsAvaliable()) {
							showNotification();
						}					
				}
				else {
					Util.showToast(mActivity, getString(R.string.error_install_instagram));
					}
				}
			});

			mPasteInstagram.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Puts the clipboard text in the field even when it is invalid, so the user
					// sees what was pasted. A valid URL is reduced to its short code and handed to
					// a DownloadStory task.
					String url = Util.getTextFromClipBoard(mActivity);
					mEdUrlInstagram.setText(url);
					if(Util.IsValidUrl(url)) {
						String shortCode = Util.GetShortCode(url);
						new DownloadStory(mActivity, shortCode, 1).execute(new URL[]{});
					}
					else {
						Util.showToast(mActivity, getString(R.string.url_no_valid));
					}
				}
			});
			break;
		}
	}
	
	 /**
	  * Posts an auto-cancelling notification whose tap reopens MainActivity.
	  */
	 public void showNotification() {
		 	NotificationCompat.Builder mBuilder =
		 	        new NotificationCompat.Builder(mActivity)
		 	        .setSmallIcon(R.mipmap.ic_icon)
		 	        .setContentTitle(getString(R.string.resume_insave))
		 	        .setContentText(getString(R.string.paste_instagram_share_url)); 
		 	// The pattern waits 500 ms, then vibrates for 1000 ms.
		 	mBuilder.setVibrate( new long[] { 500, 1000}  );
		 	mBuilder.setAutoCancel(true);
		 	
		 	Intent resultIntent = new Intent(mActivity, MainActivity.class);
		 	PendingIntent resultPendingIntent =
		 	    PendingIntent.getActivity(mActivity.getApplicationContext(), 0, resultIntent, 0);
		 	mBuilder.setContentIntent(resultPendingIntent);
		 	NotificationManager mNotificationManager =
		 	    (NotificationManager) mActivity.getSystemService(mActivity.NOTIFICATION_SERVICE);
		 	Notification noti = mBuilder.build();
		 	// Clearing defaults drops any default sound, vibration or lights and leaves the custom
		 	// vibration pattern in place.
		 	noti.defaults = 0;
		 	noti.flags |=  Notification.FLAG_AUTO_CANCEL;
		 	// The id is fixed at 42, so a new notification replaces an earlier one that is still
		 	// showing instead of stacking with it.
		 	int id = 42;
		 	mNotificationManager.notify(id, noti);
		 }
}
