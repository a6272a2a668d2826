/*
 * Checks the main screen that MainActivity builds on setup, its drawer-to-page link and its
 * loading toggle. No post is fetched here, so unlike the other test classes setUp does not start
 * the stub server.
 */
package com.lordeLio.inSave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.lordeLio.inSave.Activity.MainActivity;
import com.lordeLio.inSave.Service.ClipboardMonitor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Rebuilt in every setUp after restart(), so no test sees pages or stories left by another.
	 */
	MainActivity act;
	ViewPager pager;

	@Before
	public void setUp() throws Exception {
		TestSupport.restart();
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		pager = (ViewPager) act.findViewById(R.id.pager);
	}

	@Test
	public void startsWithItsPagesDrawerAndClipboardMonitor() {
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("Download", pager.getAdapter().getPageTitle(0));
		assertEquals("Repost", pager.getAdapter().getPageTitle(1));
		assertEquals("More apps", pager.getAdapter().getPageTitle(2));
		assertNotNull(act.findViewById(R.id.paste_insta));
		assertNotNull(act.mRecyclerView);
		assertEquals(4, act.listview_more.getCount());
		assertEquals(3, ((ListView) act.findViewById(R.id.drawer_list)).getCount());
		// Proves the activity starts ClipboardMonitor on its own during setup, since no test
		// starts the service.
		assertEquals(ClipboardMonitor.class.getName(), shadowOf(act).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void drawerRowClickShowsItsPage() {
		ListView drawer = (ListView) act.findViewById(R.id.drawer_list);
		// Rows 2 and 1 move the pager to pages 2 and 1, so drawer rows map to pages by the same
		// index.
		shadowOf(drawer).performItemClick(2);
		assertEquals(2, pager.getCurrentItem());
		shadowOf(drawer).performItemClick(1);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void setOnLoadingShowsAndHidesTheIndicator() {
		View loading = act.findViewById(R.id.loading);
		act.setOnLoading(true);
		assertEquals(View.VISIBLE, loading.getVisibility());
		act.setOnLoading(false);
		assertEquals(View.GONE, loading.getVisibility());
	}
}
