/*
 * Holds the title and icon resource id of one drawer entry.
 */
package com.lordeLio.inSave.Util;

public class ItemDrawerListAdapter {
	
	public String mTitle;
	public int mIcon; 
	
	public ItemDrawerListAdapter(String title , int icon) {
		mTitle = title;
		mIcon = icon;
	}
}
