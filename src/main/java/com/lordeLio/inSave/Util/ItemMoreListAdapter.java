/*
 * Describes one entry of the more-apps list: its title, description, icon, package and activity
 * name. isInstalled asks Util whether that package is present on the device.
 */
package com.lordeLio.inSave.Util;

import android.content.Context;

public class ItemMoreListAdapter{
	public String mTitle = "";
	public String mContent = "";
	public String mPackage = "";
	public String mActivityName;
	public int mIcon; 
	
	public ItemMoreListAdapter() {
		
	}
	
	public ItemMoreListAdapter(String title ,String content, int icon,String _package,String _activity) {
		mTitle = title;
		mContent = content;
		mIcon = icon;
		mPackage = _package;
		mActivityName = _activity;
	}
	
	public boolean isInstalled(Context ctx) {
		return Util.checkAppInstalled(ctx, mPackage);
	}
}
