/*
 * Lists the history entries of one report in a ListView. The report id comes from the "ReportId"
 * extra. A query on ActivityHistoryEntry fetches that report's rows newest first, and the cursor
 * is passed to CustomHistoryAdapter. The activity keeps the cursor open for as long as the list
 * shows it and closes it in onDestroy.
 */
package com.dalberen.epart.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalberen.epart.R;
import com.dalberen.epart.utils.DatabaseHelper;
import com.dalberen.epart.utils.ListAdapter.CustomHistoryAdapter;

public class HistoricalActivity extends Activity {

	TextView customActionBarTitle;
	ImageView back;
	ListView listView;
	CustomHistoryAdapter adapter;
	Cursor historyCursor;
	private DatabaseHelper databaseHelper;
	/**
	 * Stays 0 when the extra is missing, so the query then asks for report id 0.
	 */
	int reportId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This only touches the action bar, not the content layout, so it can run before
		// setContentView.
		actionbarCustomization();
		setContentView(R.layout.activity_historical);
		getDataFromExtras();
		listView=(ListView) findViewById(R.id.list);
		
		// The helper must exist before getHistoryData runs, and listView must be found before
		// AddReport attaches the adapter.
		databaseHelper = new DatabaseHelper(this);
		historyCursor = getHistoryData(reportId);
		AddReport();
	}

	public void actionbarCustomization(){
		LayoutInflater mInflater = LayoutInflater.from(this);

		View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);

		customActionBarTitle =  (TextView) mCustomView.findViewById(R.id.title_text);
		
		Typeface tfMedium=Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Medium.ttf");

		customActionBarTitle.setTypeface(tfMedium);
		customActionBarTitle.setText(getString(R.string.historical));
		back = (ImageView)mCustomView.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		getActionBar().setCustomView(mCustomView);
	}
	
	private void getDataFromExtras() {
        Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("ReportId")) {
                reportId = extras.getInt("ReportId");
			}
		} 
    } 
	
	/**
	 * Returns the history rows for one report, newest first; the caller owns the cursor, which is
	 * handed to the adapter and closed in onDestroy.
	 */
	public Cursor getHistoryData(int id){

		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		String sql = "SELECT *" +
				" FROM ActivityHistoryEntry" +
				" WHERE ReportId=?" +
				" ORDER BY ActivityDate DESC";
		// The id is bound as a query parameter. Rows are sorted by ActivityDate descending, so the
		// first row is the latest entry.
		return db.rawQuery(sql,new String[] { String.valueOf(id) });
	}
	
	private void AddReport(){
		adapter = new CustomHistoryAdapter(this, historyCursor);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor stays open for the activity's whole life, because the list adapter was built
		// on it.
		historyCursor.close();
	}
	
	
	

}
