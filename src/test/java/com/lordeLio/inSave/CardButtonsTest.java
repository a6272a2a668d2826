/*
 * Robolectric tests for the repost page's card buttons, DownloadProgress and RepostActivity. setUp
 * resets the app state, adds two fetched stories and waits for their cards. click() presses a card
 * button and returns the next started activity, or null when only a toast appeared. The assert
 * helpers check the download intents, the send intents and the files those point at, and
 * TestSupport.install makes checkInstagramInstalled true for the rest of that test.
 */
package com.lordeLio.inSave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lordeLio.inSave.Activity.DownloadProgress;
import com.lordeLio.inSave.Activity.MainActivity;
import com.lordeLio.inSave.Activity.RepostActivity;
import com.lordeLio.inSave.Adapter.InstagramAdapter;
import com.lordeLio.inSave.Util.StoryInfo;
import com.lordeLio.inSave.Util.Util;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The repost page with a picture card (0) and a video card (1), both fetched from the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CardButtonsTest {

	MainActivity act;

	@Before
	public void setUp() throws Exception {
		TestSupport.startStub();
		TestSupport.restart();
		// Each add goes to index 0, so the picture story added second is card 0 and the video
		// story is card 1.
		Util.AddAndSaveStory(Util.GetStory("BWaves22"));
		Util.AddAndSaveStory(Util.GetStory("BSunset1"));
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The h2000dp screen is tall enough for both cards to get view holders. The wait ends once
		// card 0's picture is shown at the 320-pixel width the later checks expect.
		TestSupport.waitFor(() -> card(1) != null && shown(card(0)).getWidth() == 320);
	}

	View card(int position) {
		RecyclerView.ViewHolder holder = act.mRecyclerView.findViewHolderForAdapterPosition(position);
		// Null while the position has no laid-out view holder.
		return holder == null ? null : holder.itemView;
	}

	/** Clicks a card's button and waits until it has started an activity or shown a toast. */
	Intent click(int position, int button) throws Exception {
		// Reset first so a toast from an earlier click cannot end the wait.
		ShadowToast.reset();
		card(position).findViewById(button).performClick();
		// peek does not consume the intent, so getNextStartedActivity below still returns it.
		TestSupport.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
		return shadowOf(act).getNextStartedActivity();
	}

	static File[] saved(String ending) {
		return Util.getFolder().listFiles((dir, name) -> name.endsWith(ending));
	}

	static void assertDownload(Intent intent, String repost) {
		assertEquals(DownloadProgress.class.getName(), intent.getComponent().getClassName());
		// Video cards do not save directly. Each button opens DownloadProgress with the video URL,
		// the caption and a repost extra of null, "yess" or "yes".
		assertTrue(intent.getStringExtra("path").endsWith("/media/BWaves22/video.mp4"));
		assertEquals("Morning swell", intent.getStringExtra("caption"));
		assertEquals(repost, intent.getStringExtra("repost"));
	}

	static Intent assertSend(Intent intent, String type) {
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals(type, intent.getType());
		// A missing file has length 0, so this checks that the streamed file was really written.
		assertTrue(new File(((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
		return intent;
	}

	@Test
	public void saveWritesThePictureAndOpensTheVideoDownload() throws Exception {
		// Saving a picture starts no activity. It writes one _EZInSave.jpg at 320 pixels wide and
		// sends a media scan for that file as the last broadcast.
		assertNull(click(0, R.id.save));
		File[] pictures = saved("_EZInSave.jpg");
		assertEquals(1, pictures.length);
		assertEquals(320, BitmapFactory.decodeFile(pictures[0].getPath()).getWidth());
		Intent scan = shadowOf(act).getBroadcastIntents().get(shadowOf(act).getBroadcastIntents().size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(pictures[0]), scan.getData());
		assertDownload(click(1, R.id.save), null);
	}

	@Test
	public void shareOpensTheChooser() throws Exception {
		Intent chooser = click(0, R.id.share);
		// The share chooser wraps the send intent in EXTRA_INTENT; its text is the caption
		// followed by the author's @ name.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = assertSend((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT), "image/jpeg");
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Sunset over the bay"));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("@ana.sun"));
		assertDownload(click(1, R.id.share), "yess");
	}

	@Test
	public void repostHandsOnToInstagramOnlyWhereInstalled() throws Exception {
		// Without Instagram installed, repost only toasts, so click returns null.
		assertNull(click(0, R.id.repost));
		assertEquals(act.getString(R.string.error_install_instagram), ShadowToast.getTextOfLatestToast());
		TestSupport.install(Util.INSTAGRAM_PACKAGE);
		// Once Instagram is installed, the send intent targets its package directly instead of a
		// chooser.
		assertEquals(Util.INSTAGRAM_PACKAGE, assertSend(click(0, R.id.repost), "image/jpeg").getPackage());
		assertDownload(click(1, R.id.repost), "yes");
	}

	@Test
	public void deleteRemovesTheCardOnOkOnly() throws Exception {
		card(0).findViewById(R.id.delete).performClick();
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
		assertEquals(2, act.mRVAdapter.getItemCount());
		card(0).findViewById(R.id.delete).performClick();
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
		assertEquals(1, act.mRVAdapter.getItemCount());
		// The check after the restart expects the deletion to have been saved: only the story
		// added first remains.
		TestSupport.restart();
		assertEquals(1, Util.getStories().size());
		assertEquals("leo.waves", Util.getStories().get(0).username);
	}

	@Test
	public void editOpensRepostActivityWithTheStory() throws Exception {
		Intent edit = click(1, R.id.edit);
		assertEquals(RepostActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(1, edit.getIntExtra("OriginalCall", 0));
		// The story travels as a Parcelable, so its isVideo flag and username must survive
		// writeToParcel.
		StoryInfo si = edit.getParcelableExtra("StoryInfo");
		assertTrue(si.isVideo);
		assertEquals("leo.waves", si.username);
	}

	@Test
	public void tapsPlayAndPauseAVideoCard() {
		VideoView video = (VideoView) card(1).findViewById(R.id.inst_video);
		View picture = card(1).findViewById(R.id.inst_picture);
		// Tapping the still starts the video and hides the still; a down-up touch on the video
		// pauses it and shows the still again.
		picture.performClick();
		assertTrue(video.isPlaying());
		assertEquals(View.GONE, picture.getVisibility());
		video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertFalse(video.isPlaying());
		assertEquals(View.VISIBLE, picture.getVisibility());
	}

	static Bitmap shown(View card) {
		// Assumes the picture view holds a BitmapDrawable; the cast fails otherwise.
		return ((BitmapDrawable) ((ImageView) card.findViewById(R.id.inst_picture)).getDrawable()).getBitmap();
	}

	@Test
	public void aStillFrameThatLoadsLateStaysOffACardRecycledForAnotherRow() throws Exception {
		// Takes row 1's view holder and binds it to row 0, as if it were recycled for another row.
		InstagramAdapter.InstagramViewHolder holder = (InstagramAdapter.InstagramViewHolder) act.mRecyclerView.findViewHolderForAdapterPosition(1);
		act.mRVAdapter.onBindViewHolder(holder, 0);
		TestSupport.waitFor(() -> shown(holder.itemView).getWidth() == 320);
		// The exact Bitmap object shown for row 0, compared by identity below.
		Bitmap picture = shown(holder.itemView);
		MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
		String still = Util.getStories().get(1).photoHQ;
		// Evicting row 1's still from the memory cache forces the next bind of row 1 to load it
		// asynchronously.
		MemoryCacheUtils.removeFromCache(still, cache);
		act.mRVAdapter.onBindViewHolder(holder, 1);
		// Rebinding to row 0 before that load ends must leave row 0's picture in place, both at
		// once and after the late load has put the still back into the cache.
		act.mRVAdapter.onBindViewHolder(holder, 0);
		assertSame(picture, shown(holder.itemView));
		TestSupport.waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(still, cache).isEmpty());
		assertSame(picture, shown(holder.itemView));
	}

	DownloadProgress download(String code, String repost) throws Exception {
		// The path is built from the instagram.api property, the same host GetStory reads.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadProgress.class)
				.putExtra("path", System.getProperty("instagram.api") + "/media/" + code + "/video.mp4")
				.putExtra("caption", "Morning swell").putExtra("repost", repost);
		DownloadProgress dp = Robolectric.buildActivity(DownloadProgress.class, intent).setup().get();
		// onPostExecute always calls finish, so isFinishing marks the end of the download and the
		// hand-on.
		TestSupport.waitFor(dp::isFinishing);
		return dp;
	}

	@Test
	public void downloadProgressSavesSharesRepostsOrFails() throws Exception {
		DownloadProgress dp = download("BWaves22", null);
		// With no repost extra, the label reaches 100%, the .mp4 matches the source file's length
		// and the first broadcast scans it.
		assertEquals("Downloading 100%", ((TextView) dp.findViewById(R.id.percent)).getText().toString());
		File[] videos = saved(".mp4");
		assertEquals(new File("stubs/posts/BWaves22/video.mp4").length(), videos[0].length());
		assertEquals(Uri.fromFile(videos[0]), shadowOf(dp).getBroadcastIntents().get(0).getData());
		// "yess" goes to the chooser with the caption alone as text, unlike pictures, which get
		// the credit string.
		Intent chooser = shadowOf(download("BWaves22", "yess")).getNextStartedActivity();
		assertEquals("Morning swell", assertSend((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT), "video/mp4").getStringExtra(Intent.EXTRA_TEXT));
		TestSupport.install(Util.INSTAGRAM_PACKAGE);
		Intent send = shadowOf(download("BWaves22", "yes")).getNextStartedActivity();
		assertEquals(Util.INSTAGRAM_PACKAGE, assertSend(send, "video/mp4").getPackage());
		// An unknown code makes the download fail, so the error toast shows.
		download("Unknown1", null);
		assertEquals(act.getString(R.string.error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void repostActivityRepostsWithTheEditedCaption() throws Exception {
		// Installed first, so the picture repost reaches Instagram instead of the missing-app
		// toast.
		TestSupport.install(Util.INSTAGRAM_PACKAGE);
		Intent intent = new Intent(act, RepostActivity.class)
				.putExtra("StoryInfo", (Parcelable) Util.GetStory("BSunset1")).putExtra("OriginalCall", 1);
		final RepostActivity ra = Robolectric.buildActivity(RepostActivity.class, intent).setup().get();
		assertEquals("@ana.sun", ((TextView) ra.findViewById(R.id.author)).getText().toString());
		((EditText) ra.findViewById(R.id.caption)).setText("Edited caption");
		ra.findViewById(R.id.repost).performClick();
		// The picture loads asynchronously, so the test waits for the started activity.
		TestSupport.waitFor(() -> shadowOf(ra).peekNextStartedActivity() != null);
		Intent send = assertSend(shadowOf(ra).getNextStartedActivity(), "image/jpeg");
		assertEquals(Util.INSTAGRAM_PACKAGE, send.getPackage());
		// The text starts with the edited caption read when Repost was clicked, not the story's
		// original caption.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Edited caption"));
	}
}
