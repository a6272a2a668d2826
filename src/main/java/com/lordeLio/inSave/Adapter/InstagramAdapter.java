/*
 * Binds a list of StoryInfo entries to cards in a RecyclerView. Each bind first resets the reused
 * holder with cleanCard and tags the picture with its entry, so that late image loads can tell
 * whether they still belong to it. Story entries then show the button bar and either load a photo
 * or prepare a VideoView with a still frame and tap-to-play listeners. Save, share and repost send
 * videos to DownloadProgress by intent and pass images through saveImage to SampleSaver, which
 * needs the picture's bitmap to be loaded already. Delete asks for confirmation before calling
 * MainActivity.RemoveStory, and edit opens RepostActivity with a copy of the entry.
 */
package com.lordeLio.inSave.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lordeLio.inSave.Activity.DownloadProgress;
import com.lordeLio.inSave.Activity.MainActivity;
import com.lordeLio.inSave.Activity.RepostActivity;
import com.lordeLio.inSave.Async.SampleSaver;
import com.lordeLio.inSave.R;
import com.lordeLio.inSave.Util.ImageUtil;
import com.lordeLio.inSave.Util.StoryInfo;
import com.lordeLio.inSave.Util.Util;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InstagramAdapter extends RecyclerView.Adapter<InstagramAdapter.InstagramViewHolder> {

    /**
     * Used as the context for loading, dialogs and intents. Delete casts it to MainActivity, so
     * the adapter must be given a MainActivity for that button to work.
     */
    Activity mActivity;
    /**
     * Kept as given rather than copied, so getItemCount and the click handlers read whatever the
     * list holds at that moment.
     */
    private List<StoryInfo> contactList;
    private int lastPosition = -1;

    public InstagramAdapter(Activity act, List<StoryInfo> contactList) {
        this.contactList = contactList;
        mActivity = act;
    }

    @Override
    public int getItemCount() {
        return contactList.size();
    }

    @Override
    public void onBindViewHolder(final InstagramViewHolder contactViewHolder, final int i) {
        final StoryInfo si = contactList.get(i);
        // Holders are reused across rows, so the previous row's video URI, listeners and hidden
        // picture must be cleared before anything new is bound.
        contactViewHolder.cleanCard(mActivity);
        // The tag holds this exact StoryInfo object; the still-frame callback below compares
        // against it by identity.
        contactViewHolder.inst_picture.setTag(si);
        // After cleanCard the drawable is the one Util.setLoadingBitmap set. The cast assumes it
        // is a BitmapDrawable, and a recycled bitmap is only reported with a toast.
        if (contactViewHolder.inst_picture.getDrawable() != null) {
            Bitmap bitmapInsta = ((BitmapDrawable) contactViewHolder.inst_picture.getDrawable()).getBitmap();
            if (bitmapInsta.isRecycled())
                Util.showToast(mActivity, "error isRecycled inst_picture");
        }

        // Only story entries get the button bar and media; other entries hide widget_frame and
        // load nothing into the card.
        if (si.isStory) {
            contactViewHolder.widget_frame.setVisibility(View.VISIBLE);
            // Each button stores the adapter position, so the listeners attached later read the
            // row's current index when they are clicked.
            contactViewHolder.mSave.setTag(i);
            contactViewHolder.mShare.setTag(i);
            contactViewHolder.mRepost.setTag(i);
            contactViewHolder.mDelete.setTag(i);
            contactViewHolder.mEdit.setTag(i);

            // The video stays hidden behind the still picture until the user taps to play.
            contactViewHolder.inst_video.setVisibility(View.GONE);
            ImageUtil.loadImage( mActivity, contactViewHolder.inst_user_icon, si.userPhoto, true);
            if (si.isVideo) {
                Util.setLoadingBitmap(mActivity, contactViewHolder.inst_picture);
                // Integer math keeps a 3:4 portrait box; for example, a 1080-pixel-wide screen
                // gives 1080*4/3 = 1440 pixels of height.
                contactViewHolder.inst_video.getLayoutParams().height = Util.getScreenWidth(mActivity) * 4/3;
                Uri uri = Uri.parse(si.videoHQ);
                contactViewHolder.inst_video.setVideoURI(uri);
                // This also sets mFirstTime back to 1, so the first tap on a freshly bound picture
                // can start playback.
                setListener(contactViewHolder);

                // The still frame is fetched separately and reduced with Util.getThumbnail so the
                // picture shows something until playback starts, unless the holder has been bound
                // to another row meanwhile.
                ImageUtil.getImageLoader(mActivity).loadImage(si.photoHQ,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // If the holder was rebound while the image loaded, its tag is a different
                        // StoryInfo and the bitmap is dropped.
                        if (contactViewHolder.inst_picture.getTag() == si)
                            contactViewHolder.inst_picture.setImageBitmap(Util.getThumbnail(mActivity, loadedImage));
                    }
                });
            }
            else {
                // Photo entries load straight into the picture; nothing else is needed for them to
                // be saved later.
                ImageUtil.loadImage(mActivity, contactViewHolder.inst_picture, si.photoHQ, true );
            }
        }
        else {
            contactViewHolder.widget_frame.setVisibility(View.GONE);
        }

        // Listeners are attached for every row, including rows that are not stories; they look up
        // the entry from the tags only when clicked.
        setActionListiner(contactViewHolder);
    }

    private void setActionListiner(final InstagramViewHolder contactViewHolder) {
        contactViewHolder.mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is a boxed Integer set during bind; the cast unboxes it to index
                // contactList.
                int i = (int) contactViewHolder.mSave.getTag();
                StoryInfo si = contactList.get(i);

                // Videos are handed to DownloadProgress by their URL, while images are saved from
                // the bitmap already on screen.
                if (si.isVideo) {
                    Intent intent = new Intent(mActivity, DownloadProgress.class);
                    intent.putExtra("path", si.videoHQ);
                    intent.putExtra("caption", si.caption);
                    mActivity.startActivity(intent);
                }
                else {
                    // spyMode and repost are both false here: a plain save.
                    saveImage(false, false, contactViewHolder, si.caption, si.username);
                }
            }
        });

        contactViewHolder.mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int i = (int) contactViewHolder.mSave.getTag();
                StoryInfo si = contactList.get(i);

                if (si.isVideo) {
                    Intent intent = new Intent(mActivity, DownloadProgress.class);
                    intent.putExtra("path", si.videoHQ);
                    intent.putExtra("repost", "yess");
                    intent.putExtra("caption", si.caption);
                    mActivity.startActivity(intent);
                }
                else {
                    // Share passes spyMode true and repost false to SampleSaver.
                    saveImage(true, false, contactViewHolder, si.caption, si.username);
                }

            }
        });

        contactViewHolder.mRepost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = (int) contactViewHolder.mSave.getTag();
                StoryInfo si = contactList.get(i);
                if (si.isVideo) {
                    Intent intent = new Intent(mActivity, DownloadProgress.class);
                    intent.putExtra("path", si.videoHQ);
                    intent.putExtra("repost", "yes");
                    intent.putExtra("caption", si.caption);
                    mActivity.startActivity(intent);
                    // For videos, the toast tells the user the repost is being prepared while
                    // DownloadProgress fetches the file.
                    Util.showToast(mActivity, mActivity.getString(R.string.preparing_repost));
                }
                else {
                    // Repost passes both flags as true.
                    saveImage(true, true, contactViewHolder, si.caption, si.username);
                }

            }
        });

        contactViewHolder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new MaterialDialog.Builder(mActivity)
                        .content(R.string.ask_delete)
                        .contentColorRes(R.color.third)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.no)
                        .positiveColorRes(R.color.primary)
                        .negativeColorRes(R.color.primary)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // The position is read when the user confirms, so it is the row's
                                // current tag at that time.
                                int i = (int) contactViewHolder.mDelete.getTag();
                                ((MainActivity)mActivity).RemoveStory(i);
                            }
                            @Override
                            public void onNegative(MaterialDialog dialog) {

                            }
                        })
                        .show();

            }
        });

        final Activity act = this.mActivity;
        contactViewHolder.mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(act, RepostActivity.class);

                int position = (int)contactViewHolder.mEdit.getTag();
                // A copy is sent so that RepostActivity works on its own object. The cast requires
                // StoryInfo to be Parcelable for the extra to be written.
                StoryInfo si = new StoryInfo();
                Util.copyStory(contactList.get(position), si);
                intent.putExtra("StoryInfo", (Parcelable) si);
                intent.putExtra("OriginalCall", 1);
                act.startActivity(intent);
                // Slides the new screen in from the right.
                act.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    /**
     * Toggles playback. Tapping a playing video pauses it and shows the still picture again.
     */
    void setListener(final InstagramViewHolder contactViewHolder) {
        contactViewHolder.mFirstTime = 1;

        contactViewHolder.inst_video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap brings a down and an up event; only the up toggles playback.
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;
                if(contactViewHolder.inst_video.isPlaying()) {
                    contactViewHolder.inst_video.pause();
                    contactViewHolder.inst_picture.setVisibility(View.VISIBLE);
                    contactViewHolder.inst_video.setVisibility(View.GONE);

                    // A pause sets mFirstTime to 0 so the picture click that follows does not
                    // restart playback at once. Each holder has its own flag.
                    contactViewHolder.mFirstTime = 0;
                }
                else {
                    contactViewHolder.inst_video.start();
                    contactViewHolder.inst_picture.setVisibility(View.GONE);
                    contactViewHolder.inst_video.setVisibility(View.VISIBLE);
                }
                // Returning false leaves the event unconsumed, so other handlers on the VideoView
                // still receive it.
                return false;
            }
         });

        contactViewHolder.inst_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trace: after a pause the flag is 0, so the first picture click only sets it back
                // to 1, and a second click starts the video.
                if(!contactViewHolder.inst_video.isPlaying() && contactViewHolder.mFirstTime != 0) {
                    contactViewHolder.inst_video.start();
                    contactViewHolder.inst_picture.setVisibility(View.GONE);
                    contactViewHolder.inst_video.setVisibility(View.VISIBLE);
                }

                contactViewHolder.mFirstTime = 1;
            }
        });
    }

    /**
     * Returns null when there is no drawable or no bitmap; the cast assumes any drawable here is a
     * BitmapDrawable.
     */
    private Bitmap getBitmap(ImageView im) {
        if (im.getDrawable() != null) {
            if ( ((BitmapDrawable)im.getDrawable()).getBitmap() != null)
                return  ((BitmapDrawable)im.getDrawable()).getBitmap();
            else
                return null;
        }
        else
            return null;

    }

    /**
     * Saves the bitmap currently shown rather than downloading it again. If the image has not
     * loaded yet, the user is only asked to wait.
     */
    private void saveImage(boolean spyMode, boolean repost, final InstagramViewHolder contactViewHolder, String caption, String username) {
        Bitmap bitmapInsta = getBitmap(contactViewHolder.inst_picture);

        if (bitmapInsta != null) {

            contactViewHolder.inst_picture.buildDrawingCache();

            // Uses local time to the second, so the name takes the form yyyyMMdd_HHmmss_EZInSave.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String fileName = timeStamp + "_EZInSave";
            SampleSaver sm = new SampleSaver(mActivity, bitmapInsta, fileName, spyMode, repost, caption, 2, username);
            sm.execute(0);
        }
        else {
            Util.showToast(mActivity, mActivity.getString(R.string.wait_media));
        }
    }

    @Override
    public InstagramViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.card_layout, viewGroup, false);

        return new InstagramViewHolder(itemView, mActivity);
    }

    /**
     * Caches the card's views once per inflated card, so binding never searches the layout again.
     */
    public static class InstagramViewHolder extends RecyclerView.ViewHolder {
        protected ImageView inst_picture;
        protected VideoView inst_video;
        protected ImageView inst_user_icon;
        LinearLayout widget_frame;
        ImageButton mSave;
        ImageButton mShare;
        ImageButton mRepost;
        ImageButton mDelete;
        ImageButton mEdit;

        LinearLayout mAuthorlayout;
        boolean mAuthorState = false;
        int mStyleAuthor = 1;
        int mPositionAuthor = 7;
        /**
         * 1 lets a click on the picture start playback; 0 makes the next click only reset it to 1.
         */
        int mFirstTime = 1;

        public InstagramViewHolder(View v, Activity act) {
            super(v);

            inst_picture =  (ImageView) v.findViewById(R.id.inst_picture);
            inst_video =  (VideoView) v.findViewById(R.id.inst_video);
            inst_user_icon = (ImageView)v.findViewById(R.id.inst_user_icon);
            widget_frame = (LinearLayout) v.findViewById(R.id.widget_frame);

            mSave = (ImageButton) v.findViewById(R.id.save);
            mShare = (ImageButton) v.findViewById(R.id.share);
            mRepost = (ImageButton) v.findViewById(R.id.repost);
            mDelete = (ImageButton) v.findViewById(R.id.delete);
            mEdit = (ImageButton) v.findViewById(R.id.edit);

        }

        /**
         * Puts the card back to its empty state: the loading picture is visible, there are no
         * listeners, and the video is hidden with no source.
         */
        public void recycleView(Activity act) {
            inst_picture.setImageDrawable(null);
            Util.setLoadingBitmap(act, inst_picture);
            inst_picture.setOnClickListener(null);
            inst_picture.setOnTouchListener(null);
            inst_picture.setVisibility(View.VISIBLE);

            // Uri.EMPTY drops the previous source so a reused card cannot play the old clip.
            inst_video.setVideoURI(Uri.EMPTY);
            inst_video.setOnClickListener(null);
            inst_video.setOnTouchListener(null);
            inst_video.setVisibility(View.GONE);
        }

        /**
         * Performs the same reset as recycleView; onBindViewHolder calls it before every bind.
         */
        public void cleanCard(Activity act) {
            inst_picture.setImageDrawable(null);
            Util.setLoadingBitmap(act, inst_picture);
            inst_picture.setOnClickListener(null);
            inst_picture.setOnTouchListener(null);
            inst_picture.setVisibility(View.VISIBLE);

            inst_video.setVideoURI(Uri.EMPTY);
            inst_video.setOnClickListener(null);
            inst_video.setOnTouchListener(null);
            inst_video.setVisibility(View.GONE);
        }
    }
}
