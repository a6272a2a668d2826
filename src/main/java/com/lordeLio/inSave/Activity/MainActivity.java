/*
 * Hosts three pages in a ViewPager built by SuperAwesomeCardFragment.newInstance(position), and
 * mirrors them in a drawer whose row positions are the page indices. The story list lives in Util;
 * the story methods here change it through Util, save it and refresh the repost page's adapter.
 * The page fragments fill the public fields, so those fields must be set before the story methods
 * run.
 */
package com.lordeLio.inSave.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lordeLio.inSave.Adapter.DrawerListAdapter;
import com.lordeLio.inSave.Adapter.InstagramAdapter;
import com.lordeLio.inSave.Adapter.MoreListAdapter;
import com.lordeLio.inSave.R;
import com.lordeLio.inSave.Service.ClipboardMonitor;
import com.lordeLio.inSave.Util.ItemDrawerListAdapter;
import com.lordeLio.inSave.Util.StoryInfo;
import com.lordeLio.inSave.Util.Util;
import com.lordeLio.inSave.View.SuperAwesomeCardFragment;

import java.util.List;

/**
 * Three pages (download, repost, more apps) in a ViewPager, listed again in the drawer.
 */
public class MainActivity extends AppCompatActivity {

	/**
	 * Index of the repost page, matching titles[1].
	 */
	public static final int PAGE_REPOST = 1;

	// Set by SuperAwesomeCardFragment when it builds the repost and more pages.
	public RecyclerView mRecyclerView;
	public LinearLayoutManager mLlm;
	public InstagramAdapter mRVAdapter;
	public ListView listview_more;
	public MoreListAdapter mMoreAdapter;

	ViewPager mPager;
	DrawerLayout mDrawerLayout;
	ListView mDrawerList;
	ActionBarDrawerToggle mDrawerToggle;
	View mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mLoading = findViewById(R.id.loading);

		final String[] titles = {getString(R.string.page_download), getString(R.string.page_repost), getString(R.string.page_more)};
		mPager = (ViewPager) findViewById(R.id.pager);
		// A limit of 2 keeps all three fragments alive, so the views and adapters they put into
		// the public fields are not torn down when the user swipes away.
		mPager.setOffscreenPageLimit(titles.length - 1);
		mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return SuperAwesomeCardFragment.newInstance(position);
			}

			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.drawer_list);
		DrawerListAdapter drawerAdapter = new DrawerListAdapter(this, R.layout.item_row);
		// Rows are added in the same order as titles, so a drawer row's position is its page index
		// for setCurrentItem below.
		drawerAdapter.add(new ItemDrawerListAdapter(titles[0], R.drawable.page_download));
		drawerAdapter.add(new ItemDrawerListAdapter(titles[1], R.drawable.page_repost));
		drawerAdapter.add(new ItemDrawerListAdapter(titles[2], R.drawable.page_more));
		mDrawerList.setAdapter(drawerAdapter);
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPager.setCurrentItem(position);
				mDrawerLayout.closeDrawer(GravityCompat.START);
			}
		});
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (Util.primaryClipChangedListenerIsAvaliable()) {
			startService(new Intent(this, ClipboardMonitor.class));
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer indicator once the state restored in onCreate is in place, as
		// ActionBarDrawerToggle requires.
		mDrawerToggle.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home button to open or close the drawer; other items fall
		// through to the default handling.
		return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	public List<StoryInfo> getStories() {
		// This is the shared list itself, not a copy, so changes made through it are written out
		// once saveStories runs.
		return Util.getStories();
	}

	public void AddStoryInBeginning(StoryInfo si) {
		// The new story goes to index 0, so after the refresh it is the first card, and the pager
		// jumps to the repost page to show it.
		Util.AddAndSaveStory(si);
		mRVAdapter.notifyDataSetChanged();
		mPager.setCurrentItem(PAGE_REPOST);
	}

	public void RemoveStory(int i) {
		// i is a list index; an index out of range throws IndexOutOfBoundsException before
		// anything is saved or refreshed.
		getStories().remove(i);
		Util.saveStories();
		mRVAdapter.notifyDataSetChanged();
	}

	public void setOnLoading(boolean loading) {
		mLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
	}
}
