/*
 * Launches MainActivity under Robolectric as a console run and prints what the screen holds: page
 * titles, drawer rows, the page shown, repost cards and more-apps rows. The server url printed
 * first is instagram.api, which startStub sets when it is not given. When the link property is
 * set, the link is copied and Paste pressed first, so the page and cards printed afterwards
 * reflect that fetch, along with any toast.
 */
package com.lordeLio.inSave;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.lordeLio.inSave.Activity.MainActivity;
import com.lordeLio.inSave.Util.ItemDrawerListAdapter;
import com.lordeLio.inSave.Util.ItemMoreListAdapter;
import com.lordeLio.inSave.Util.StoryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (see README): launches MainActivity as the launcher icon would, under Robolectric, and
 * prints what the screen shows. With -Dlink=<post link> it copies the link and presses Paste first.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// Runs before the activity is built, so instagram.api is already set when the first line
		// is printed.
		TestSupport.startStub();
		final MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) act.findViewById(R.id.pager);
		System.out.println("InSave (Instagram at " + System.getProperty("instagram.api") + ")");
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			System.out.println("page " + i + ": " + pager.getAdapter().getPageTitle(i));
		}
		ListView drawer = (ListView) act.findViewById(R.id.drawer_list);
		for (int i = 0; i < drawer.getCount(); i++) {
			// Each drawer item is an ItemDrawerListAdapter, and its mTitle is printed.
			System.out.println("drawer row: " + ((ItemDrawerListAdapter) drawer.getItemAtPosition(i)).mTitle);
		}
		String link = System.getProperty("link");
		if (link != null) {
			((ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", link));
			act.findViewById(R.id.paste_insta).performClick();
			System.out.println("pasted " + link);
			// Waits for anything other than VISIBLE, so INVISIBLE also ends the wait; waitFor
			// still fails after about 10 s.
			TestSupport.waitFor(() -> act.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
			// getTextOfLatestToast is null when no toast has been shown, so a toast line is
			// printed only if one appeared.
			if (ShadowToast.getTextOfLatestToast() != null) {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
		}
		// Printed after the paste, so a page change caused by the fetch shows here.
		System.out.println("shown page: " + pager.getAdapter().getPageTitle(pager.getCurrentItem()));
		for (StoryInfo si : act.getStories()) {
			System.out.println("repost card: @" + si.username + " " + (si.isVideo ? "video" : "picture") + " \"" + si.caption + "\"");
		}
		for (int i = 0; i < act.listview_more.getCount(); i++) {
			ItemMoreListAdapter app = (ItemMoreListAdapter) act.listview_more.getItemAtPosition(i);
			System.out.println("more apps: " + app.mTitle + " (" + app.mContent + ")");
		}
		// A final idle runs anything still posted to the main looper before the run ends.
		shadowOf(act.getMainLooper()).idle();
	}
}
