/*
 * Tests the app's entry points outside the main story list: a post link copied while
 * ClipboardMonitor runs, the open-or-repost choice in ServiceCatchActivity, the Instagram launch
 * button, the more-apps rows and the reminder notification. Each test starts from setUp, which
 * starts the stub post server once per JVM and clears the in-memory story list. Each test then
 * checks the Intent an action starts, read from Robolectric's shadow of the application or
 * activity. Three tests call TestSupport.install partway through, so the same click is checked
 * both before and after a package is present.
 */
package com.lordeLio.inSave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.ListView;

import com.lordeLio.inSave.Activity.MainActivity;
import com.lordeLio.inSave.Activity.RepostActivity;
import com.lordeLio.inSave.Activity.ServiceCatchActivity;
import com.lordeLio.inSave.Service.ClipboardMonitor;
import com.lordeLio.inSave.Util.Util;
import com.lordeLio.inSave.View.SuperAwesomeCardFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CopiedLinksTest {

	/**
	 * Robolectric gives each test a new Application, so it is fetched again in every setUp.
	 */
	Application app;

	@Before
	public void setUp() throws Exception {
		// startStub returns at once when instagram.api is already set, so only the first test in
		// the JVM starts a server and later tests reuse its url.
		TestSupport.startStub();
		// Sets Util's static mStories to null, so no test can see a story list left in memory by
		// an earlier one.
		TestSupport.restart();
		app = RuntimeEnvironment.getApplication();
	}

	/** Puts a clip on the clipboard and returns the activity that the app then starts, if any. */
	Intent copy(ClipData clip) {
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// A null clip clears the clipboard instead, which is the empty case the monitor must
		// ignore.
		if (clip == null) {
			cm.clearPrimaryClip();
		} else {
			cm.setPrimaryClip(clip);
		}
		// getNextStartedActivity removes what it returns, so each call sees only what this clip
		// triggered; null means nothing was started.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void clipboardMonitorOpensServiceCatchForPostLinksOnly() {
		// Only create() is run, so the monitor must react to later clip changes with no start
		// command.
		Robolectric.buildService(ClipboardMonitor.class).create();
		Intent caught = copy(ClipData.newPlainText("link", "https://www.instagram.com/p/BSunset1/"));
		assertEquals(ServiceCatchActivity.class.getName(), caught.getComponent().getClassName());
		assertEquals("https://www.instagram.com/p/BSunset1/", caught.getStringExtra("url"));
		// Of the remaining clips, only the raw Uri clip may start an activity, and its link must
		// still arrive as the url extra; plain text, an Intent clip and a cleared clipboard start
		// nothing.
		assertNull(copy(ClipData.newPlainText("text", "hello")));
		assertEquals("http://instagram.com/p/BWaves22/", copy(ClipData.newRawUri("uri", Uri.parse("http://instagram.com/p/BWaves22/"))).getStringExtra("url"));
		assertNull(copy(ClipData.newIntent("intent", new Intent())));
		assertNull(copy(null));
	}

	/**
	 * Supplies the url extra the monitor sets, and setup() takes the activity through create,
	 * start and resume.
	 */
	ServiceCatchActivity serviceCatch(String url) {
		return Robolectric.buildActivity(ServiceCatchActivity.class, new Intent(app, ServiceCatchActivity.class).putExtra("url", url)).setup().get();
	}

	@Test
	public void serviceCatchOpensOrRepostsThePost() throws Exception {
		// With no Instagram package installed yet, Open must end in RepostActivity with
		// OriginalCall 2; waitFor keeps idling the main looper until the activity finishes.
		final ServiceCatchActivity open = serviceCatch("https://instagram.com/p/BSunset1/");
		open.findViewById(R.id.open).performClick();
		TestSupport.waitFor(open::isFinishing);
		Intent repost = shadowOf(open).getNextStartedActivity();
		assertEquals(RepostActivity.class.getName(), repost.getComponent().getClassName());
		assertEquals(2, repost.getIntExtra("OriginalCall", 0));

		// From here the package exists, so Repost hands the post on: the video post gives a path
		// extra ending in video.mp4, the picture post an intent aimed at that package.
		TestSupport.install(Util.INSTAGRAM_PACKAGE);
		final ServiceCatchActivity now = serviceCatch("https://instagram.com/p/BWaves22/");
		now.findViewById(R.id.repost).performClick();
		TestSupport.waitFor(now::isFinishing);
		assertTrue(shadowOf(now).getNextStartedActivity().getStringExtra("path").endsWith("video.mp4"));
		final ServiceCatchActivity picture = serviceCatch("https://instagram.com/p/BSunset1/");
		picture.findViewById(R.id.repost).performClick();
		TestSupport.waitFor(picture::isFinishing);
		assertEquals(Util.INSTAGRAM_PACKAGE, shadowOf(picture).getNextStartedActivity().getPackage());
		// Expects three entries in Util's static story list after the links handled above.
		assertEquals(3, Util.getStories().size());

		// An invalid url is rejected during setup itself: the activity is already finishing with
		// the url_no_valid toast, so no wait is needed.
		assertTrue(serviceCatch("hello").isFinishing());
		assertEquals(app.getString(R.string.url_no_valid), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openInstagramStartsItOnlyWhereInstalled() {
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The activity is built before the install and not rebuilt, so whether the package exists
		// is checked on each click.
		act.findViewById(R.id.open_insta).performClick();
		assertEquals(app.getString(R.string.error_install_instagram), ShadowToast.getTextOfLatestToast());
		TestSupport.install(Util.INSTAGRAM_PACKAGE);
		act.findViewById(R.id.open_insta).performClick();
		assertEquals("com.instagram.android.activity.MainTabActivity", shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void moreAppsOpensAnInstalledAppOrItsStorePage() {
		// Only the first more-apps package is installed, so row 0 shows Open and row 1 shows Free
		// with a market link.
		TestSupport.install("org.example.ezrepost");
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = act.listview_more;
		// A null convertView makes the adapter build a fresh row, so the button text reflects the
		// packages installed now.
		Button installed = (Button) list.getAdapter().getView(0, null, list).findViewById(R.id.bt_app_install);
		assertEquals("Open", installed.getText().toString());
		installed.performClick();
		assertEquals("org.example.ezrepost.StartActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		Button missing = (Button) list.getAdapter().getView(1, null, list).findViewById(R.id.bt_app_install);
		assertEquals("Free", missing.getText().toString());
		missing.performClick();
		assertEquals(Uri.parse("market://details?id=org.example.vtloader"), shadowOf(app).getNextStartedActivity().getData());
	}

	@Test
	public void reminderNotificationOpensMainActivity() {
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		((SuperAwesomeCardFragment) act.getSupportFragmentManager().getFragments().get(0)).showNotification();
		// 42 is the id the test expects showNotification to post under.
		Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(42);
		assertEquals(app.getString(R.string.resume_insave), shadowOf(reminder).getContentTitle());
		assertEquals(app.getString(R.string.paste_instagram_share_url), shadowOf(reminder).getContentText());
		// getSavedIntent reads the Intent inside the PendingIntent, which is what tapping the
		// notification would launch.
		Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
	}
}
