/*
 * Tests the Paste button path. The clipboard text is copied into the url field, checked as a post
 * link and fetched from the stub server. On success the post is shown as a card on the Repost page
 * and kept across a restart; failures only show a toast. postLinkRules checks Util.IsValidUrl and
 * Util.GetShortCode directly, without the UI.
 */
package com.lordeLio.inSave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.lordeLio.inSave.Activity.MainActivity;
import com.lordeLio.inSave.Util.StoryInfo;
import com.lordeLio.inSave.Util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasteTest {

	MainActivity act;

	@Before
	public void setUp() throws Exception {
		TestSupport.startStub();
		TestSupport.restart();
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Copies text (none for null), presses Paste and waits for the download to end. */
	void paste(String text) throws Exception {
		ClipboardManager cm = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
		if (text == null) {
			cm.clearPrimaryClip();
		} else {
			cm.setPrimaryClip(ClipData.newPlainText("link", text));
		}
		act.findViewById(R.id.paste_insta).performClick();
		// Checked before waiting: the field must hold the clipboard text exactly, or an empty
		// string for a cleared clipboard, as soon as the click returns.
		assertEquals(text == null ? "" : text, ((EditText) act.findViewById(R.id.url_insta)).getText().toString());
		// Waiting for GONE covers success and failure alike, since the failure tests also pass
		// through this wait; if it never happens, waitFor fails its own assertion.
		TestSupport.waitFor(() -> act.findViewById(R.id.loading).getVisibility() == View.GONE);
	}

	@Test
	public void pastedPostsAreFetchedShownFirstAndKept() throws Exception {
		// Posted before the first paste, so it runs at the first looper idle inside waitFor and
		// checks that the indicator is visible then.
		act.findViewById(R.id.paste_insta).post(() -> assertEquals(View.VISIBLE, act.findViewById(R.id.loading).getVisibility()));
		// The query string after the code must not stop the link being accepted.
		paste("https://instagram.com/p/BSunset1/?taken-by=ana.sun");
		paste("http://www.instagram.com/p/BWaves22/");
		// Page 1 is Repost, so a successful fetch moves the pager there.
		assertEquals(1, ((ViewPager) act.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(2, act.mRVAdapter.getItemCount());
		// BWaves22 was pasted second but sits at index 0, so a new post goes to the front.
		StoryInfo video = act.getStories().get(0);
		assertTrue(video.isStory && video.isVideo);
		assertEquals("leo.waves", video.username);
		// The media urls contain the stub's free port, so only their /media/<code>/ endings are
		// fixed.
		assertTrue(video.videoHQ.endsWith("/media/BWaves22/video.mp4"));
		assertTrue(video.photoHQ.endsWith("/media/BWaves22/picture.jpg"));
		StoryInfo picture = act.getStories().get(1);
		assertFalse(picture.isVideo);
		// The caption contains quotes, which the stub escapes in its JSON, so equality proves they
		// come through intact.
		assertEquals("Sunset over the bay \"golden\" hour", picture.caption);
		assertTrue(picture.userPhoto.endsWith("/media/BSunset1/profile.jpg"));
		TestSupport.waitFor(() -> act.mRecyclerView.findViewHolderForAdapterPosition(0) != null);

		// The second activity must still show both stories in the same order, although the
		// in-memory list was dropped.
		TestSupport.restart();
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(2, again.mRVAdapter.getItemCount());
		assertEquals("leo.waves", again.getStories().get(0).username);
	}

	@Test
	public void invalidUnknownAndPrivateLinksOnlyToast() throws Exception {
		paste("hello");
		assertEquals(act.getString(R.string.url_no_valid), ShadowToast.getTextOfLatestToast());
		paste(null);
		assertEquals(act.getString(R.string.url_no_valid), ShadowToast.getTextOfLatestToast());
		// A well-formed link whose fetch fails gives the generic error toast, and BHidden3 gives
		// the private-content toast; neither adds a story.
		paste("https://instagram.com/p/Unknown1/");
		assertEquals(act.getString(R.string.error), ShadowToast.getTextOfLatestToast());
		paste("https://instagram.com/p/BHidden3/");
		assertEquals(act.getString(R.string.unavailable_private_content), ShadowToast.getTextOfLatestToast());
		assertEquals(0, act.getStories().size());
	}

	@Test
	public void postLinkRules() {
		assertTrue(Util.IsValidUrl("https://instagram.com/p/A"));
		assertTrue(Util.IsValidUrl("http://instagram.com/p/A"));
		assertTrue(Util.IsValidUrl("https://www.instagram.com/p/A"));
		assertTrue(Util.IsValidUrl("http://www.instagram.com/p/A"));
		assertFalse(Util.IsValidUrl(null));
		assertFalse(Util.IsValidUrl(""));
		// A leading space is rejected, so the check does not trim its input.
		assertFalse(Util.IsValidUrl(" https://instagram.com/p/A"));
		assertFalse(Util.IsValidUrl("https://instagram.com/explore/"));
		assertFalse(Util.IsValidUrl("https://notinstagram.com/p/A"));
		// The code is the path segment after /p/, ending at the next slash, at a question mark or
		// at the end of the string, as the three forms show.
		assertEquals("AbC123", Util.GetShortCode("https://instagram.com/p/AbC123/?taken-by=x"));
		assertEquals("AbC123", Util.GetShortCode("http://www.instagram.com/p/AbC123"));
		assertEquals("AbC123", Util.GetShortCode("https://instagram.com/p/AbC123?igshid=1"));
	}
}
