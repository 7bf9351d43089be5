/*
 * Shows the signed-in user's reports from a local SQLite database in a pull-to-refresh list, with
 * one tab for all reports and one for reports changed since they were last viewed. It also pages
 * the same reports from a REST service into the database. onActivityCreated starts a first fetch,
 * builds a cursor with getDataforList, and binds it through AddReport, or shows a one-item
 * placeholder through EmptyData when there are no rows. Each HttpReportsRequestTask stores every
 * fetched report with saveData or updateData and then rebinds the cursor for the selected tab. The
 * cursor, adapter, channels and reportOffset fields are shared by the UI callbacks and the task. A
 * long press opens a contextual bar that deletes unsent reports; deleteFile must run before
 * deleteItem.
 */
package com.dalberen.epart.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalberen.epart.AsyncTask2;
import com.dalberen.epart.MainActivity;
import com.dalberen.epart.MyApplication;
import com.dalberen.epart.R;
import com.dalberen.epart.activity.ReportActivity;
import com.dalberen.epart.activity.ReportDetailActivity;
import com.dalberen.epart.activity.ViewReportUnsendActivity;
import com.dalberen.epart.configuration.Constant;
import com.dalberen.epart.utils.ApiSpringFramework;
import com.dalberen.epart.utils.Connectivity;
import com.dalberen.epart.utils.DatabaseHelper;
import com.dalberen.epart.utils.ListAdapter.CustomMyReportAdapter;
import com.dalberen.epart.utils.ListAdapter.ListEmptyAdapter;
import com.dalberen.epart.utils.ListAdapter.emptyItem;
import com.dalberen.epart.utils.RestUtil;
import com.dalberen.epart.utils.dto.ActivityHistoryEntry;
import com.dalberen.epart.utils.dto.GenericResponse;
import com.dalberen.epart.utils.dto.Image;
import com.dalberen.epart.utils.dto.LoginResponse;
import com.dalberen.epart.utils.dto.MyReportsResponse;
import com.dalberen.epart.utils.dto.Report;
import com.dalberen.epart.utils.oneSignal.OneSignalUtil;
import com.dalberen.epart.utils.pull_to_refresh.XListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Acts as the XListView listener, so a pull down reaches onRefresh and a pull up reaches
 * onLoadMore.
 */
public class MyReports extends Fragment implements XListView.IXListViewListener{

	/**
	 * Set in onAttach and used for views, resources, preferences and the action bar title, so
	 * onAttach must run before any other callback here.
	 */
	protected MainActivity mActivity;
	/**
	 * Created in onCreateView; every query and write method below goes through it, so none of them
	 * can run before the view is created.
	 */
	private DatabaseHelper databaseHelper;

	/**
	 * Read on each tap of the report button to decide whether a location provider is on.
	 */
	LocationManager lm;
	boolean gps_enabled=false;
	boolean network_enabled=false;

	/**
	 * Cursor for the tab currently shown; it is replaced by tab clicks, onResume and the task's
	 * onPostExecute, and AddReport wraps it in a new adapter.
	 */
	Cursor cursor;

	XListView myReportsList;

	TextView allButton;
	TextView updateButton;
	TextView report;
	/**
	 * Holds the _id of the last item checked while selection mode is active.
	 */
	long idSelected;

	/**
	 * Null until AddReport first runs; onResume and onPostExecute test it to choose between
	 * changeCursor on the existing adapter and building a new one.
	 */
	private CustomMyReportAdapter adapter;
	/**
	 * Used by the task to turn the response's data field back into JSON text and parse it into
	 * typed objects.
	 */
	ObjectMapper objectMapper = new ObjectMapper();
	/**
	 * Push-channel names appended by AddReport and saveData; the whole list is passed to
	 * OneSignalUtil.channelSubscription each time.
	 */
	List<String> channels = new ArrayList<>();

	/**
	 * Created in onActivityCreated; onRefresh and onLoadMore post on it, so a pull before that
	 * point has no handler.
	 */
	private Handler mHandler;
	
	/**
	 * Request code sent with requestPermissions and matched in onRequestPermissionsResult.
	 */
	private static final int REQUEST_LOCATION  = 1;

	/**
	 * Formats the current time as dd/MM/yyyy HH:mm:ss, with two-digit day and month, a 24-hour
	 * clock and the device's default time zone; getTimestamp stores the result as the list's last
	 * refresh time.
	 */
	public static String getCurrentTimestamp() {
		Date currentDate = new Date();
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		String dateString = format.format(currentDate);
		return dateString;
	}

	/**
	 * Parses JSON text into the given generic type with a new ObjectMapper; null or unparsable
	 * text gives null, so callers must handle a null result.
	 */
	private static <T> T fromJSON(final TypeReference<T> type,
			final String jsonPacket) {
		T data = null;

		try {
			data = new ObjectMapper().readValue(jsonPacket, type);
		} catch (Exception e) {
			// Unparsable input yields null
		}
		return data;
	}

	/**
	 * Sets the title before any rows are known; onActivityCreated sets it again once the local
	 * cursor has been counted.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mActivity.setActionBarTitle(getResources().getString(R.string.title_my_reports),true);

		// Each query method depends on this helper, so it has to exist before onActivityCreated
		// builds the first cursor.
		databaseHelper = new DatabaseHelper(mActivity);
		return inflater.inflate(R.layout.my_reports, null);
	}

	/**
	 * Finds its views through mActivity.findViewById, which needs the inflated layout to be in the
	 * activity's hierarchy already; the listeners and handler are wired here, once per view
	 * creation.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The banner view belongs to the activity's layout, so it is looked up through mActivity
		// and asked for a new ad each time the fragment is created.
		AdView mAdView = (AdView) mActivity.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// The first request passes refresh=true, so onPreExecute resets reportOffset to 0 before
		// the first page is fetched.
		if(Connectivity.isOnline(mActivity))
			new HttpReportsRequestTask(reportLimit, reportOffset, true).execute();

		Typeface tf=Typeface.createFromAsset(mActivity.getAssets(), "fonts/HelveticaNeue-Medium.ttf");
		Typeface tf2=Typeface.createFromAsset(mActivity.getAssets(), "fonts/HelveticaNeue-Light.ttf");

		// The local rows are shown straight away, without waiting for the network request started
		// above.
		cursor=getDataforList();

		// hasRows gives false for an empty cursor, so the second argument now reflects whether the
		// user has any local reports.
		mActivity.setActionBarTitle(getResources().getString(R.string.title_my_reports),hasRows(cursor));
		

		allButton=(TextView)mActivity.findViewById(R.id.all_list);
		updateButton=(TextView)mActivity.findViewById(R.id.update_list);

		allButton.setTypeface(tf);
		updateButton.setTypeface(tf);

		// The All tab starts selected; onResume and onPostExecute read allButton.isSelected to
		// decide which query backs the list, so this flag is the tab state.
		allButton.setSelected(true);


		myReportsList = (XListView) mActivity.findViewById(R.id.reportListView);

		/**  Setting a listener to a button for tapping all reports*/

