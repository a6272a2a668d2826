/*
 * Fills list rows that describe other apps with an icon, a title and a text from an
 * ItemMoreListAdapter entry, plus one button. The button's background, label and click action
 * depend on whether isInstalled reports the app present: installed apps open through Util.openApp,
 * and the others open in the Play Store through Util.openPlayStoreApp.
 */
package com.lordeLio.inSave.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordeLio.inSave.R;
import com.lordeLio.inSave.Util.ItemMoreListAdapter;
import com.lordeLio.inSave.Util.Util;

import java.util.List;

public class MoreListAdapter extends ArrayAdapter<ItemMoreListAdapter>{

	/**
	 * Kept for resources, strings and the launch helpers.
	 */
	Context mContext;
	public MoreListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		mContext =  context;
	}
	
	
	public MoreListAdapter(Context context, int resource, List<ItemMoreListAdapter> items) {
		super(context, resource, items);
		mContext =  context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.item_more_row, null);
		}

		// It is final so the click listeners can capture it. Each bind replaces the button's
		// listener, so a reused row cannot keep another app's action.
		final ItemMoreListAdapter p = getItem(position);

		if (p != null) {
			ImageView app_icon = (ImageView) v.findViewById(R.id.app_icon);
			TextView app_title = (TextView) v.findViewById(R.id.app_title);
			TextView app_content = (TextView) v.findViewById(R.id.app_content);
			Button bt_app_install = (Button) v.findViewById(R.id.bt_app_install);
			
			app_icon.setImageResource(p.mIcon);
			app_title.setText(p.mTitle);
			app_content.setText(p.mContent);
			
			// The check runs on every getView, so the button changes the next time the list
			// redraws after an install.
			Boolean installed = p.isInstalled(mContext);
			int sdk = android.os.Build.VERSION.SDK_INT;
			if (installed) {
                // setBackground exists only from Jelly Bean onward, so older devices fall back to
                // setBackgroundDrawable.
                if(sdk < android.os.Build.VERSION_CODES.JELLY_BEAN)
                    bt_app_install.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_background));
                else
                    bt_app_install.setBackground(mContext.getResources().getDrawable(R.drawable.btn_background));

                bt_app_install.setText(mContext.getString(R.string.open));

				bt_app_install.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Util.openApp(mContext, p.mPackage, p.mActivityName);
					}
				});
			}
			else {
                // Same version split as above, but with the install background.
                if(sdk < android.os.Build.VERSION_CODES.JELLY_BEAN)
                    bt_app_install.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_install));
                else
                    bt_app_install.setBackground(mContext.getResources().getDrawable(R.drawable.btn_install));

                bt_app_install.setText(mContext.getString(R.string.free));

				bt_app_install.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Util.openPlayStoreApp(mContext, p.mPackage);
						
					}
				});
			}
		}
		return v;
	}
}
