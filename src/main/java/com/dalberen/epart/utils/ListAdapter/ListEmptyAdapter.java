/*
 * An ArrayAdapter that draws emptyItem entries into the given row layout, which must contain the
 * views epart, text1 and text2. getView reuses a recycled row when one exists, then fills in the
 * icon, title and message of the entry at that position.
 */
package com.dalberen.epart.utils.ListAdapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalberen.epart.R;

import java.util.List;

/**
 * Shows the placeholder of an empty report list.
 */
public class ListEmptyAdapter extends ArrayAdapter<emptyItem> {

	/**
	 * Kept so that getView can inflate this layout itself.
	 */
	private int resource;

	public ListEmptyAdapter(Context context, int resource, List<emptyItem> objects) {
		super(context, resource, objects);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means no recycled row exists, so a new one is inflated from the
		// stored layout.
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);

		emptyItem item = getItem(position);

		ImageView icon = (ImageView) convertView.findViewById(R.id.epart);
		TextView title = (TextView) convertView.findViewById(R.id.text1);
		TextView text = (TextView) convertView.findViewById(R.id.text2);

		// Both fonts are loaded from assets on every getView call, whereas the cursor adapters
		// load theirs once.
		title.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/HelveticaNeue-Medium.ttf"));
		text.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/HelveticaNeue-Light.ttf"));

		icon.setImageResource(item.icon);
		title.setText(item.title);
		text.setText(item.text);

		return convertView;
	}

	// The placeholder is not a report: it can't be tapped or selected.
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
}