		allButton.setOnClickListener(new android.view.View.OnClickListener() 
		{
			public void onClick(View v)
			{	
				allButton.setSelected(true);
				updateButton.setSelected(false);

				// Clicking the tab rebuilds the cursor; a non-empty result gets a new adapter from
				// AddReport, while an empty one gets the placeholder adapter.
				cursor=getDataforList();

				if(cursor.getCount()==0)
					EmptyData(getString(R.string.empty_list));
				else
					AddReport();
			}
		});

		updateButton.setOnClickListener(new android.view.View.OnClickListener() 
		{
			public void onClick(View v)
			{	
				updateButton.setSelected(true);
				allButton.setSelected(false);

				// Same flow as the All tab, but only reports updated after their last view, or
				// never viewed and updated after the first-login threshold, are listed.
				cursor=getUpdateDataforList();
				if(cursor.getCount()==0)
					EmptyData(getString(R.string.empty_update_list));
				else
					AddReport();
			}
		});
		/**  Setting a listener to a button for starting a report*/

		lm = (LocationManager)mActivity.getSystemService(Context.LOCATION_SERVICE); 
		report=(TextView)mActivity.findViewById(R.id.report);
		report.setTypeface(tf2);
		report.setOnClickListener(new android.view.View.OnClickListener() 
		{
			public void onClick(View v)
			{	
				// Ignores a tap within 1000 ms of the previous one; lastClick is shared with the
				// list's item click listener, so tapping a list item also blocks this button for a
				// second.
				if (SystemClock.elapsedRealtime() - lastClick < 1000)
				{
					return;
				}
				lastClick = SystemClock.elapsedRealtime();

				// Opening ReportActivity needs three things in order: a network connection, either
				// location permission, and at least one enabled provider; each failure leads to
				// its own message, dialog or permission request.
				if(Connectivity.isOnline(mActivity))
				{
					// Either fine or coarse permission is enough to go on.
					if ((ActivityCompat.checkSelfPermission(getContext(),
							Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
							|| (ActivityCompat.checkSelfPermission(getContext(),
									Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {


						gps_enabled = lm
								.isProviderEnabled(LocationManager.GPS_PROVIDER);

						network_enabled = lm
								.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

						// With both GPS and network providers off, a dialog offers the system
						// location settings instead of starting a report.
						if (!gps_enabled && !network_enabled) 
						{
							// notify user
							AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
							dialog
									.setMessage(
											"Per continuare è necessario utilizzare la posizione")
									.setTitle("ePart");
							dialog.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialogInterface,
												int which) {
											// Opens the system screen where the user can turn
											// location on; after returning, the user has to tap
											// the button again.
											Intent myIntent = new Intent(
													Settings.ACTION_LOCATION_SOURCE_SETTINGS);
											startActivity(myIntent);

											dialogInterface.dismiss();
										}
									});
							dialog.setNegativeButton("Annulla",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialogInterface,
												int which) {
											dialogInterface.dismiss();
										}
									});
							dialog.create().show();
						}
						else 
						{
							Intent intent = new Intent(mActivity, ReportActivity.class);
								startActivity(intent);
						}
					}
					else
					{
						// The result arrives in onRequestPermissionsResult; a grant there starts
						// nothing, so the user taps the button again.
						requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION},REQUEST_LOCATION);
					}
				}
				else
				{
					Toast.makeText(getActivity(), R.string.no_internet_connection,Toast.LENGTH_SHORT).show();
				}
			}
		});

		// setup xlistview
		myReportsList.setPullLoadEnable(true);
		// Wires pull down to onRefresh and pull up to onLoadMore.
		myReportsList.setXListViewListener(this);
		mHandler = new Handler();

		// setup timestamp for list refresh
		SharedPreferences profilePrefs = mActivity.getSharedPreferences(Constant.SHARED_PREFERENCES_NAME,Context.MODE_PRIVATE);
		// Shows the time saved by the last onLoad; the value is null when no refresh has been
		// recorded.
		myReportsList.setRefreshTime(profilePrefs.getString(Constant.HOME_UPDATE_TIMESTAMP, null));

		// Binds the first content; whichever branch runs decides whether the list shows report
		// rows or the one-item placeholder.
		if(cursor.getCount()==0)
			EmptyData(getString(R.string.empty_list));
		else
			AddReport();

		// A long press starts the contextual action bar, and further taps then check or uncheck
		// items.
		myReportsList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		myReportsList.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

			
			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
				// Update the title in the CAB with the number of checked items
				mode.setTitle(myReportsList.getCheckedItemCount() + " " + getString(R.string.selected));
				// Only reports not yet sent can be selected: any other item that gets checked is
				// unchecked again, and that second call changes no selection.
				Cursor cursorChecked = getReportIdbyId((int) id);
				// The lookup uses the list's item id as Report._id; the cursor is closed in
				// finally on every path, including the early return.
				try {
					if (!cursorChecked.moveToFirst() || cursorChecked.getInt(1) != 0) {
						if (checked)
							myReportsList.setItemChecked(position, false);
						return;
					}
				} finally {
					cursorChecked.close();
				}
				// Reached only for a report that exists and has isSend 0.
				idSelected=id;
				// toggleSelection is keyed by the row's _id, not by its position; deleteFile and
				// deleteItem later treat the keys of getSelectedIds as _id values.
				adapter.toggleSelection((int) id);

			}

			// Only the delete action is handled; returning false for any other item lets the menu
			// item fall through.
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				// Respond to clicks on the actions in the CAB
				if (item.getItemId() == R.id.delete) {

					// Calls getSelectedIds method from CustomMyReportAdapter
					deleteFile(adapter.getSelectedIds());

					// Runs after deleteFile, because deleteFile looks up each report's ReportId in
					// the Report rows that this call removes.
					deleteItem(adapter.getSelectedIds());

					Toast.makeText(mActivity,getString(R.string.deleting_success), Toast.LENGTH_SHORT).show();
					mode.finish();

					// Finishing the host activity and starting it again with the same intent
					// rebuilds this fragment, so the list is read again after the deletion.
					mActivity.finish();
					startActivity(mActivity.getIntent()); 
					return true;
				}
				return false;
			}

			// Checks the report under the long press before the bar opens; returning false aborts
			// the action mode, so a report that has already been sent never starts a selection.
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				// Inflate the menu for the CAB
				MenuInflater inflater = mode.getMenuInflater();
				inflater.inflate(R.menu.menu_contextual, menu);
				boolean returnValue = true;	
				
				SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();
				// The list has just read the long-pressed item's id from the adapter, which moved
				// the adapter cursor to that row; each item checked afterwards, this one included,
				// is checked again in onItemCheckedStateChanged.
				String[] args = {String.valueOf(adapter.getCursor().getInt(0))};
				Cursor cursorDeleteItem = null;
				
			    try 
			    {
					cursorDeleteItem = sqLiteDatabase.rawQuery("SELECT rep.isSend FROM Report rep WHERE rep._id=? ",args);
					cursorDeleteItem.moveToFirst();

					// Only reports not yet sent can be selected
					if(cursorDeleteItem.getInt(0)!=0)
					{
						returnValue =false;
					}
					else
					{
					// Marks the adapter as being in selection mode; onDestroyActionMode sets it
					// back.
					adapter.setActionMode(true);
					}
				}
				finally 
				{
					if (cursorDeleteItem != null) 
						cursorDeleteItem.close();
				}
			    
				return returnValue;
			}

			// Returns false because the menu is never changed after it is created.
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			// Closing the bar through delete, back or the done button clears the adapter's
			// selection, so the next long press starts from nothing.
			@Override
			public void onDestroyActionMode(ActionMode mode) {
				// Clear the selection when the CAB is removed
				adapter.setActionMode(false);
				adapter.removeSelection();

			}

		});
	}

	/**
	 * Handles only REQUEST_LOCATION; other codes go to the base Fragment implementation.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {

		switch (requestCode){
			case REQUEST_LOCATION: {
				// Only the first result is checked, and that is coarse location, the first
				// permission requested; an empty result array, as from an interrupted request, is
				// treated as a denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				} else {
					Toast.makeText(getContext(), getContext().getString(R.string.location_permission_mandatory), Toast.LENGTH_SHORT).show();
					// Waits 1000 ms so the toast is visible before the app's settings page opens;
					// if the user has left the screen by then, nothing is opened.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!isAdded())
								return;
							Intent intent = new Intent();
							intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
							intent.setData(uri);
							getContext().startActivity(intent);
						}
					}, 1000);
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	/**
	 * Runs before onCreateView, so mActivity is set before any view work.
	 */
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		// This test holds for any non-null Activity, so the cast always runs; the host has to be a
		// MainActivity or the cast throws ClassCastException.
		if (activity instanceof Activity) {
			mActivity = (MainActivity) activity;
		}
	}
	
	
	/**
	 * The skip text becomes the placeholder item's second line, which lets the two tabs show
	 * different empty-list messages.
	 */
	private void EmptyData(String skip)
	{
		List<emptyItem> objects = new ArrayList<emptyItem>();

		// This local adapter shadows the field; the adapter field keeps whatever it held before.
		ListEmptyAdapter adapter = new ListEmptyAdapter(mActivity, R.layout.empty_list_item, objects);
		adapter.add(new emptyItem(getString(R.string.with_epart_report), skip,R.mipmap.epart_logo));

		myReportsList.setAdapter(adapter);
	}

	/**
	 * Computes push channels from the user's stored reports, subscribes to them, then puts a new
	 * report adapter over the current cursor and sets the item click handler.
	 */
	private void AddReport()
	{
		// getParseChannels uses an inner join, so a report without a matching Organization row
		// adds no channel.
		Cursor cursorParseChannels = getParseChannels();
		try
		{
			while(cursorParseChannels.moveToNext())
			{
				// For example, a report with ReportId 42 in organization "city" adds
				// issueChannel_42 and organizationChannel_city; the default organization adds only
				// the issue channel.
				channels.add("issueChannel_"+cursorParseChannels.getInt(0));

				if(!cursorParseChannels.getString(1).equals("epartdefaultorganization"))
				{
					channels.add("organizationChannel_"+cursorParseChannels.getString(1));
				}
			}
		}finally {
			cursorParseChannels.close();
		}

		OneSignalUtil.channelSubscription(channels);

		// A new adapter is built on each call, over whatever the cursor field holds at that
		// moment.
		adapter=new CustomMyReportAdapter(mActivity, cursor);
		myReportsList.setAdapter(adapter);

		// The list's item id is looked up as Report._id; unsent reports open the screen for unsent
		// reports, and sent ones open the detail screen.
		myReportsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				if (SystemClock.elapsedRealtime() - lastClick < 1000)
				{
					return;
				}
				lastClick = SystemClock.elapsedRealtime();

				Intent intent;
				// The cursor is closed in both branches, whether or not a row was found.
				Cursor cursoGetById = getReportIdbyId((int) l);

				if(cursoGetById.moveToFirst())
				{
					try{
						// An isSend value of 0 means the report has not been sent.
						if(cursoGetById.getInt(1)==0)
							intent = new Intent(mActivity,ViewReportUnsendActivity.class);
						else
							intent =new Intent(mActivity, ReportDetailActivity.class);
						// The extra carries the server ReportId from column 0, not the local _id.
						intent.putExtra("ReportId", cursoGetById.getInt(0));
						startActivity(intent);
					}finally {
						cursoGetById.close();
					}
				}
				else
				{
					cursoGetById.close();
				}
			}
		});
	}

	/**
	 * SystemClock.elapsedRealtime time of the last accepted tap, shared by the report button and
	 * the item clicks; it starts at 0, so the first tap passes.
	 */
	long lastClick;

	/**
	 * Page size sent as the limit parameter, the step onLoadMore adds to reportOffset, and the
	 * item count below which onPostExecute rebuilds the adapter.
	 */
	private int reportLimit=20;
	/**
	 * Offset of the next page: onLoadMore adds reportLimit, a refresh task resets it to 0, and a
	 * failed load-more takes reportLimit off again.
	 */
	private int reportOffset=0;

	/**
	 * onRefresh and onLoadMore call this right after calling execute, and also when offline, so
	 * both indicators stop and the refresh time is stamped without waiting for the request's
	 * result.
	 */
	private void onLoad() {
		myReportsList.stopRefresh();
		myReportsList.stopLoadMore();
		myReportsList.setRefreshTime(getTimestamp());

	}

	/**
	 * commit writes the preference before returning, so the next onActivityCreated shows this same
	 * time through setRefreshTime.
	 */
	private String getTimestamp() {
		String timeStamp = getCurrentTimestamp();
		SharedPreferences listSharedPrefs = MyApplication.getAppContext().getSharedPreferences(
				Constant.SHARED_PREFERENCES_NAME, android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = listSharedPrefs.edit();
		editor.putString(Constant.HOME_UPDATE_TIMESTAMP, timeStamp);
		editor.commit();
		return timeStamp;
	}

	/**
	 * Triggered by pull down to refresh.
	 */
	@Override
	public void onRefresh() {
		// Runs after a 1000 ms delay; when offline only the indicators are stopped, and
		// reportOffset is left alone.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if(Connectivity.isOnline(mActivity))
					new HttpReportsRequestTask(reportLimit, reportOffset, true).execute();
				onLoad();
			}
		}, 1000);
	}

	/**
	 * Triggered by pull up to load more.
	 */
	@Override
	public void onLoadMore() {
		// When online, the offset is advanced before the task starts; for example, 0 becomes 20
		// and the request asks for limit=20&offset=20.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if(Connectivity.isOnline(mActivity)){
					reportOffset += reportLimit;
					new HttpReportsRequestTask(reportLimit, reportOffset, false).execute();
				}
				onLoad();
			}
		}, 1000);
	}


	/**
	 * Lists the current user's reports newest first, one row per report, limited to each report's
	 * first picture by matching pic._id against the ids from getFirstImageId.
	 */
	public Cursor getDataforList()
	{

		String currentUseropt = readFromSharedPreferencesByKey(Constant.CURRENT_USER_PROFILE);
		LoginResponse current = fromJSON(new TypeReference<LoginResponse>(){}, currentUseropt);

		SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();
		List<String> list = new ArrayList<String>();

		// Without a stored or parsable profile, an empty username is bound instead of throwing.
		if(current!=null)
			list.add(current.getUserName());
		else
			list.add("");

		// For example, with pictures _id 3 and 4 on one report and _id 7 on another, the ids 3 and
		// 7 are added after the username.
		Cursor cursorFirstPicture = getFirstImageId();
		try
		{
			while(cursorFirstPicture.moveToNext())
			{
				list.add(cursorFirstPicture.getString(0));
			}
		}finally {
			cursorFirstPicture.close();
		}

		String[] args = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			args[i] = list.get(i);
		}
		// The WHERE clause on pic._id means a report needs at least one Pictures row to be listed;
		// saveData adds a row with an empty source URL for reports without images for this reason.
		// Column 0 must stay _id, because onCreateActionMode reads it from the adapter's cursor.
		String query ="SELECT rep._id,rep.isSend, rep.Title, " +
                                "rep.LastUpdateDate, " +
                                "pic.imageSourceUrl, " +
                                "rep.CurrentStateLabel, " +
                                "rep.CurrentState, " +
                                "rep.LastUpdateDate, " +
                                "rep.LastViewDate " +
                                "FROM Report rep " +
                                "LEFT JOIN Pictures pic ON rep.ReportId=pic.ReportId " +
                                "WHERE rep.AuthorUsername=? AND pic._id IN (" + makePlaceholders(args.length) + ")" + "ORDER BY rep.LastUpdateDate DESC ";

		Cursor cursor = sqLiteDatabase.rawQuery(query, args);
		return cursor;
	}
	
	/**
	 * Like getDataforList, but only reports updated after their last view, or never viewed and
	 * updated after a threshold derived from the user's first login.
	 */
	public Cursor getUpdateDataforList()
	{

		String currentUseropt = readFromSharedPreferencesByKey(Constant.CURRENT_USER_PROFILE);
		LoginResponse current = fromJSON(new TypeReference<LoginResponse>(){}, currentUseropt);

		SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();
		List<String> list = new ArrayList<String>();

		// Here current is dereferenced directly, so a stored, parsable profile and a FirstAccess
		// row for the user must exist before this runs.
		list.add(current.getUserName());
		// The threshold is the stored first-login value minus 86400; for example, a stored 1000000
		// binds "913600" as the second argument.
		list.add(String.valueOf(getfirstLoginDate(current.getUserId())-86400));

		Cursor cursorFirstPicture = getFirstImageId();

		while(cursorFirstPicture.moveToNext())
		{
			list.add(cursorFirstPicture.getString(0));
		}
		cursorFirstPicture.close();

		String[] args = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			args[i] = list.get(i);
		}
		// LastViewDate is never written by saveData or updateData, so a refresh from the server
		// does not reset what the user has already viewed.
		String query = "SELECT rep._id,rep.isSend, rep.Title, " +
                                "rep.LastUpdateDate, " +
                                "pic.imageSourceUrl, " +
                                "rep.CurrentStateLabel, " +
                                "rep.CurrentState, " +
                                "rep.LastUpdateDate, " +
                                "rep.LastViewDate " +
                                "FROM Report rep " +
                                "LEFT JOIN Pictures pic ON rep.ReportId=pic.ReportId " +
                                "WHERE rep.AuthorUsername=? AND " +
                                "((rep.LastUpdateDate > ? AND rep.LastViewDate IS NULL) " +
                                "OR " +
                                "(rep.LastUpdateDate > rep.LastViewDate " +
                                "AND rep.LastViewDate IS NOT NULL)) " +
                                "AND pic._id IN (" + makePlaceholders(args.length) + ")" + "ORDER BY rep.LastUpdateDate DESC ";

		Cursor cursor = sqLiteDatabase.rawQuery(query, args);
		return cursor;
	}

	/**
	 * Builds a comma-separated list of len question marks; for example, 3 gives "?,?,?", and the
	 * capacity len*2-1 (5 here) fits it exactly.
	 */
	String makePlaceholders(int len) {
		if (len < 1) {
			// It will lead to an invalid query anyway ..
			return null;
		} else {
			// Every caller here passes at least 1, because the username always comes first in the
			// argument list.
			StringBuilder sb = new StringBuilder(len * 2 - 1);
			sb.append("?");
			for (int i = 1; i < len; i++) {
				sb.append(",?");
			}
			return sb.toString();
		}
	}

	/**
	 * Reads the third column of the user's FirstAccess row; SELECT* means the column index depends
	 * on the table's column order.
	 */
	public int getfirstLoginDate(int userId)
	{
		String[] args = {String.valueOf(userId)};

		SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT* FROM FirstAccess WHERE userId=? ", args);
		cursor.moveToFirst();

		try {
			// With no row for the user, moveToFirst returns false and getInt throws
			// CursorIndexOutOfBoundsException; the finally block still closes the cursor.
			return cursor.getInt(2);
		}finally {
			cursor.close();
		}
	}

	/**
	 * Returns, for each ReportId, the Pictures row with the lowest _id, across every user's
	 * reports; the caller closes the cursor.
	 */
	public Cursor getFirstImageId()
	{
		SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();
		// The correlated subquery counts the same report's pictures with a smaller _id; a count of
		// 0 keeps a row, so of pictures 3 and 4 on one report only 3 is returned.
		String query ="select _id from Pictures pic1 where ( select count(*) from Pictures as pic2 where pic1.ReportId = pic2.ReportId and pic2._id < pic1._id ) = 0 ";
		Cursor cursor = sqLiteDatabase.rawQuery(query, null);

		return cursor;
	}


	/**
	 * The keys of the SparseBooleanArray are treated as Report._id values and the boolean values
	 * are not read; every Report and Pictures row with the matching server ReportId is deleted.
	 */
	public void deleteItem(SparseBooleanArray idDeleteItem)
	{
		SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();

		for(int i=0;i<idDeleteItem.size();i++)
		{
			// A key of 0 is skipped.
			if(idDeleteItem.keyAt(i)!=0)
			{
				String[] args = new String[1];
				String[] args1 = new String[1];
				
				Cursor cursor;
				cursor = getReportIdbyId(idDeleteItem.keyAt(i));
				// If the _id no longer exists, moveToFirst fails and getInt throws.
				cursor.moveToFirst();

				args[0] = String.valueOf(cursor.getInt(0));
				// The ReportId is read from the cursor before it is closed, because the Pictures
				// delete below needs the same value.
				sqLiteDatabase.delete("Report", "ReportId = ?", args);

				args1[0] = String.valueOf(cursor.getInt(0));
				cursor.close();
				// Removes all picture rows for the report, including the placeholder row that
				// saveData may have added.
				sqLiteDatabase.delete("Pictures", "ReportId = ?", args1);
			}
		}
	}

	/**
	 * Maps a local _id to the server ReportId (column 0) and the isSend flag (column 1); the
	 * caller closes the cursor.
	 */
	public Cursor getReportIdbyId(int id)
	{
		SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();
		String[] args = {String.valueOf(id)};
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT rep.ReportId, rep.isSend FROM Report rep WHERE rep._id=? ", args);

		return cursor;	
	}
	
	/**
	 * Returns the ReportId of every Report row, whatever its author; the caller closes the cursor.
	 */
	public Cursor getReportId()
	{
		SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();
		String query = "SELECT ReportId FROM Report ";

		Cursor cursor = sqLiteDatabase.rawQuery(query, null);

		return cursor;
	}

	/**
	 * Gives the stored string, or null when the key is missing; isAdded guards mActivity use while
	 * the fragment is detached.
	 */
	private String readFromSharedPreferencesByKey(String key) {

		if (isAdded()) {
			SharedPreferences sp = mActivity.getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
			return sp.getString(key, null);
		}
		// A detached fragment gets an empty string, which callers then pass on to fromJSON.
		return "";
	}

	/**
	 * Deletes the local image files of the selected reports
	 *
	 * @param idDeleteItem
	 */
	public void deleteFile(SparseBooleanArray idDeleteItem){

		SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();



		for(int i=0;i<idDeleteItem.size();i++)

		{

			if(idDeleteItem.keyAt(i)!=0)

			{

				String[] args = new String[1];

				
				Cursor cursor;

				cursor = getReportIdbyId(idDeleteItem.keyAt(i));

				cursor.moveToFirst();

				// Column 0 is the server ReportId, the key used by the Pictures table.
				args[0] = String.valueOf(cursor.getInt(0));

				// The getReportIdbyId cursor is done with before the variable is reused.
				cursor.close();
				cursor = sqLiteDatabase.rawQuery("SELECT imageSourceUrl FROM Pictures WHERE ReportId =? ", args);
				try {
					while(cursor.moveToNext()){

                    if(cursor.getString(0).contains("file://"))

                    new File( cursor.getString(0).replace("file://", "")).delete();

                    
                }
				}finally {
					cursor.close();
				}

				

			}

		}

	}

	/**
	 * getCount does not move the cursor, so the cursor can still be handed to the adapter
	 * afterwards.
	 */
	public boolean hasRows(Cursor cursor){
		// onActivityCreated passes this result to setActionBarTitle.
		return (cursor.getCount()!=0) ? true : false;
	}

	/**
	 * onPostExecute uses only the row count, to choose between saveData and updateData for a
	 * fetched report.
	 */
	public Cursor searchByReportId(int reportId){

		SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();

		String[] args = {String.valueOf(reportId)};

		return sqLiteDatabase.rawQuery("SELECT* FROM Report rep WHERE rep.reportId=? ",args);

	}

	/**
	 * Used only to test whether the category exists, so saveData and updateData can choose between
	 * insert and update; the report must have a category.
	 */
	public Cursor searchByCategoryId(Report report){

		SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();

		String[] args = {String.valueOf(report.getCategory().getCategoryId())};

		return sqLiteDatabase.rawQuery("SELECT* FROM Category cat WHERE cat.CategoryId=? ",args);

	}

	/**
	 * The same existence test for the report's organization.
	 */
	public Cursor searchByOrganizationId(Report report){

		SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();

		String[] args = {String.valueOf(report.getOrganization().getOrganizationId())};

		return sqLiteDatabase.rawQuery("SELECT* FROM Organization org WHERE org.OrganizationId=? ",args);

	}

	/**
	 * The same existence test for the report's office.
	 */
	public Cursor searchByOfficeId(Report report){

		SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();

		String[] args = {String.valueOf(report.getOffice().getOfficeId())};

		return sqLiteDatabase.rawQuery("SELECT* FROM Office off WHERE off.OfficeId=? ",args);
	}
	/**
	 * Updates the report
	 *
	 * @param report
	 */
	public void updateData(Report report){

		// Overwrites the local Report row with the same ReportId from the server copy; isSend is
		// set to 1 and LastViewDate is not in the values, so it keeps its local value.
		SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();

		ContentValues cv1 = new ContentValues();
		int isSend=1;
		int acceptPrivacy=1;

		cv1.put("isSend", isSend);
		cv1.put("ReportId", report.getReportId());
		cv1.put("Title", report.getTitle() );
		cv1.put("Description", report.getDescription() );
		cv1.put("CurrentState", report.getCurrentState() );
		cv1.put("CurrentStateLabel", report.getCurrentStateLabel() );
		cv1.put("AuthorUsername", report.getAuthorUsername() );
		cv1.put("ShowAuthorInfo", report.isShowAuthorInfo() );
		cv1.put("Latitude", String.valueOf(report.getLatitude()) );
		cv1.put("Longitude", String.valueOf(report.getLongitude()) );
		cv1.put("Address", report.getAddress());
		cv1.put("CategoryId", report.getCategory().getCategoryId());
		cv1.put("OrganizationId", report.getOrganization().getOrganizationId());
		cv1.put("OfficeId", report.getOffice().getOfficeId());
		cv1.put("CreationDate", report.getCreationDate());
		cv1.put("LastUpdateDate", report.getLastUpdateDate() );
		cv1.put("ResolutionEstimationStartDate", report.getResolutionEstimationStartDate());
		cv1.put("ResolutionEstimationEndDate", report.getResolutionEstimationEndDate());
		cv1.put("AcceptPrivacy", acceptPrivacy );
		cv1.put("Geoformat", "WGS84_Decimal");
		cv1.put("CurrentStateLabelStyle", report.getCurrentStateLabelStyle() );

		String[] args = new String[1];
		args[0] = String.valueOf(report.getReportId());

		// The update is matched on the server ReportId, not on the local _id.
		sqLiteDatabase.update("Report", cv1, "ReportId = ?", args);

		/**category insertion*/

		Cursor cursorCategory = searchByCategoryId(report);

		ContentValues cv2= new ContentValues();

		cv2.put("CategoryId",report.getCategory().getCategoryId());
		cv2.put("CategoryName",report.getCategory().getCategoryName());
		cv2.put("CategoryDescription",report.getCategory().getCategoryDescription());

		// Category, Organization and Office are each looked up and then inserted or updated, so
		// each id keeps one row.
		if(cursorCategory.getCount()<=0)
			sqLiteDatabase.insert("Category", null, cv2);

		else
			sqLiteDatabase.update("Category", cv2, "CategoryId = ?",new String[]{String.valueOf(report.getCategory().getCategoryId())});
		cursorCategory.close();

		/**organization insertion*/

		Cursor cursorOrganization = searchByOrganizationId(report);

		ContentValues cv3= new ContentValues();

		cv3.put("OrganizationId",report.getOrganization().getOrganizationId());
		cv3.put("OrganizationName",report.getOrganization().getOrganizationName());
		cv3.put("OrganizationDescription",report.getOrganization().getOrganizationDescription());

		if(cursorOrganization.getCount()<=0)
			sqLiteDatabase.insert("Organization", null, cv3);
		else
			sqLiteDatabase.update("Organization", cv3, "OrganizationId = ?",new String[]{String.valueOf(report.getOrganization().getOrganizationId())});
		cursorOrganization.close();

		/**office insertion*/

		Cursor cursorOffice = searchByOfficeId(report);

		ContentValues cv4= new ContentValues();

		cv4.put("OfficeId",report.getOffice().getOfficeId());
		cv4.put("OfficeName",report.getOffice().getOfficeName());
		cv4.put("OfficeDescription",report.getOffice().getOfficeName());

		if(cursorOffice.getCount()<=0)
			sqLiteDatabase.insert("Office", null, cv4);
		else
			sqLiteDatabase.update("Office", cv4, "OfficeId = ?",new String[]{String.valueOf(report.getOffice().getOfficeId())});
		cursorOffice.close();

		// If any server image id is missing locally, every Pictures row of the report is removed,
		// including placeholder and local-file rows; for example, local {5} and server {5,6}
		// removes 5, and the next loop inserts both 5 and 6.
		List<Image> listdeletingImage=report.getImages();

		for(Image element:listdeletingImage)
		{
			if(!searchImageId(element.getImageId()))
				deleteImagebyReportId(report.getReportId());
		}


		/**Pictures insertion*/

		List<Image> images=report.getImages();

		// Inserts images that are still missing and updates the rest, matching on imageId; with an
		// empty image list nothing changes and any placeholder row stays.
		for(Image image : images){

			if(!searchImageId(image.getImageId()))
			{
				ContentValues cv = new ContentValues();
				cv.put("imageId",image.getImageId() );
				cv.put("imageThumbUrl",image.getImageThumbUrl() );   

				cv.put("imageSourceUrl",image.getImageSourceUrl() ); 
				cv.put("ReportId",report.getReportId());

				sqLiteDatabase.insert("Pictures", null, cv);  
			}else{
				ContentValues cv = new ContentValues();
				cv.put("imageId",image.getImageId() );
				cv.put("imageThumbUrl",image.getImageThumbUrl() );   

				cv.put("imageSourceUrl",image.getImageSourceUrl() ); 
				cv.put("ReportId",report.getReportId());

				sqLiteDatabase.update("Pictures", cv, "imageId = ?",new String[]{String.valueOf(image.getImageId())});  
			}
		}

		/**ActivityHistoryEntry insertion*/

		List<ActivityHistoryEntry> activityHistoryEntries=report.getActivityHistoryEntries();

		// History entries are inserted when their id is new and updated otherwise.
		for(ActivityHistoryEntry element : activityHistoryEntries){

			if(!searchActivityHistoryEntryId(element.getActivityHistoryEntryId()))
			{
				ContentValues cv5 = new ContentValues();
				cv5.put("ActivityHistoryEntryId",element.getActivityHistoryEntryId() );
				cv5.put("PublicNote",element.getPublicNote());   
				cv5.put("StateBefore",element.getStateBefore() ); 
				cv5.put("StateBeforeLabel",element.getStateBeforeLabel());
				cv5.put("StateAfter",element.getStateAfter()); 
				cv5.put("StateAfterLabel",element.getStateAfterLabel()); 
				cv5.put("DriverFullName",element.getDriverFullName()); 
				cv5.put("EventRaised",element.getEventRaised()); 
				cv5.put("ActivityDate",element.getActivityDate()); 
				cv5.put("reportId",report.getReportId()); 
				cv5.put("IsDriverRepoter", element.getIsDriverRepoter());
				sqLiteDatabase.insert("ActivityHistoryEntry", null, cv5); 
			} else{
				// The update values leave out IsDriverRepoter, so that column keeps the value
				// written at insert time.
				ContentValues cv5 = new ContentValues();
				cv5.put("ActivityHistoryEntryId",element.getActivityHistoryEntryId() );
				cv5.put("PublicNote",element.getPublicNote());   
				cv5.put("StateBefore",element.getStateBefore() ); 
				cv5.put("StateBeforeLabel",element.getStateBeforeLabel());
				cv5.put("StateAfter",element.getStateAfter()); 
				cv5.put("StateAfterLabel",element.getStateAfterLabel()); 
				cv5.put("DriverFullName",element.getDriverFullName()); 
				cv5.put("EventRaised",element.getEventRaised()); 
				cv5.put("ActivityDate",element.getActivityDate()); 
				cv5.put("reportId",report.getReportId()); 
				sqLiteDatabase.update("ActivityHistoryEntry", cv5, "ActivityHistoryEntryId = ?",new String[]{String.valueOf(element.getActivityHistoryEntryId())}); 
			}
		}

	}

	/**
	 * Removes every Pictures row of the given server report id.
	 */
	private void deleteImagebyReportId(int reportId){

		SQLiteDatabase sqLiteDatabase = databaseHelper
				.getReadableDatabase();
		String[] args = { String.valueOf(reportId)};
		sqLiteDatabase.delete("Pictures", "ReportId=?", args);
	}
	/***
	 * Inserts a report received from the server together with its related data
	 *
	 * @param report
	 */

	public void saveData(final Report report){

		// Channels are queued here and subscribed by onPostExecute after the whole page has been
		// stored.
		channels.add("issueChannel_"+report.getReportId());

		if(!report.getOrganization().getOrganizationName().equals("epartdefaultorganization"))
		{
			channels.add("organizationChannel_"+report.getOrganization().getOrganizationName());
		}


		// Called only after searchByReportId found no row for this ReportId, so the Report row is
		// inserted rather than updated.
		SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();

		ContentValues cv1 = new ContentValues();
		int isSend=1;
		int acceptPrivacy=1;
		cv1.put("isSend", isSend);
		cv1.put("ReportId", report.getReportId());
		cv1.put("Title", report.getTitle() );
		cv1.put("Description", report.getDescription() );
		cv1.put("CurrentState", report.getCurrentState() );
		cv1.put("CurrentStateLabel", report.getCurrentStateLabel() );
		cv1.put("AuthorUsername", report.getAuthorUsername() );
		cv1.put("ShowAuthorInfo", report.isShowAuthorInfo() );
		cv1.put("Latitude", String.valueOf(report.getLatitude()) );
		cv1.put("Longitude", String.valueOf(report.getLongitude()) );
		cv1.put("Address", report.getAddress());
		cv1.put("CategoryId", report.getCategory().getCategoryId());
		cv1.put("OrganizationId", report.getOrganization().getOrganizationId());
		cv1.put("OfficeId", report.getOffice().getOfficeId());
		cv1.put("CreationDate", report.getCreationDate());
		cv1.put("LastUpdateDate", report.getLastUpdateDate() );
		cv1.put("ResolutionEstimationStartDate", report.getResolutionEstimationStartDate());
		cv1.put("ResolutionEstimationEndDate", report.getResolutionEstimationEndDate());
		cv1.put("AcceptPrivacy", acceptPrivacy );
		cv1.put("Geoformat", "WGS84_Decimal");
		cv1.put("CurrentStateLabelStyle", report.getCurrentStateLabelStyle() );

		// The row is stored as sent (isSend 1), so it opens the detail screen and cannot be
		// selected for deletion.
		sqLiteDatabase.insert("Report", null, cv1)
		;


		/**category insertion*/
		Cursor cursorCategory = searchByCategoryId(report);

		ContentValues cv2= new ContentValues();
		cv2.put("CategoryId",report.getCategory().getCategoryId());
		cv2.put("CategoryName",report.getCategory().getCategoryName());
		cv2.put("CategoryDescription",report.getCategory().getCategoryDescription());

		if(cursorCategory.getCount()<=0)
			sqLiteDatabase.insert("Category", null, cv2);
		else
			sqLiteDatabase.update("Category", cv2, "CategoryId = ?",new String[]{String.valueOf(report.getCategory().getCategoryId())});
		cursorCategory.close();


		Cursor cursorOrganization = searchByOrganizationId(report);

		ContentValues cv3= new ContentValues();

		cv3.put("OrganizationId",report.getOrganization().getOrganizationId());
		cv3.put("OrganizationName",report.getOrganization().getOrganizationName());
		cv3.put("OrganizationDescription",report.getOrganization().getOrganizationDescription());

		if(cursorOrganization.getCount()<=0)
			sqLiteDatabase.insert("Organization", null, cv3);
		else
			sqLiteDatabase.update("Organization", cv3, "OrganizationId = ?",new String[]{String.valueOf(report.getOrganization().getOrganizationId())});
		cursorOrganization.close();



		/**office insertion*/

		Cursor cursorOffice = searchByOfficeId(report);

		ContentValues cv4= new ContentValues();

		cv4.put("OfficeId",report.getOffice().getOfficeId());
		cv4.put("OfficeName",report.getOffice().getOfficeName());
		cv4.put("OfficeDescription",report.getOffice().getOfficeName());

		if(cursorOffice.getCount()<=0)
			sqLiteDatabase.insert("Office", null, cv4);
		else
			sqLiteDatabase.update("Office", cv4, "OfficeId = ?",new String[]{String.valueOf(report.getOffice().getOfficeId())});
		cursorOffice.close();


		/**Pictures insertion*/
		if(report.getImages().size()<=0)
		{
			// A report without images gets one Pictures row with an empty source URL, so the
			// picture filter in getDataforList still lists it.
			ContentValues cv = new ContentValues();

			cv.put("imageSourceUrl","" ); 
			cv.put("ReportId",report.getReportId());

			sqLiteDatabase.insert("Pictures", null, cv);
		}

		List<Image> images = report.getImages();

		// Images whose imageId is already stored are skipped here, not updated; only updateData
		// rewrites them.
		for(Image image : images){

			if(!searchImageId(image.getImageId()))
			{
				ContentValues cv = new ContentValues();
				cv.put("imageId",image.getImageId() );
				cv.put("imageThumbUrl",image.getImageThumbUrl() );   
				cv.put("imageSourceUrl",image.getImageSourceUrl() ); 
				cv.put("ReportId",report.getReportId());

				sqLiteDatabase.insert("Pictures", null, cv);   

			}

		}
		
		/**ActivityHistoryEntry insertion*/

		List<ActivityHistoryEntry> activityHistoryEntries=report.getActivityHistoryEntries();

		for(ActivityHistoryEntry element : activityHistoryEntries){

			// Only history entries with new ids are inserted; existing ones are left as they are.
			if(!searchActivityHistoryEntryId(element.getActivityHistoryEntryId()))
			{
				ContentValues cv5 = new ContentValues();
				cv5.put("ActivityHistoryEntryId",element.getActivityHistoryEntryId() );
				cv5.put("PublicNote",element.getPublicNote());   
				cv5.put("StateBefore",element.getStateBefore() ); 
				cv5.put("StateBeforeLabel",element.getStateBeforeLabel());
				cv5.put("StateAfter",element.getStateAfter()); 
				cv5.put("StateAfterLabel",element.getStateAfterLabel()); 
				cv5.put("DriverFullName",element.getDriverFullName()); 
				cv5.put("EventRaised",element.getEventRaised()); 
				cv5.put("ActivityDate",element.getActivityDate()); 
				cv5.put("reportId",report.getReportId()); 
				// This second put for the same key replaces the first with the same value.
				cv5.put("ActivityDate", element.getActivityDate());
				cv5.put("IsDriverRepoter", element.getIsDriverRepoter());
				sqLiteDatabase.insert("ActivityHistoryEntry", null, cv5);
				

			}
		}
	}

	/**
	 * True when any Pictures row, for any report, has this imageId.
	 */
	private boolean searchImageId(int imageId){

		SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();

		String[] args = {String.valueOf(imageId)};

		Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM Pictures WHERE imageId=? ", args);
		try {
			// getCount runs the query; an empty result means the id is new.
			if(cursor.getCount()==0)
				return false;
		}finally {
			cursor.close();
		}
		return true;
	}
	
