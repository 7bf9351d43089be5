/*
 * Binds report rows to item_list_my_report: a title, a state label coloured by state, the
 * last-update date, an updated marker and a Picasso thumbnail. It also holds the selection of a
 * contextual action mode. The owner switches the mode with setActionMode, flips rows by report _id
 * with toggleSelection, reads them with getSelectedIds and clears them with removeSelection. Each
 * of these calls notifyDataSetChanged, so visible rows bind again and repaint their background.
 */
package com.dalberen.epart.utils.ListAdapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalberen.epart.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Rows of the report lists (MyReports, SearchActivity). The cursor columns are read by position:
 * 0 _id, 1 isSend, 2 Title, 3 LastUpdateDate, 4 imageSourceUrl of the first picture,
 * 5 CurrentStateLabel, 6 CurrentState, 7 LastUpdateDate, 8 LastViewDate.
 * The selection of the contextual action mode is keyed by the report's _id.
 */
public class CustomMyReportAdapter extends CursorAdapter {

	/**
	 * Keys are report _id values rather than list positions, so a selection still points at the
	 * same reports after the cursor reorders its rows.
	 */
	private SparseBooleanArray mSelectedItemsIds = new SparseBooleanArray();
	/**
	 * While this is false, bindView paints every row transparent, even if ids remain selected.
	 */
	private boolean actionMode = false;
	private Typeface tfMedium;
	private Typeface tfLight;

	public CustomMyReportAdapter(Context context, Cursor c) {
		super(context, c, 0);
		tfMedium = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue-Medium.ttf");
		tfLight = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue-Light.ttf");
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.item_list_my_report, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ImageView image = (ImageView) view.findViewById(R.id.image);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView state = (TextView) view.findViewById(R.id.state);
		TextView date = (TextView) view.findViewById(R.id.date);
		ImageView update = (ImageView) view.findViewById(R.id.item_update);

		title.setTypeface(tfMedium);
		state.setTypeface(tfMedium);
		date.setTypeface(tfLight);

		title.setText(cursor.getString(2));
		state.setText(cursor.getString(5));
		state.setTextColor(stateColor(context, cursor.getString(6)));
		// Column 3 holds seconds. It is widened to long before the ×1000, so 1600000000 gives
		// 1600000000000 ms instead of overflowing int.
		date.setText(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(((long) cursor.getInt(3)) * 1000)));

		// A report counts as updated until it is viewed after its last update.
		if (cursor.isNull(8) || cursor.getInt(7) > cursor.getInt(8))
			update.setVisibility(View.VISIBLE);
		else
			update.setVisibility(View.INVISIBLE);

		// Local pictures are stored as file paths (possibly with "file://"), sent ones as URLs;
		// a report without pictures has an empty source.
		String picture = cursor.getString(4);
		// Cancelling is needed because a recycled row may still have a pending Picasso request for
		// the previous report, which would later overwrite the placeholder.
		if (picture == null || picture.length() == 0) {
			Picasso.get().cancelRequest(image);
			image.setImageResource(R.mipmap.no_image);
		} else if (picture.startsWith("http")) {
			// resize takes the layout params in pixels, so the ImageView needs a fixed width and
			// height. MATCH_PARENT or WRAP_CONTENT would pass negative sizes.
			Picasso.get().load(picture).placeholder(R.mipmap.no_image)
					.resize(image.getLayoutParams().width, image.getLayoutParams().height).centerCrop().into(image);
		} else {
			Picasso.get().load(new File(picture.replace("file://", ""))).placeholder(R.mipmap.no_image)
					.resize(image.getLayoutParams().width, image.getLayoutParams().height).centerCrop().into(image);
		}

		// Both branches set the background because row views are recycled; otherwise a row would
		// keep the highlight of another report.
		if (actionMode && mSelectedItemsIds.get(cursor.getInt(0)))
			view.setBackgroundColor(context.getResources().getColor(R.color.activated));
		else
			view.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Maps the state name in column 6 to a colour resource, falling back to main_color for a null
	 * or unknown name, and resolves it to a colour value.
	 */
	private int stateColor(Context context, String currentState) {
		int color = R.color.main_color;
		if ("Pending".equals(currentState))
			color = R.color.Pending;
		else if ("Approved".equals(currentState))
			color = R.color.Approved;
		else if ("Rejected".equals(currentState))
			color = R.color.Rejected;
		else if ("WorkInProgress".equals(currentState))
			color = R.color.WorkInProgress;
		else if ("Suspended".equals(currentState))
			color = R.color.Suspended;
		else if ("WorkflowRestored".equals(currentState))
			color = R.color.WorkflowRestored;
		else if ("Resolved".equals(currentState))
			color = R.color.Resolved;
		else if ("Completed".equals(currentState))
			color = R.color.Completed;
		return context.getResources().getColor(color);
	}

	/**
	 * Entering or leaving the mode keeps the selected ids; callers clear them with
	 * removeSelection.
	 */
	public void setActionMode(boolean actionMode) {
		this.actionMode = actionMode;
		notifyDataSetChanged();
	}

	/**
	 * Toggling the same id twice deletes it, so the array holds only true entries and its size()
	 * is the number of selected reports.
	 */
	public void toggleSelection(int id) {
		if (mSelectedItemsIds.get(id))
			mSelectedItemsIds.delete(id);
		else
			mSelectedItemsIds.put(id, true);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the array instead of clearing it, so an array obtained earlier from getSelectedIds
	 * keeps its old contents.
	 */
	public void removeSelection() {
		mSelectedItemsIds = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	/**
	 * Returns the live field itself, so toggles made afterwards show through the returned array.
	 */
	public SparseBooleanArray getSelectedIds() {
		return mSelectedItemsIds;
	}
}
