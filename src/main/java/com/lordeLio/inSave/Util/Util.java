/*
 * Static helpers shared by the activities: checks on post URLs and short codes, a fetch of one
 * post as a StoryInfo, the app folder, and the story list cached in one static field and saved to
 * that folder. It also wraps toasts, screen size, scaling, installed-app checks and app launching.
 * The story methods are synchronized on the class, so loading, adding and saving do not
 * interleave. getStories hands out the cached list itself, which callers may change before they
 * call saveStories.
 */
package com.lordeLio.inSave.Util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lordeLio.inSave.R;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Pattern;

public class Util {

	public static final boolean ENABLE_DEBUG = false;
	static final String TAG = "Util";
	public static final String INSTAGRAM_PACKAGE = "com.instagram.android";
	static final Pattern POST_URL = Pattern.compile("https?://(www\\.)?instagram\\.com/p/");

	/** The one story list, read from the app's folder on first use. */
	private static ArrayList<StoryInfo> mStories;

	public static boolean IsValidUrl(String url) {
		return url != null && POST_URL.matcher(url).lookingAt();
	}

	/** The path segment after /p/, e.g. "AbC123" for https://instagram.com/p/AbC123/?taken-by=x. */
	public static String GetShortCode(String url) {
		// Expects a URL that contains /p/, as IsValidUrl ensures; the first of /, ? or # ends the
		// code.
		return url.substring(url.indexOf("/p/") + 3).split("[/?#]")[0];
	}

	public static String getTextFromClipBoard(Activity act) {
		ClipboardManager cm = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = cm.getPrimaryClip();
		if (clip == null || clip.getItemCount() == 0) {
			// An empty clipboard gives "" rather than null.
			return "";
		}
		return clip.getItemAt(0).coerceToText(act).toString();
	}

	/**
	 * Asks the media endpoint (the system property instagram.api) for one post; null on any failure.
	 */
	public static StoryInfo GetStory(String shortCode) {
		HttpURLConnection con = null;
		try {
			// Uses the default host given here when the property is unset.
			String api = System.getProperty("instagram.api", "https://api.instagram.com");
			con = (HttpURLConnection) new URL(api + "/v1/media/shortcode/" + shortCode).openConnection();
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// The \\A delimiter makes next() return the whole body as one token; an empty body
			// throws, and the catch then returns null.
			String body = new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A").next();
			JSONObject data = new JSONObject(body).getJSONObject("data");
			StoryInfo si = new StoryInfo();
			si.isStory = true;
			si.isVideo = "video".equals(data.getString("type"));
			si.photoHQ = data.getJSONObject("images").getJSONObject("standard_resolution").getString("url");
			// videos and caption are optional and read with opt, and a missing caption becomes an
			// empty string. Any missing required key throws and yields null.
			JSONObject videos = data.optJSONObject("videos");
			if (videos != null) {
				si.videoHQ = videos.getJSONObject("standard_resolution").getString("url");
			}
			JSONObject caption = data.optJSONObject("caption");
			si.caption = caption == null ? "" : caption.getString("text");
			JSONObject user = data.getJSONObject("user");
			si.username = user.getString("username");
			si.userPhoto = user.getString("profile_picture");
			return si;
		} catch (Exception e) {
			Debug.e(TAG, "GetStory " + shortCode, e);
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/** The app's folder on external storage: the story list and saved media go there. */
	public static File getFolder() {
		File folder = new File(Environment.getExternalStorageDirectory(), "InSave");
		// Creates the folder on each call if it is missing, so callers can write into it directly.
		folder.mkdirs();
		return folder;
	}

	@SuppressWarnings("unchecked")
	public static synchronized List<StoryInfo> getStories() {
		// Loaded once per process. A missing or unreadable file leaves the empty list made here,
		// because mStories is replaced only after readObject succeeds.
		if (mStories == null) {
			mStories = new ArrayList<StoryInfo>();
			File file = new File(getFolder(), "stories");
			if (file.exists()) {
				try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
					mStories = (ArrayList<StoryInfo>) in.readObject();
				} catch (Exception e) {
					Debug.e(TAG, "read stories", e);
				}
			}
		}
		return mStories;
	}

	public static synchronized void saveStories() {
		// Rewrites the whole file from the current list each time.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(getFolder(), "stories")))) {
			out.writeObject(getStories());
		} catch (IOException e) {
			Debug.e(TAG, "save stories", e);
		}
	}

	public static synchronized void AddAndSaveStory(StoryInfo si) {
		// Index 0 keeps the newest story first.
		getStories().add(0, si);
		saveStories();
	}

	public static void copyStory(StoryInfo from, StoryInfo to) {
		to.isStory = from.isStory;
		to.isVideo = from.isVideo;
		to.userPhoto = from.userPhoto;
		to.photoHQ = from.photoHQ;
		to.videoHQ = from.videoHQ;
		to.caption = from.caption;
		to.username = from.username;
	}

	public static void showToast(final Activity act, final String message) {
		// Posts to the UI thread, so callers on background threads can use it too.
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void setLoadingBitmap(Activity act, ImageView iv) {
		iv.setImageResource(R.drawable.ic_loading);
	}

	public static int getScreenWidth(Activity act) {
		return act.getResources().getDisplayMetrics().widthPixels;
	}

	/** The bitmap scaled to the screen's width, its aspect kept. */
	public static Bitmap getThumbnail(Activity act, Bitmap bitmap) {
		int width = getScreenWidth(act);
		// Multiplies before dividing to keep integer precision: a 640x480 bitmap on a
		// 320-pixel-wide screen becomes 320x240.
		return Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
	}

	public static boolean checkAppInstalled(Context ctx, String _package) {
		// A null or empty package name counts as not installed.
		if (TextUtils.isEmpty(_package)) {
			return false;
		}
		try {
			// Throws NameNotFoundException when the package is absent, which maps to false.
			ctx.getPackageManager().getPackageInfo(_package, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean checkInstagramInstalled(Context ctx) {
		return checkAppInstalled(ctx, INSTAGRAM_PACKAGE);
	}

	/** The clipboard change listener exists from API 11 (Honeycomb) on. */
	public static boolean primaryClipChangedListenerIsAvaliable() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static void openApp(Context ctx, String _package, String activityName) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setComponent(new ComponentName(_package, activityName));
		// NEW_TASK lets a non-activity Context start the activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	public static void openPlayStoreApp(Context ctx, String _package) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + _package));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	/** Fades an image in the first time its URI is displayed. */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// add returns false for a URI already in the set, so each image fades in once per
			// process across every listener instance; the fade lasts 500 ms.
			if (loadedImage != null && displayedImages.add(imageUri)) {
				FadeInBitmapDisplayer.animate(view, 500);
			}
		}
	}
}