/**
 * searches ActivityHistoryEntry table by ActivityHistoryEntryId 	
 */
 
	private boolean searchActivityHistoryEntryId(int ActivityHistoryEntryId){
			
			// The same existence check as searchImageId, applied to history entries of any report.
			SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();
			String[] args = {String.valueOf(ActivityHistoryEntryId)};		
			Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM ActivityHistoryEntry WHERE ActivityHistoryEntryId=? ", args);
			try {
				if(cursor.getCount()==0)
					return false;
			}finally {
				cursor.close();
			}
			return true;
			
		}


	/**
	 * Queries the selected tab again, so rows written while another screen was in front show up
	 * when this one returns.
	 */
	public void onResume()
	{
		super.onResume();

		// onActivityCreated has run before onResume, so allButton is set by this point.
		if(allButton.isSelected())
		{
			cursor=getDataforList();
			if(cursor.getCount()>0)
			{
				if(adapter != null){
					// An existing adapter takes the new cursor; otherwise AddReport builds one and
					// subscribes to channels.
					adapter.changeCursor(cursor);
				}else
					AddReport();
			}
			else
			{
				EmptyData(getString(R.string.empty_list));
			}
		}
		else
		{
			cursor=getUpdateDataforList();
			if(cursor.getCount()>0)
			{
				if(adapter != null){
					adapter.changeCursor(cursor);
				}else{
					AddReport();
				}
			}
			else
				EmptyData(getString(R.string.empty_update_list));
		}
	}

	/**
	 * Lists each of the user's reports with its organization's name, for AddReport to turn into
	 * channel names; the caller closes the cursor.
	 */
	public Cursor getParseChannels(){

		String currentUserOpt = readFromSharedPreferencesByKey(Constant.CURRENT_USER_PROFILE);
		LoginResponse current = fromJSON(new TypeReference<LoginResponse>(){}, currentUserOpt);

		SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();
		String[] args = new String[1];
		// current is dereferenced directly, so a stored, parsable profile is required here.
		args[0] = current.getUserName();

		String query = "SELECT rep.ReportId, org.OrganizationName "
				+ "FROM Report rep INNER JOIN Organization org ON rep.OrganizationId=org.OrganizationId WHERE rep.AuthorUsername=?";

		Cursor cursor =sqLiteDatabase.rawQuery(query, args);
		return cursor;
	}

	/**
	 * Fetches one page of the user's reports from the server and stores each one locally. Paging
	 * uses the fragment's reportOffset, which is updated on the UI thread only, in onPreExecute
	 * and onPostExecute.
	 */
	private class HttpReportsRequestTask extends AsyncTask2<Void, Void, MyReportsResponse> {

		/**
		 * limit and offset are fixed when the task is constructed, except that onPreExecute zeroes
		 * offset for a refresh.
		 */
		int limit;
		int offset;
		/**
		 * Selects the offset reset in onPreExecute, and in onPostExecute whether a failed request
		 * takes reportLimit off reportOffset again.
		 */
		boolean refresh;

		private HttpReportsRequestTask(int limit, int offset, boolean refresh){
			this.limit = limit;
			this.offset = offset;
			this.refresh = refresh;
		}

		@Override
		protected void onPreExecute() {

			// A refresh always restarts from the first page and resets the shared offset (on the UI
			// thread, as onLoadMore changes it) so that later load-more calls continue from there.
			if(refresh)
				reportOffset = offset = 0;
		}

		/**
		 * A response whose data is null gives a result carrying only code and description; an
		 * error status parses data as a MyReportsResponse; otherwise data becomes a list of
		 * Report. Any exception gives null.
		 */
		@Override
		protected MyReportsResponse doInBackground(Void params) {

			try {

				// For example, a second page with limit 20 gives ?limit=20&offset=20 appended to
				// the base URL and service path.
				String url_params = "?limit=" + limit + "&offset=" + offset;
				final String url = mActivity.getApplicationContext().getString(R.string.base_url)
						+ Constant.URL_MY_REPORTS_SERVICE + url_params;

				// The template and headers come from ApiSpringFramework; the GET has no request
				// body.
				RestTemplate restTemplate = ApiSpringFramework.GetRestTemplate();
				HttpEntity<Object> requestData = new HttpEntity<Object>(null,
						ApiSpringFramework.GetHeaders(mActivity));

				try {
					ResponseEntity<GenericResponse> response = restTemplate.exchange(url, HttpMethod.GET,
							requestData, GenericResponse.class);

					GenericResponse genericResponse = response.getBody();

					// A null body makes this access throw a NullPointerException, which the outer
					// catch turns into a null result.
					if (genericResponse.data == null) {
						MyReportsResponse resp = new MyReportsResponse();
						resp.setCode(genericResponse.getCode());
						resp.setDescription(genericResponse.getDescription());
						return resp;
					}
					// The data field is written back to JSON text so it can be parsed again into
					// the target type below.
					String dataString = objectMapper.writeValueAsString(genericResponse.data);

					if (RestUtil.isError(response.getStatusCode())) {
						final MyReportsResponse data = objectMapper.readValue(dataString, MyReportsResponse.class);
						return data;
					} else {
						MyReportsResponse reportResponse = new MyReportsResponse();
						reportResponse.setData( objectMapper.readValue(dataString, new TypeReference<List<Report>>() {}));

						return reportResponse;
					}
				} catch (RestClientException e) {
					// This failure also falls through to return null, which onPostExecute treats
					// as a failed request.
					e.printStackTrace();
				}
			} catch (Exception e) {
				Log.e("reports", e.getMessage(), e);
			}
			return null;
		}

		/**
		 * Runs on the UI thread, where it writes to the database and rebuilds the list.
		 */
		@Override
		protected void onPostExecute(MyReportsResponse result) {

			// A non-null result that is not a success changes nothing, including reportOffset.
			if (result != null) {
				
				
				if(result.isSuccess())
				{

					// A non-empty page turns the title's second argument back to true.
					if(result.getData().size() > 0) {

						if (MyReports.this.isAdded() && MyReports.this.mActivity != null)
							MyReports.this.mActivity.setActionBarTitle(getResources().getString(R.string.title_my_reports), true);
					}

					// Each report is matched on its server ReportId: new ones are inserted with
					// saveData, and existing ones are overwritten with updateData.
					for(Report element : result.getData()){

						Cursor cursorReport = searchByReportId(element.getReportId());
						// The count is read before the cursor is closed.
						boolean isNew = cursorReport.getCount()==0;
						cursorReport.close();
						if(isNew)
						{
							saveData(element);
						}else{
							updateData(element);
						}
					}
					// Subscribes to the channels gathered by AddReport and by this page's saveData
					// calls.
					OneSignalUtil.channelSubscription(channels);

					// The query returns every stored row for the tab, not only this page, so a
					// load-more grows the list as more rows are stored.
					if(allButton.isSelected())
						cursor=getDataforList();
					else
						cursor=getUpdateDataforList();

					
					// A cursor with rows is bound to the list; an empty one is replaced by the
					// placeholder for the selected tab.
					if(cursor.getCount()>0){
						// A list with fewer than reportLimit items, such as the one-item
						// placeholder, gets a new adapter from AddReport; the changeCursor call
						// below then runs on that adapter with the same cursor.
						if(myReportsList.getCount()<reportLimit)
							AddReport();

						if(adapter != null){
							adapter.changeCursor(cursor);
						}else{
							AddReport();
						}
					}
					else{
						// getString needs the fragment to be attached, so the placeholder is set
						// only while it is added.
						if(isAdded()) {
							if (allButton.isSelected())
								EmptyData(getString(R.string.empty_list));
							else
								EmptyData(getString(R.string.empty_update_list));
						}
					}
				}
			}else{
				// Undoes the 20 added by onLoadMore when the request fails, so the next pull asks
				// for the same page again. A refresh added nothing: its offset stays 0.
				if(!refresh)
					reportOffset -= reportLimit;
			}
		}
	}
}
