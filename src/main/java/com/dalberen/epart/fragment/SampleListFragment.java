/*
 * Menu list shown in the sliding menu: onActivityCreated fills an adapter with four entries, each
 * a text and an icon. onListItemClick turns the tapped position into a new fragment that
 * MainActivity shows as content. The positions in the switch follow the order in which the items
 * are added, so the two must be changed together.
 */
package com.dalberen.epart.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.dalberen.epart.MainActivity;
import com.dalberen.epart.R;

/**
 * The sliding menu: My reports, Profile, Guide and Info, in this order.
 */
public class SampleListFragment extends ListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent.
		return inflater.inflate(R.layout.list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Built in onActivityCreated because the adapter needs the activity as its context.
		SampleAdapter adapter = new SampleAdapter(getActivity());
		adapter.add(new SampleItem(getString(R.string.report_menu), R.mipmap.home));
		adapter.add(new SampleItem(getString(R.string.profile_menu), R.mipmap.profilo));
		adapter.add(new SampleItem(getString(R.string.guide_menu), R.mipmap.guida));
		adapter.add(new SampleItem(getString(R.string.info_menu), R.mipmap.info));
		setListAdapter(adapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Fragment newContent = null;
		// Each tap makes a new fragment instance; a position outside 0 to 3 leaves newContent
		// null.
		switch (position) {
			case 0:
				newContent = new MyReports();
				break;
			case 1:
				newContent = new UserDetail();
				break;
			case 2:
				newContent = new Guide();
				break;
			case 3:
				newContent = new Info();
				break;
		}
		// Nothing happens when the host is not a MainActivity.
		if (newContent != null && getActivity() instanceof MainActivity)
			((MainActivity) getActivity()).switchContent(newContent);
	}

	private class SampleItem {
		public String tag;
		public int iconRes;

		public SampleItem(String tag, int iconRes) {
			this.tag = tag;
			this.iconRes = iconRes;
		}
	}

	public class SampleAdapter extends ArrayAdapter<SampleItem> {

		private Typeface typeface;

		public SampleAdapter(Context context) {
			// The resource id 0 is not used, because getView inflates the row itself.
			super(context, 0);
			// Loaded once per adapter and reused for every row.
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue-Light.ttf");
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and its icon and text are always reset, so no old values
			// remain.
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.row, null);

			ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
			icon.setImageResource(getItem(position).iconRes);
			TextView title = (TextView) convertView.findViewById(R.id.row_title);
			title.setText(getItem(position).tag);
			title.setTypeface(typeface);

			return convertView;
		}
	}
}
