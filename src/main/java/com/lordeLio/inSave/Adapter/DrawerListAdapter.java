/*
 * Fills list rows with a title and an icon: getView reuses the row view the list passes in when
 * there is one, otherwise inflates item_row, then copies the item's mTitle and mIcon into the
 * row's text and image views.
 */
package com.lordeLio.inSave.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordeLio.inSave.R;
import com.lordeLio.inSave.Util.ItemDrawerListAdapter;

import java.util.List;

public class DrawerListAdapter extends ArrayAdapter<ItemDrawerListAdapter>{

	public DrawerListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}
	
	
	public DrawerListAdapter(Context context, int resource, List<ItemDrawerListAdapter> items) {
		super(context, resource, items);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;

		// A null convertView means the list has no spare row to reuse, so item_row is inflated
		// once here and later calls only rebind it.
		if (v == null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.item_row, null);

		}

		ItemDrawerListAdapter p = getItem(position);

		// For a null item nothing is reset, so a reused row keeps the text and icon it showed
		// before.
		if (p != null) {
			TextView rowText = (TextView) v.findViewById(R.id.rowText);
			ImageView rowIcon = (ImageView) v.findViewById(R.id.rowIcon);
			
			rowText.setText(p.mTitle);
			rowIcon.setImageResource(p.mIcon);
		}
		return v;
	}

}
