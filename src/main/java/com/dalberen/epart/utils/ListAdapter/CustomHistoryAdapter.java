/*
 * Binds rows of a report's history to item_list_history views. CursorAdapter inflates a view in
 * newView only when it has no recycled one, and fills the view in bindView. bindView looks up
 * every column by name with getColumnIndexOrThrow, so a cursor lacking ActivityDate, StateAfter,
 * StateAfterLabel, IsDriverRepoter, DriverFullName or PublicNote makes binding throw. Both
 * typefaces are loaded once in the constructor and reused for every row.
 */
package com.dalberen.epart.utils.ListAdapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.dalberen.epart.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Rows of a report's history (ActivityHistoryEntry rows): date, state reached, who did it and
 * the public note.
 */
public class CustomHistoryAdapter extends CursorAdapter {

	private Typeface tfMedium;
	private Typeface tfLight;

	public CustomHistoryAdapter(Context context, Cursor c) {
		// Flag 0 registers no content observer and turns off auto-requery. To show changed rows,
		// the owner must swap in a new cursor.
		super(context, c, 0);
		tfMedium = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue-Medium.ttf");
		tfLight = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue-Light.ttf");
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.item_list_history, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView date = (TextView) view.findViewById(R.id.date);
		TextView state = (TextView) view.findViewById(R.id.state);
		TextView driverOperator = (TextView) view.findViewById(R.id.driver_operator);
		TextView driverName = (TextView) view.findViewById(R.id.driver_name);
		TextView note = (TextView) view.findViewById(R.id.note);

		date.setTypeface(tfLight);
		state.setTypeface(tfMedium);
		driverOperator.setTypeface(tfLight);
		driverName.setTypeface(tfMedium);
		note.setTypeface(tfLight);

		// ActivityDate holds seconds. The int is widened to long before the multiplication so the
		// milliseconds cannot overflow int: 1500000000 becomes 1500000000000 ms. The text uses the
		// device's default time zone.
		date.setText(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(
				new Date(((long) cursor.getInt(cursor.getColumnIndexOrThrow("ActivityDate"))) * 1000)));

		String stateAfter = cursor.getString(cursor.getColumnIndexOrThrow("StateAfter"));
		state.setText(cursor.getString(cursor.getColumnIndexOrThrow("StateAfterLabel")));
		// The colour follows the state name in StateAfter, while the visible text is the label. A
		// null or unknown state keeps main_color. CustomMyReportAdapter.stateColor holds the same
		// mapping, so a new state needs adding in both places.
		int color = R.color.main_color;
		if ("Pending".equals(stateAfter))
			color = R.color.Pending;
		else if ("Approved".equals(stateAfter))
			color = R.color.Approved;
		else if ("Rejected".equals(stateAfter))
			color = R.color.Rejected;
		else if ("WorkInProgress".equals(stateAfter))
			color = R.color.WorkInProgress;
		else if ("Suspended".equals(stateAfter))
			color = R.color.Suspended;
		else if ("WorkflowRestored".equals(stateAfter))
			color = R.color.WorkflowRestored;
		else if ("Resolved".equals(stateAfter))
			color = R.color.Resolved;
		else if ("Completed".equals(stateAfter))
			color = R.color.Completed;
		state.setTextColor(context.getResources().getColor(color));

		// IsDriverRepoter is 1 when the entry was made by the reporter, otherwise by an operator.
		if (cursor.getInt(cursor.getColumnIndexOrThrow("IsDriverRepoter")) == 1)
			driverOperator.setText(context.getString(R.string.citizen));
		else
			driverOperator.setText(context.getString(R.string.operator));
		driverName.setText(cursor.getString(cursor.getColumnIndexOrThrow("DriverFullName")));
		note.setText(cursor.getString(cursor.getColumnIndexOrThrow("PublicNote")));
	}
}
