/*
 * Shows one report in detail, filling the screen from the local SQLite cache or from a report
 * carried as JSON in a push-notification extra, and can then refresh it from the server. onCreate
 * first runs getDataFromExtras, which inserts or updates a push report through saveData or
 * updateData. It then calls getData, which loads the Report row and sets the category,
 * organization and office id fields that the three name lookups read. Once the MapView reports
 * ready, HttpReportsRequestTask may fetch the report over REST. Its onPostExecute persists the
 * result with updateData, marks it viewed with updateViewDate and redraws the fields. The latitude
 * and longitude strings, the four picture fields, map and the open cursor are shared by all of
 * these paths.
 */
package com.dalberen.epart.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dalberen.epart.AsyncTask2;
import com.dalberen.epart.R;
import com.dalberen.epart.configuration.Constant;
import com.dalberen.epart.utils.ApiSpringFramework;
import com.dalberen.epart.utils.Connectivity;
import com.dalberen.epart.utils.DatabaseHelper;
import com.dalberen.epart.utils.RestUtil;
import com.dalberen.epart.utils.dto.ActivityHistoryEntry;
import com.dalberen.epart.utils.dto.GenericResponse;
import com.dalberen.epart.utils.dto.Image;
import com.dalberen.epart.utils.dto.Report;
import com.dalberen.epart.utils.dto.ReportDetailResponse;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Every read and write goes through databaseHelper, so onCreate must create it before
 * getDataFromExtras or getData run.
 */
public class ReportDetailActivity extends Activity {


	/**
	 * Report row returned by getData, kept open for the activity's life because onMapReady reads
	 * its column 2 later; onDestroy closes it.
	 */
	Cursor cursor;
	ImageView back;
	/**
	 * Taken from the "ReportId" extra. It keys the Report lookups, ends the REST URL and is passed
	 * on to the history screen.
	 */
	int reportId;

	ImageView photo1;
	ImageView photo2;
	ImageView photo3;
	ImageView photo4;
	ImageView history;
	/**
	 * Image path or URL for the first photo slot. The click listeners read these fields when
	 * tapped, not when attached, so a value replaced by the network refresh is the one that opens.
	 */
	String pictures1;
	/**
	 * Assigned only inside onMapReady. Both refresh tasks are started after that assignment, so
	 * onPostExecute finds it set.
	 */
	private GoogleMap map;
	String pictures2;
	String pictures3;
	String pictures4;

	TextView customActionBarTitle;
	ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * Kept as text so the cached column and the server's doubles share one map path;
	 * Double.parseDouble turns them back into numbers. The "0" defaults place the marker at 0,0 if
	 * nothing assigns them.
	 */
	String latitude="0";
	String longitude="0";
	Report pushReport;

	EditText object;

	/**
	 * Bitmaps decoded from local files; photos loaded by Picasso do not pass through these fields.
	 */
	Bitmap myBitmap1=null, myBitmap2=null, myBitmap3=null, myBitmap4=null;

	private DatabaseHelper databaseHelper;

	HorizontalScrollView horizontalScrollView;

	TextView object_text;
	TextView description_text;
	TextView category_text;
	TextView date_text;
	TextView last_update_text;
	TextView office_text;
	TextView state_text;
	TextView site_problem;
	TextView common;
	TextView office;
	TextView category;
	TextView date;
	TextView state;
	TextView lastUpdate;
	TextView description;
	TextView attach;
	TextView address;
	private MapView mMapView;
	/**
	 * elapsedRealtime of the last photo tap that was accepted, shared by all four cached-path
	 * listeners for their 300 ms debounce.
	 */
	long lastClick;

	/**
	 * Filled by getData from the Report row; getOrganizationbyId, getCategorybyId and
	 * getOfficebyId query with these ids, so getData must run before them.
	 */
	int organizationId;
	int categoryId;
	int officeId;
	String organizationName;
	String categoryName;
	String officeName;

	/**
	 * Jackson parse into a generic type given by a TypeReference. Any exception from readValue is
	 * caught and null is returned, so callers have to test for null.
	 */
	private static <T> T fromJSON(final TypeReference<T> type,
                                  final String jsonPacket) {
		T data = null;
		try {
			data = new ObjectMapper().readValue(jsonPacket, type);
		} catch (Exception e) {
		}
		return data;
	}

	/**
	 * Fetches a single report by id and applies it. doInBackground builds a ReportDetailResponse
	 * or returns null, and onPostExecute acts only on a non-null, successful one.
	 */
	private class HttpReportsRequestTask extends
			AsyncTask2<Void, Void, ReportDetailResponse> {

		@Override
		protected ReportDetailResponse doInBackground(Void params) {
			try {

				// The report id is appended as the last path segment, e.g. reportId 42 gives
				// base_url followed by "/JSON/ReportService.svc/MyReports/42".
				String url = getApplicationContext().getString(R.string.base_url) + "/JSON/ReportService.svc/MyReports/"
						+ reportId;

				RestTemplate	restTemplate = ApiSpringFramework.GetRestTemplate();

				// The GET carries no body, only the headers built by ApiSpringFramework for this
				// activity.
				HttpEntity<String> httpEntity = new HttpEntity<String>(null, ApiSpringFramework.GetHeaders(ReportDetailActivity.this));

				GenericResponse response;
				try {
					ResponseEntity<GenericResponse> responseEntity = restTemplate
							.exchange(url, HttpMethod.GET, httpEntity,
									GenericResponse.class);
					response = responseEntity.getBody();
					// When the envelope has no data, only its code and description are copied
					// across and the data stays unset.
					if (response.data == null) {
						ReportDetailResponse reportDetailResponse = new ReportDetailResponse();
						reportDetailResponse.setCode(response.getCode());
						reportDetailResponse.setDescription(response.getDescription());
						return reportDetailResponse;
					}
					// The envelope's data is written back to a JSON string so it can be read a
					// second time into a typed class.
					String output = objectMapper.writeValueAsString(response.data);
					// On an error status the data is read as a whole ReportDetailResponse.
					// Otherwise it is read as a Report and wrapped in a new response.
					boolean error = RestUtil.isError(responseEntity.getStatusCode());
					if (error) {
						return objectMapper.readValue(output, ReportDetailResponse.class);

					}
					else{
						ReportDetailResponse reportDetailResponse = new ReportDetailResponse();
						reportDetailResponse.setData(objectMapper.readValue(output, new TypeReference<Report>() {
						}));
						return reportDetailResponse;
					}
				} catch (RestClientException ex) {
					ex.printStackTrace();
					return null;
				}
			} catch (Exception e) {
				Log.e("report", e.getMessage(), e);
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(final ReportDetailResponse response) {

			// Persisting comes first: updateData rewrites the cached rows, then updateViewDate
			// sets LastViewDate from the server's last-update time.
			if (response != null && response.isSuccess()) {
				updateData(response.getData());
				updateViewDate(response.getData().getReportId(),response.getData().getLastUpdateDate());


				// The whole line is hidden when the organization name is null. When it is present,
				// the organization description is shown in upper case after the "common" prefix.
				if (response.getData().getOrganization().getOrganizationName() != null  )
					common.setText((getString(R.string.common) + " " + response.getData().getOrganization().getOrganizationDescription()).toUpperCase());
				else
					common.setVisibility(View.GONE);
				category.setText(response.getData().getCategory().getCategoryName());
				office.setText(response.getData().getOffice().getOfficeName());
				state.setText(response.getData().getCurrentStateLabel());
				// Each known state key picks a colour resource. A key outside this chain leaves
				// the text colour as it was.
				if (response.getData().getCurrentState().equals("Pending"))
					state.setTextColor(getResources().getColor(R.color.Pending));
				else 	if (response.getData().getCurrentState().equals("Approved"))
					state.setTextColor(getResources().getColor(R.color.Approved));
				else 	if (response.getData().getCurrentState().equals("Rejected"))
					state.setTextColor(getResources().getColor(R.color.Rejected));
				else 	if (response.getData().getCurrentState().equals("WorkInProgress"))
					state.setTextColor(getResources().getColor(R.color.WorkInProgress));
				else 	if (response.getData().getCurrentState().equals("Suspended"))
					state.setTextColor(getResources().getColor(R.color.Suspended));
				else 	if (response.getData().getCurrentState().equals("WorkflowRestored"))
					state.setTextColor(getResources().getColor(R.color.WorkflowRestored));
				else 	if (response.getData().getCurrentState().equals("Resolved"))
					state.setTextColor(getResources().getColor(R.color.Resolved));
				else 	if (response.getData().getCurrentState().equals("Completed"))
					state.setTextColor(getResources().getColor(R.color.Completed));
				// Server dates are epoch seconds, formatted by ConvertFromUnixEpochToString.
				date.setText(ConvertFromUnixEpochToString(response.getData().getCreationDate()));
				lastUpdate.setText(ConvertFromUnixEpochToString(response.getData().getLastUpdateDate()));
				object.setText(response.getData().getTitle());
				description.setText(response.getData().getDescription());

				// Tapping the description opens ViewDescriptionActivity with the full text, read
				// when the tap happens.
				description.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {

						Intent intent = new Intent(ReportDetailActivity.this, ViewDescriptionActivity.class);
						intent.putExtra("description",description.getText().toString());
						startActivity(intent);
					}
				});

				// Runs once after the next layout pass: it pins the description's height to its
				// measured height and then removes itself, so later layouts do not resize it
				// again.
				description.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							public void onGlobalLayout() {
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
										description.getMeasuredHeight());
								description.setLayoutParams(params);
								description.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							}
						});

				// Stored back as strings so the map code below can parse them the same way as
				// values from the cache.
				latitude = String.valueOf(response.getData().getLatitude());
				longitude = String.valueOf(response.getData().getLongitude());
				address.setText(response.getData().getAddress());
				List<Image> images = response.getData().getImages();


				// With an empty list, the photo strip and its label are hidden.
				if (images.size() == 0) {
					horizontalScrollView.setVisibility(View.GONE);
					attach.setVisibility(View.GONE);


				}
				// Only the first four images are shown. A slot beyond the list size keeps whatever
				// value its field already held.
				if (images.size() > 0)
					pictures1 = images.get(0).getImageSourceUrl();
				if (images.size() > 1)
					pictures2 = images.get(1).getImageSourceUrl();
				if (images.size() > 2)
					pictures3 = images.get(2).getImageSourceUrl();
				if (images.size() > 3)
					pictures4 = images.get(3).getImageSourceUrl();


				File file1 = null;
				File file2 = null;
				File file3 = null;
				File file4 = null;


				if (StringUtils.hasLength(pictures1))
					file1 = new File(pictures1.replace("file://",""));
				if (StringUtils.hasLength(pictures2))
					file2 = new File(pictures2.replace("file://",""));

				if (StringUtils.hasLength(pictures3))
					file3 = new File(pictures3.replace("file://",""));
				if (StringUtils.hasLength(pictures4))
					file4 = new File(pictures4.replace("file://",""));


				// A file that exists is decoded straight into the slot; otherwise the original
				// string is handed to Picasso as a URL.
				if(file1!=null) {
					if (file1.exists()) {
						myBitmap1 = BitmapFactory.decodeFile(file1.getAbsolutePath());
						photo1.setVisibility(View.VISIBLE);
						photo1.setImageBitmap(myBitmap1);

					} else {

						if (StringUtils.hasLength(pictures1)) {
							photo1.setVisibility(View.VISIBLE);
							Picasso.get().load(pictures1).into(photo1);
						}
					}
				}
				else {

					if (StringUtils.hasLength(pictures1)) {
						photo1.setVisibility(View.VISIBLE);
						Picasso.get().load(pictures1).into(photo1);
					}

				}

				// Slots two to four follow the same local-file-then-Picasso rule as the first.
				if(file2!=null) {

					if (file2.exists()) {
						myBitmap2 = BitmapFactory.decodeFile(file2.getAbsolutePath());
						photo2.setVisibility(View.VISIBLE);
						photo2.setImageBitmap(myBitmap2);


					} else {
						if (StringUtils.hasLength(pictures2))  {
							photo2.setVisibility(View.VISIBLE);
							Picasso.get().load(pictures2).into(photo2);
						}
					}
				}
				else {

					if (StringUtils.hasLength(pictures2))  {
						photo2.setVisibility(View.VISIBLE);
						Picasso.get().load(pictures2).into(photo2);
					}

				}

				if(file3!=null) {

					if (file3.exists()) {
						myBitmap3 = BitmapFactory.decodeFile(file3.getAbsolutePath());
						photo3.setVisibility(View.VISIBLE);
						photo3.setImageBitmap(myBitmap3);
					} else {
						if (StringUtils.hasLength(pictures3)) {
							photo3.setVisibility(View.VISIBLE);
							Picasso.get().load(pictures3).into(photo3);
						}

					}
				}
				else {

					if (StringUtils.hasLength(pictures3)) {
						photo3.setVisibility(View.VISIBLE);
						Picasso.get().load(pictures3).into(photo3);
					}

				}

				if(file4!=null) {

					if (file4.exists()) {
						myBitmap4 = BitmapFactory.decodeFile(file4.getAbsolutePath());
						photo4.setVisibility(View.VISIBLE);
						photo4.setImageBitmap(myBitmap4);

					} else {
						if (StringUtils.hasLength(pictures4))  {
							photo4.setVisibility(View.VISIBLE);
							Picasso.get().load(pictures4).into(photo4);}

					}
				}
				else {
					if (StringUtils.hasLength(pictures4))  {
						photo4.setVisibility(View.VISIBLE);
						Picasso.get().load(pictures4).into(photo4);}

				}

					// Unlike the cached-path listeners, these open the viewer without the 300 ms
					// debounce.
					photo1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ReportDetailActivity.this, ViewPhotoActivity.class);
							intent.putExtra("photo", pictures1);
							startActivity(intent);
						}
					});

					photo2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ReportDetailActivity.this, ViewPhotoActivity.class);
							intent.putExtra("photo", pictures2);
							startActivity(intent);
						}
					});

					photo3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ReportDetailActivity.this, ViewPhotoActivity.class);
							intent.putExtra("photo", pictures3);
							startActivity(intent);
						}
					});

					photo4.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ReportDetailActivity.this, ViewPhotoActivity.class);
							intent.putExtra("photo", pictures4);
							startActivity(intent);
						}
					});

						// Recentres on the server's coordinates at zoom 18, e.g. latitude "45.5"
						// parses to 45.5. A marker is added for that position.
						MapsInitializer.initialize(getApplicationContext());
						if(map!=null) {
							CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));
							CameraUpdate zoom = CameraUpdateFactory.zoomTo(18);
							MarkerOptions markerOptions = new MarkerOptions();
							markerOptions.position(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));
							map.addMarker(markerOptions);
							map.moveCamera(center);
							map.animateCamera(zoom);
						}
			}
		}
	}

	/**
	 * Runs a parameterised query for the Report row. If a row is found, it copies columns 12, 13
	 * and 14 into categoryId, organizationId and officeId. These positional indices tie the method
	 * to the Report table's column order. The cursor comes back open and positioned on the first
	 * row when there is one; the caller owns it.
	 */
	public Cursor getData(long Id) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor report = db.rawQuery("SELECT *FROM Report WHERE ReportId=? ", new String[]{String.valueOf(Id)});
		if (report.moveToFirst()) {
			categoryId=report.getInt(12);
			organizationId=report.getInt(13);
			officeId=report.getInt(14);
		}
		return report;
	}


	/**
	 * Rewrites a cached report from a server Report. The Report row is updated by ReportId, then
	 * the category, organization and office rows are inserted or updated by their ids. Pictures
	 * and history entries are reconciled last. An update that matches no Report row changes
	 * nothing, so saveData is the path that creates one.
	 */
	public void updateData(Report report) {

		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();


		// isSend and AcceptPrivacy are always written as 1, whatever the incoming report holds.
		values.put("isSend", 1);
		values.put("ReportId", report.getReportId());
		values.put("Title", report.getTitle());
		values.put("Description", report.getDescription());
		values.put("CurrentState", report.getCurrentState());
		values.put("CurrentStateLabel", report.getCurrentStateLabel());
		values.put("AuthorUsername", report.getAuthorUsername());
		values.put("ShowAuthorInfo", report.isShowAuthorInfo());
		// Coordinates go in as text, and onCreate reads them back with getString.
		values.put("Latitude", String.valueOf(report.getLatitude()));
		values.put("Longitude", String.valueOf(report.getLongitude()));
		values.put("Address", report.getAddress());
		values.put("CategoryId", report.getCategory().getCategoryId());
		values.put("OrganizationId", report.getOrganization().getOrganizationId());
		values.put("OfficeId", report.getOffice().getOfficeId());

		values.put("CreationDate", report.getCreationDate());
		values.put("LastUpdateDate", report.getLastUpdateDate());
		values.put("ResolutionEstimationStartDate", report.getResolutionEstimationStartDate());
		values.put("ResolutionEstimationEndDate", report.getResolutionEstimationEndDate());
		values.put("AcceptPrivacy", 1);
		values.put("Geoformat", "WGS84_Decimal");



		// The ReportId value in the ContentValues equals the where argument, so the key itself is
		// left unchanged.
		db.update("Report", values, "ReportId = ?", new String[]{String.valueOf( report.getReportId())});


		// The cursor's row count decides insert or update, and the cursor is closed right after.
		// The organization and office blocks below follow the same pattern.
		Cursor category =searchByCategoryId(report);
		ContentValues categoriaValues = new ContentValues();

		categoriaValues.put("CategoryId", report.getCategory().getCategoryId());
		categoriaValues.put("CategoryName", report.getCategory().getCategoryName());
		categoriaValues.put("CategoryDescription", report.getCategory().getCategoryDescription());
		if ( category.getCount()<=0) {
			db.insert("Category", null, categoriaValues);
		} else
			db.update("Category", categoriaValues, "CategoryId = ?", new String[]{String.valueOf(report.getCategory().getCategoryId())});
		category.close();

		Cursor organization =searchByOrganizationId(report);
		ContentValues organizationValues = new ContentValues();


		organizationValues.put("OrganizationId", report.getOrganization().getOrganizationId());
		organizationValues.put("OrganizationName", report.getOrganization().getOrganizationName());
		organizationValues.put("OrganizationDescription", report.getOrganization().getOrganizationDescription());


		if (  organization.getCount()<=0) {
			db.insert("Organization", null, organizationValues);
		} else
			db.update("Organization", organizationValues, "OrganizationId = ?", new String[]{String.valueOf(report.getOrganization().getOrganizationId())});
		organization.close();

		Cursor office =searchByOfficeId(report);
		ContentValues officeValues = new ContentValues();
		officeValues.put("OfficeId", report.getOffice().getOfficeId());
		officeValues.put("OfficeName", report.getOffice().getOfficeName());
		officeValues.put("OfficeDescription", report.getOffice().getOfficeName());

		if ( office.getCount()<=0) {
			db.insert("Office", null, officeValues);
		} else
			db.update("Office", officeValues, "OfficeId = ?", new String[]{String.valueOf(report.getOffice().getOfficeId())});
		office.close();


		// When an image id is not stored yet, all of the report's pictures are deleted once before
		// the loop, the empty placeholder row included, and the loop then inserts every image.
		for (Image image : report.getImages()) {
			if (!searchImageId(image.getImageId())) {
				deleteImagebyReportId(report.getReportId());
				break;
			}
		}

		for (Image image : report.getImages()) {


			// After the deletion above, no image id is found, so every image is inserted. When all
			// ids were already stored, each row is updated in place. E.g. stored {1,2} and
			// incoming {1,2,3}: id 3 is missing, all rows are deleted, then 1, 2 and 3 are
			// inserted.
			boolean imageResult = searchImageId(image.getImageId());




			if (  !imageResult) {

				ContentValues image_values = new ContentValues();

				image_values.put("imageId", image.getImageId());
				image_values.put("imageThumbUrl", image.getImageThumbUrl());
				image_values.put("imageSourceUrl", image.getImageSourceUrl());
				image_values.put("ReportId", report.getReportId());


				db.insert("Pictures", null, image_values);
			} else {
				ContentValues image_values = new ContentValues();

				image_values.put("imageId", image.getImageId());
				image_values.put("imageThumbUrl", image.getImageThumbUrl());
				image_values.put("imageSourceUrl", image.getImageSourceUrl());
				image_values.put("ReportId", report.getReportId());

				db.update("Pictures", image_values, "imageId = ?", new String[]{String.valueOf(image.getImageId())});

			}
		}

		// History entries are keyed by their own id: unknown ones are inserted and known ones
		// updated. Nothing in this method deletes an entry.
		for (ActivityHistoryEntry activityHistoryEntry : report.getActivityHistoryEntries()) {


			boolean activityHistoryEntryResult = searchActivityHistoryEntryId(activityHistoryEntry.getActivityHistoryEntryId());




			if (  !activityHistoryEntryResult) {

				ContentValues activityHistoryEntryValues = new ContentValues();

				activityHistoryEntryValues.put("ActivityHistoryEntryId", activityHistoryEntry.getActivityHistoryEntryId());
				activityHistoryEntryValues.put("PublicNote", activityHistoryEntry.getPublicNote());
				activityHistoryEntryValues.put("StateBefore", activityHistoryEntry.getStateBefore());
				activityHistoryEntryValues.put("StateBeforeLabel", activityHistoryEntry.getStateBeforeLabel());
				activityHistoryEntryValues.put("StateAfter", activityHistoryEntry.getStateAfter());



				activityHistoryEntryValues.put("StateAfterLabel", activityHistoryEntry.getStateAfterLabel());
				activityHistoryEntryValues.put("DriverFullName", activityHistoryEntry.getDriverFullName());
				activityHistoryEntryValues.put("EventRaised", activityHistoryEntry.getEventRaised());
				activityHistoryEntryValues.put("ActivityDate", activityHistoryEntry.getActivityDate());
				activityHistoryEntryValues.put("reportId", report.getReportId());
				activityHistoryEntryValues.put("IsDriverRepoter", activityHistoryEntry.getIsDriverRepoter());


				db.insert("ActivityHistoryEntry", null, activityHistoryEntryValues);
			} else {
				ContentValues activityHistoryEntryValues = new ContentValues();

				activityHistoryEntryValues.put("ActivityHistoryEntryId", activityHistoryEntry.getActivityHistoryEntryId());
				activityHistoryEntryValues.put("PublicNote", activityHistoryEntry.getPublicNote());
				activityHistoryEntryValues.put("StateBefore", activityHistoryEntry.getStateBefore());
				activityHistoryEntryValues.put("StateBeforeLabel", activityHistoryEntry.getStateBeforeLabel());
				activityHistoryEntryValues.put("StateAfter", activityHistoryEntry.getStateAfter());

				activityHistoryEntryValues.put("StateAfterLabel", activityHistoryEntry.getStateAfterLabel());
				activityHistoryEntryValues.put("DriverFullName", activityHistoryEntry.getDriverFullName());
				activityHistoryEntryValues.put("EventRaised", activityHistoryEntry.getEventRaised());
				activityHistoryEntryValues.put("ActivityDate", activityHistoryEntry.getActivityDate());
				activityHistoryEntryValues.put("reportId", report.getReportId());

				db.update("ActivityHistoryEntry", activityHistoryEntryValues, "ActivityHistoryEntryId = ?", new String[]{String.valueOf(activityHistoryEntry.getActivityHistoryEntryId())});

			}
		}


	}


	/**
	 * Reads the launch extras. When a push-notification object is present, it is stored before
	 * onCreate queries the cache, so getData can find it.
	 */
	private void getDataFromExtras() {
		Bundle extras = getIntent().getExtras();
		// Bundle.getInt returns 0 when "ReportId" is absent. The cache lookup then normally misses
		// and onCreate falls to the push-report branch.
		reportId = extras.getInt("ReportId");
		// si usa la push notification

		if (extras.containsKey(Constant.PUSH_NOTIFICATION_OBJECT)) {
			String pushReportJson = extras.getString(Constant.PUSH_NOTIFICATION_OBJECT);
			// fromJSON returns null on malformed JSON; then nothing is stored and the stored
			// report, if any, is shown.
			this.pushReport = ReportDetailActivity.fromJSON(new TypeReference<Report>() {
			}, pushReportJson);
			if (this.pushReport == null)
				return;

			// The lookup uses the push report's own id, not the "ReportId" extra, to choose
			// between saveData and updateData.
			Cursor cursor =	searchByReportId(this.pushReport.getReportId());

			if (  cursor.getCount()==0) {

				saveData(this.pushReport);
			} else
				updateData(this.pushReport);
			cursor.close();
		}

	}

	/**
	 * Returns an open cursor over matching Report rows; the caller must close it, as
	 * getDataFromExtras does.
	 */
	public Cursor searchByReportId(int reportId) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor report = db.rawQuery("SELECT* FROM Report rep WHERE rep.reportId=? ", new String[]{String.valueOf(reportId)});
		return report;
	}

	/**
	 * Order matters: the layout must be set before any findViewById, the MapView must receive
	 * onCreate, and the database helper must exist before getDataFromExtras writes. Views are
	 * looked up before the cached or pushed values are written into them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_detail);

		// Three typefaces loaded from assets are shared by the labels and values below.
		Typeface HelveticaNeueLight = Typeface.createFromAsset(this.getAssets(), "fonts/HelveticaNeue-Light.ttf");
		Typeface HelveticaNeueMedium = Typeface.createFromAsset(this.getAssets(), "fonts/HelveticaNeue-Medium.ttf");
		Typeface HelveticaNeueBold = Typeface.createFromAsset(this.getAssets(), "fonts/HelveticaNeue-Bold.ttf");
		AdView adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		mMapView = findViewById(R.id.map);
		// MapView needs its lifecycle forwarded by hand; onResume, onPause and onDestroy below
		// complete the set.
		mMapView.onCreate(savedInstanceState);

		databaseHelper = new DatabaseHelper(this);
		actionbarCustomization();

		getDataFromExtras();



		horizontalScrollView = findViewById(R.id.horizontal_scroll);
		object_text = findViewById(R.id.change_object);
		description_text = findViewById(R.id.change_description);
		category_text = findViewById(R.id.category_text);
		date_text = findViewById(R.id.date_text);
		last_update_text = findViewById(R.id.last_update_text);
		office_text = findViewById(R.id.office_text);
		state_text = findViewById(R.id.state_text);


		object = findViewById(R.id.object);
		description = findViewById(R.id.description);
		address = findViewById(R.id.address);
		site_problem = findViewById(R.id.site_problem);
		common = findViewById(R.id.common);
		office = findViewById(R.id.office);
		category = findViewById(R.id.category);
		state = findViewById(R.id.state);
		date = findViewById(R.id.date);
		lastUpdate = findViewById(R.id.last_update);
		attach = findViewById(R.id.attach);
		object.setTypeface(HelveticaNeueLight);
		description.setTypeface(HelveticaNeueLight);
		common.setTypeface(HelveticaNeueBold);
		office.setTypeface(HelveticaNeueLight);
		category.setTypeface(HelveticaNeueLight);
		date.setTypeface(HelveticaNeueLight);
		lastUpdate.setTypeface(HelveticaNeueLight);
		site_problem.setTypeface(HelveticaNeueLight);
		attach.setTypeface(HelveticaNeueLight);
		address.setTypeface(HelveticaNeueMedium);
		state.setTypeface(HelveticaNeueMedium);
		lastClick = 0;


		object_text.setTypeface(HelveticaNeueLight);
		description_text.setTypeface(HelveticaNeueLight);
		category_text.setTypeface(HelveticaNeueLight);
		date_text.setTypeface(HelveticaNeueLight);
		last_update_text.setTypeface(HelveticaNeueLight);
		office_text.setTypeface(HelveticaNeueLight);
		state_text.setTypeface(HelveticaNeueLight);
		photo1 = findViewById(R.id.photo1);
		photo2 = findViewById(R.id.photo2);
		photo3 = findViewById(R.id.photo3);
		photo4 = findViewById(R.id.photo4);
		// Kept in the field, not closed here, because onMapReady reads it later.
		cursor = getData(reportId);
		// Three outcomes: a cached row fills the screen from SQLite, otherwise a parsed push
		// report fills it directly, and with neither the views keep their layout defaults.
		if(cursor.getCount() != 0) {
			// Marks the cached report as viewed using its stored last-update time.
			int lastDate = getLastUpdateDate(reportId);
			updateViewDate(reportId,lastDate);

			// The three lookups use the ids getData just copied into fields; a missing row yields
			// null.
			organizationName = getOrganizationbyId();

			categoryName = getCategorybyId();
			officeName = getOfficebyId();
			if (organizationName != null)
				common.setText((getString(R.string.common) + " " + organizationName).toUpperCase());
			else
				common.setVisibility(View.GONE);
			category.setText(categoryName);
			office.setText(officeName);
			// Values are read by position: 6 is the shown state label, 5 the state key compared
			// below, 3 title, 4 description, 9 and 10 coordinates, 11 address, 15 and 16 the
			// creation and last-update seconds.
			state.setText(cursor.getString(6));

			if (cursor.getString(5).equals("Pending"))
				state.setTextColor(getResources().getColor(R.color.Pending));
			else if (cursor.getString(5).equals("Approved"))
				state.setTextColor(getResources().getColor(R.color.Approved));
			else if (cursor.getString(5).equals("Rejected"))
				state.setTextColor(getResources().getColor(R.color.Rejected));
			else if (cursor.getString(5).equals("WorkInProgress"))
				state.setTextColor(getResources().getColor(R.color.WorkInProgress));
			else if (cursor.getString(5).equals("Suspended"))
				state.setTextColor(getResources().getColor(R.color.Suspended));
			else if (cursor.getString(5).equals("WorkflowRestored"))
				state.setTextColor(getResources().getColor(R.color.WorkflowRestored));
			else if (cursor.getString(5).equals("Resolved"))
				state.setTextColor(getResources().getColor(R.color.Resolved));
			else if (cursor.getString(5).equals("Completed"))
				state.setTextColor(getResources().getColor(R.color.Completed));

			date.setText(ConvertFromUnixEpochToString(cursor.getInt(15)));
			lastUpdate.setText(ConvertFromUnixEpochToString(cursor.getInt(16)));
			object.setText(cursor.getString(3));


			description.setText(cursor.getString(4));

			latitude = cursor.getString(9);
			longitude = cursor.getString(10);
			address.setText(cursor.getString(11));

			// All picture rows for the report. Each read of column 3 is guarded by the row count,
			// so the cursor is only read at a valid position. E.g. with two rows, slots one and
			// two are filled and the later reads are skipped.
			Cursor images = getImages(reportId);
			images.moveToFirst();


			// saveData writes a single row with an empty source URL when a report has no images.
			// Finding exactly that row hides the photo strip.
			if (images.getCount() == 1 && images.getString(3).equals("")) {
				horizontalScrollView.setVisibility(View.GONE);
				attach.setVisibility(View.GONE);


			}

			if (images.getCount() > 0)
				pictures1 = images.getString(3);
			images.moveToNext();
			if (images.getCount() > 1)
				pictures2 = images.getString(3);
			images.moveToNext();
			if (images.getCount() > 2)
				pictures3 = images.getString(3);
			images.moveToNext();
			if (images.getCount() > 3)
				pictures4 = images.getString(3);
			images.close();


			File file1 = null;
			File file2 = null;
			File file3 = null;
			File file4 = null;


			if (StringUtils.hasLength(pictures1))
				file1 = new File(pictures1.replace("file://", ""));
			if (StringUtils.hasLength(pictures2))
				file2 = new File(pictures2.replace("file://", ""));

			if (StringUtils.hasLength(pictures3))
				file3 = new File(pictures3.replace("file://", ""));
			if (StringUtils.hasLength(pictures4))
				file4 = new File(pictures4.replace("file://", ""));

			if (file1 != null) {
				if (file1.exists()) {
					myBitmap1 = BitmapFactory.decodeFile(file1.getAbsolutePath());
					photo1.setVisibility(View.VISIBLE);
					photo1.setImageBitmap(myBitmap1);

				} else {
					if (StringUtils.hasLength(pictures1)) {
						photo1.setVisibility(View.VISIBLE);
						Picasso.get().load(pictures1).into(photo1);
					}
				}
			} else {
				if (StringUtils.hasLength(pictures1)) {
					photo1.setVisibility(View.VISIBLE);
					Picasso.get().load(pictures1).into(photo1);
				}

			}



			if (file2 != null) {
				if (file2.exists()) {

					myBitmap2 = BitmapFactory.decodeFile(file2.getAbsolutePath());
					photo2.setVisibility(View.VISIBLE);
					photo2.setImageBitmap(myBitmap2);


				} else {
					if (StringUtils.hasLength(pictures2))  {
						photo2.setVisibility(View.VISIBLE);
						Picasso.get().load(pictures2).into(photo2);
					}

				}
			} else {

				if (StringUtils.hasLength(pictures2))  {
					photo2.setVisibility(View.VISIBLE);
					Picasso.get().load(pictures2).into(photo2);
				}

			}

			if (file3 != null) {
				if (file3.exists()) {

					myBitmap3 = BitmapFactory.decodeFile(file3.getAbsolutePath());
					photo3.setVisibility(View.VISIBLE);
					photo3.setImageBitmap(myBitmap3);
				} else {
					if (StringUtils.hasLength(pictures3)) {
						photo3.setVisibility(View.VISIBLE);
						Picasso.get().load(pictures3).into(photo3);
					}

				}
			} else {

				if (StringUtils.hasLength(pictures3)) {
					photo3.setVisibility(View.VISIBLE);
					Picasso.get().load(pictures3).into(photo3);
				}

			}

			if (file4 != null) {
				if (file4.exists()) {

					myBitmap4 = BitmapFactory.decodeFile(file4.getAbsolutePath());
					photo4.setVisibility(View.VISIBLE);
					photo4.setImageBitmap(myBitmap4);

				} else {
					if (StringUtils.hasLength(pictures4))  {
						photo4.setVisibility(View.VISIBLE);
						Picasso.get().load(pictures4).into(photo4);
					}

				}
			} else {
				if (StringUtils.hasLength(pictures4))  {
					photo4.setVisibility(View.VISIBLE);
					Picasso.get().load(pictures4).into(photo4);
				}

			}


			// Taps closer than 300 ms to the last accepted tap on any of the four photos are
			// ignored. E.g. photo1 at 1000 ms opens, photo2 at 1200 ms is dropped, photo2 at 1350
			// ms opens.
			photo1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ReportDetailActivity.this, ViewPhotoActivity.class);
					if (SystemClock.elapsedRealtime() - lastClick < 300){
						return;
					}
					lastClick = SystemClock.elapsedRealtime();
					intent.putExtra("photo", pictures1);
					startActivity(intent);
				}
			});

			photo2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ReportDetailActivity.this, ViewPhotoActivity.class);
					if (SystemClock.elapsedRealtime() - lastClick < 300){
						return;
					}
					lastClick = SystemClock.elapsedRealtime();
					intent.putExtra("photo", pictures2);
					startActivity(intent);
				}
			});

			photo3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ReportDetailActivity.this, ViewPhotoActivity.class);
					if (SystemClock.elapsedRealtime() - lastClick < 300){
						return;
					}
					lastClick = SystemClock.elapsedRealtime();
					intent.putExtra("photo", pictures3);
					startActivity(intent);
				}
			});

			photo4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ReportDetailActivity.this, ViewPhotoActivity.class);
					if (SystemClock.elapsedRealtime() - lastClick < 300){
						return;
					}
					lastClick = SystemClock.elapsedRealtime();
					intent.putExtra("photo", pictures4);
					startActivity(intent);
				}
			});


			// Maps is initialised before the async request. onMapReady stores the map, drops a
			// marker at zoom 15 and only then may start the refresh, so the task always sees map
			// set.
			MapsInitializer.initialize(this);
			mMapView.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap mMap) {
					map = mMap;
					CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));
					CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);
					MarkerOptions markerOptions = new MarkerOptions();
					markerOptions.position(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));
					map.addMarker(markerOptions);
					map.moveCamera(center);
					map.animateCamera(zoom);
					// The refresh runs only when online and the cached row's column 2 equals 1.
					// The cursor is still open here because only onDestroy closes it.
					if (Connectivity.isOnline(ReportDetailActivity.this)&& cursor.getInt(2)==1) {
						new HttpReportsRequestTask().execute();
					}


				}
			});


		}
		else if(pushReport!=null) {
			// No cached row matched reportId, but a push report was parsed, so the screen is
			// filled straight from that object.
			int lastDate = pushReport.getLastUpdateDate();
			updateViewDate(this.pushReport.getReportId(),lastDate);

			if (this.pushReport.getOrganization().getOrganizationName() != null)
				common.setText((getString(R.string.common) + " " + this.pushReport.getOrganization().getOrganizationDescription()).toUpperCase());
			else
				common.setVisibility(View.GONE);
			category.setText(this.pushReport.getCategory().getCategoryName());
			office.setText(this.pushReport.getOffice().getOfficeName());
			state.setText(this.pushReport.getCurrentStateLabel());
			if (this.pushReport.getCurrentState().equals("Pending"))
				state.setTextColor(getResources().getColor(R.color.Pending));
			else if (this.pushReport.getCurrentState().equals("Approved"))
				state.setTextColor(getResources().getColor(R.color.Approved));
			else if (this.pushReport.getCurrentState().equals("Rejected"))
				state.setTextColor(getResources().getColor(R.color.Rejected));
			else if (this.pushReport.getCurrentState().equals("WorkInProgress"))
				state.setTextColor(getResources().getColor(R.color.WorkInProgress));
			else if (this.pushReport.getCurrentState().equals("Suspended"))
				state.setTextColor(getResources().getColor(R.color.Suspended));
			else if (this.pushReport.getCurrentState().equals("WorkflowRestored"))
				state.setTextColor(getResources().getColor(R.color.WorkflowRestored));
			else if (this.pushReport.getCurrentState().equals("Resolved"))
				state.setTextColor(getResources().getColor(R.color.Resolved));
			else if (this.pushReport.getCurrentState().equals("Completed"))
				state.setTextColor(getResources().getColor(R.color.Completed));

			date.setText(ConvertFromUnixEpochToString(this.pushReport.getCreationDate()));
			lastUpdate.setText(ConvertFromUnixEpochToString(this.pushReport.getLastUpdateDate()));
			object.setText(this.pushReport.getTitle());


			description.setText(this.pushReport.getDescription());

			description.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {

					Intent intent = new Intent(ReportDetailActivity.this, ViewDescriptionActivity.class);
					intent.putExtra("description", description.getText().toString());
					startActivity(intent);
				}
			});

			description.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout() {
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
									description.getMeasuredHeight());
							description.setLayoutParams(params);
							description.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					});

			latitude = String.valueOf(this.pushReport.getLatitude());
			longitude = String.valueOf(this.pushReport.getLongitude());
			address.setText(this.pushReport.getAddress());
			List<Image> images = this.pushReport.getImages();


			if (images.size() == 0) {
				horizontalScrollView.setVisibility(View.GONE);
				attach.setVisibility(View.GONE);


			}
			if (images.size() > 0)
				pictures1 = images.get(0).getImageSourceUrl();
			if (images.size() > 1)
				pictures2 = images.get(1).getImageSourceUrl();
			if (images.size() > 2)
				pictures3 = images.get(2).getImageSourceUrl();
			if (images.size() > 3)
				pictures4 = images.get(3).getImageSourceUrl();


			File file1 = null;
			File file2 = null;
			File file3 = null;
			File file4 = null;


			if (StringUtils.hasLength(pictures1))
				file1 = new File(pictures1.replace("file://", ""));
			if (StringUtils.hasLength(pictures2))
				file2 = new File(pictures2.replace("file://", ""));

			if (StringUtils.hasLength(pictures3))
				file3 = new File(pictures3.replace("file://", ""));
			if (StringUtils.hasLength(pictures4))
				file4 = new File(pictures4.replace("file://", ""));

			if (file1 != null) {
				if (file1.exists()) {
					myBitmap1 = BitmapFactory.decodeFile(file1.getAbsolutePath());
					photo1.setVisibility(View.VISIBLE);
					photo1.setImageBitmap(myBitmap1);

				} else {

					if (StringUtils.hasLength(pictures1)) {
						photo1.setVisibility(View.VISIBLE);
						Picasso.get().load(pictures1).into(photo1);
					}
				}
			} else {

				if (StringUtils.hasLength(pictures1)) {
					photo1.setVisibility(View.VISIBLE);
					Picasso.get().load(pictures1).into(photo1);
				}

			}

			if (file2 != null) {

				if (file2.exists()) {
					myBitmap2 = BitmapFactory.decodeFile(file2.getAbsolutePath());
					photo2.setVisibility(View.VISIBLE);
					photo2.setImageBitmap(myBitmap2);


				} else {
					if (StringUtils.hasLength(pictures2))  {
						photo2.setVisibility(View.VISIBLE);
						Picasso.get().load(pictures2).into(photo2);
					}
				}
			} else {

				if (StringUtils.hasLength(pictures2))  {
					photo2.setVisibility(View.VISIBLE);
					Picasso.get().load(pictures2).into(photo2);
				}

			}

			if (file3 != null) {

				if (file3.exists()) {
					myBitmap3 = BitmapFactory.decodeFile(file3.getAbsolutePath());
					photo3.setVisibility(View.VISIBLE);
					photo3.setImageBitmap(myBitmap3);
				} else {
					if (StringUtils.hasLength(pictures3)) {
						photo3.setVisibility(View.VISIBLE);
						Picasso.get().load(pictures3).into(photo3);
					}

				}
			} else {

				if (StringUtils.hasLength(pictures3)) {
					photo3.setVisibility(View.VISIBLE);
					Picasso.get().load(pictures3).into(photo3);
				}

			}

			if (file4 != null) {

				if (file4.exists()) {
					myBitmap4 = BitmapFactory.decodeFile(file4.getAbsolutePath());
					photo4.setVisibility(View.VISIBLE);
					photo4.setImageBitmap(myBitmap4);

				} else {
					if (StringUtils.hasLength(pictures4))  {
						photo4.setVisibility(View.VISIBLE);
						Picasso.get().load(pictures4).into(photo4);
					}

				}
			} else {
				if (StringUtils.hasLength(pictures4))  {
					photo4.setVisibility(View.VISIBLE);
					Picasso.get().load(pictures4).into(photo4);
				}

			}


			photo1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ReportDetailActivity.this, ViewPhotoActivity.class);
					intent.putExtra("photo", pictures1);
					startActivity(intent);
				}
			});

			photo2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ReportDetailActivity.this, ViewPhotoActivity.class);
					intent.putExtra("photo", pictures2);
					startActivity(intent);
				}
			});

			photo3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ReportDetailActivity.this, ViewPhotoActivity.class);
					intent.putExtra("photo", pictures3);
					startActivity(intent);
				}
			});

			photo4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ReportDetailActivity.this, ViewPhotoActivity.class);
					intent.putExtra("photo", pictures4);
					startActivity(intent);
				}
			});


			MapsInitializer.initialize(getApplicationContext());
			mMapView.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap mMap) {
					map = mMap;
					CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));
					CameraUpdate zoom = CameraUpdateFactory.zoomTo(18);
					MarkerOptions markerOptions = new MarkerOptions();
					markerOptions.position(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));
					map.addMarker(markerOptions);
					map.moveCamera(center);
					map.animateCamera(zoom);
					// Here the refresh depends only on connectivity, since there is no cached row
					// whose column 2 could be checked.
					if (Connectivity.isOnline(ReportDetailActivity.this)) {
						new HttpReportsRequestTask().execute();
					}


				}
			});


		}
	}

	/**
	 * Called only after getData found the row, so moveToFirst lands on a row and getInt(0) reads
	 * its LastUpdateDate.
	 */
	private int getLastUpdateDate(int reportId) {


			final SQLiteDatabase db = databaseHelper.getReadableDatabase();

			final Cursor cursor = db.rawQuery(
					"SELECT LastUpdateDate FROM Report WHERE ReportId=? ", new String[]{String.valueOf(reportId)});
			cursor.moveToFirst();

			try {
				return cursor.getInt(0);
			} finally {
				cursor.close();
			}
		}


	/**
	 * Returns an open cursor over every picture row of the report, placeholder included; onCreate
	 * closes it after copying up to four paths.
	 */
	private Cursor getImages(long Id) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();


		Cursor image = db.rawQuery("SELECT *FROM Pictures WHERE ReportId=? ", new String[]{String.valueOf(Id)});

		return image;
	}

	@Override
	protected void onResume() {

		super.onResume();
		mMapView.onResume();

	}

	@Override
	protected void onPause() {
		// The map is paused before the activity, the reverse of onResume's order.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Closes the Report cursor that was kept open for onMapReady.
		mMapView.onDestroy();
		if (cursor != null)
			cursor.close();
		super.onDestroy();
	}

	/**
	 * Updates the date of the lastView column
	 * @param reportId
	 */
	private void updateViewDate(int reportId,  int  lastUpdateDate) {

		// Writes LastViewDate as one more than the given last-update time, e.g. 1000 gives 1001,
		// so the stored view date is later than the last update. An id with no row changes
		// nothing. An input of Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();


		values.put("LastViewDate", lastUpdateDate+1);


		db.update("Report", values, "ReportId = ?", new String[]{String.valueOf(reportId)});


	}


	/**
	 * Returns the OrganizationDescription for the organizationId field, or null when no row
	 * matches; onCreate hides the organization line on null. The cursor is closed in finally after
	 * the value is read.
	 */
	public String getOrganizationbyId() {
		final SQLiteDatabase db = databaseHelper.getReadableDatabase();

		final Cursor cursor = db.rawQuery(
				"SELECT OrganizationDescription FROM Organization WHERE OrganizationId=? ", new String[]{String.valueOf(organizationId)});
		cursor.moveToFirst();

		try {
			return cursor.getCount() > 0 ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}

	}

	/**
	 * Same pattern as the organization lookup, giving CategoryName for categoryId or null.
	 */
	public String getCategorybyId() {
		final SQLiteDatabase db = databaseHelper.getReadableDatabase();

		final Cursor cursor = db.rawQuery(
				"SELECT CategoryName FROM Category WHERE CategoryId=? ", new String[]{String.valueOf(categoryId)});
		cursor.moveToFirst();

		try {
			return cursor.getCount() > 0 ? cursor.getString(0) : null;

		} finally {
			cursor.close();
		}
	}


	/**
	 * Same pattern again, giving OfficeName for officeId or null.
	 */
	public String getOfficebyId() {
		final SQLiteDatabase db = databaseHelper.getReadableDatabase();


		final Cursor cursor = db.rawQuery(
				"SELECT OfficeName FROM Office WHERE OfficeId=? ", new String[]{String.valueOf(officeId)});
		cursor.moveToFirst();

		try {
			return cursor.getCount() > 0 ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}

	}


	/**
	 * Apply new customization on Actionbar
	 */

	private void actionbarCustomization(){

		/*
		 * Customize the ActionBar use the custom_actionbar.xml resource
		 */
		LayoutInflater mInflater = LayoutInflater.from(this);
		// Inflated without a parent because the action bar takes the view as its custom view
		// below.
		View customActionBarView = mInflater.inflate(R.layout.custom_actionbar,null);

		//Instantiate the customActionBar XML
		customActionBarTitle = customActionBarView.findViewById(R.id.title_text);

		Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Medium.ttf");
		customActionBarTitle.setTypeface(custom_font);
		// The title is a fixed string, not a resource.
		customActionBarTitle.setText("Segnalazione");

		//Set the listener on the home button
		back =  customActionBarView.findViewById(R.id.back);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button just finishes this activity.
				finish();
			}
		});

		history=customActionBarView.findViewById(R.id.history);
		history.setVisibility(View.VISIBLE);
		history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReportDetailActivity.this, HistoricalActivity.class);
				// Passes the reportId field, i.e. the "ReportId" extra, to the history screen.
				intent.putExtra("ReportId",reportId);
				startActivity(intent);


			}
		});


		/*
		 * Assign the customized ActionBar to the actionbar
		 */
		ActionBar actionBar = getActionBar();
		// setDisplayOptions with a single flag replaces all display options, so only the custom
		// view is shown and the default title and home are not.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(customActionBarView);

	}




	/**
	 * Insert path for a report not yet cached, writing the same Report columns as updateData.
	 * Category, organization and office are inserted or updated by id. A report without images
	 * gets one placeholder Pictures row, while images and history entries are inserted only when
	 * their ids are not stored. Existing image and history rows are left untouched here.
	 */
	public void saveData(Report report) {

		SQLiteDatabase db = databaseHelper.getWritableDatabase();



		ContentValues values = new ContentValues();


		values.put("isSend", 1);
		values.put("ReportId", report.getReportId());
		values.put("Title", report.getTitle());
		values.put("Description", report.getDescription());
		values.put("CurrentState", report.getCurrentState());
		values.put("CurrentStateLabel", report.getCurrentStateLabel());
		values.put("AuthorUsername", report.getAuthorUsername());
		values.put("ShowAuthorInfo", report.isShowAuthorInfo());
		values.put("Latitude", String.valueOf(report.getLatitude()));
		values.put("Longitude", String.valueOf(report.getLongitude()));
		values.put("Address", report.getAddress());
		values.put("CategoryId", report.getCategory().getCategoryId());
		values.put("OrganizationId", report.getOrganization().getOrganizationId());
		values.put("OfficeId", report.getOffice().getOfficeId());

		values.put("CreationDate", report.getCreationDate());
		values.put("LastUpdateDate", report.getLastUpdateDate());
		values.put("ResolutionEstimationStartDate", report.getResolutionEstimationStartDate());
		values.put("ResolutionEstimationEndDate", report.getResolutionEstimationEndDate());
		values.put("AcceptPrivacy", 1);
		values.put("Geoformat", "WGS84_Decimal");




		// SQLiteDatabase.insert returns -1 on a constraint failure without throwing, and the
		// method carries on with the related rows.
		db.insert("Report", null, values);


		Cursor category =searchByCategoryId(report);
		ContentValues categoriaValues = new ContentValues();

		categoriaValues.put("CategoryId", report.getCategory().getCategoryId());
		categoriaValues.put("CategoryName", report.getCategory().getCategoryName());
		categoriaValues.put("CategoryDescription", report.getCategory().getCategoryDescription());
		if ( category.getCount()<=0) {
			db.insert("Category", null, categoriaValues);
		} else
			db.update("Category", categoriaValues, "CategoryId = ?", new String[]{String.valueOf(report.getCategory().getCategoryId())});
		category.close();

		Cursor organization =searchByOrganizationId(report);
		ContentValues organizationValues = new ContentValues();


		organizationValues.put("OrganizationId", report.getOrganization().getOrganizationId());
		organizationValues.put("OrganizationName", report.getOrganization().getOrganizationName());
		organizationValues.put("OrganizationDescription", report.getOrganization().getOrganizationDescription());


		if (  organization.getCount()<=0) {
			db.insert("Organization", null, organizationValues);
		} else
			db.update("Organization", organizationValues, "OrganizationId = ?", new String[]{String.valueOf(report.getOrganization().getOrganizationId())});
		organization.close();

		Cursor office =searchByOfficeId(report);
		ContentValues officeValues = new ContentValues();
		officeValues.put("OfficeId", report.getOffice().getOfficeId());
		officeValues.put("OfficeName", report.getOffice().getOfficeName());
		officeValues.put("OfficeDescription", report.getOffice().getOfficeName());

		if ( office.getCount()<=0) {
			db.insert("Office", null, officeValues);
		} else
			db.update("Office", officeValues, "OfficeId = ?", new String[]{String.valueOf(report.getOffice().getOfficeId())});
		office.close();

		// The placeholder has an empty source URL and no image id, which is what onCreate checks
		// to hide the photo strip.
		if(report.getImages().size()<=0){
			ContentValues image_values = new ContentValues();

			image_values.put("imageSourceUrl", "");
			image_values.put("ReportId", report.getReportId());


			db.insert("Pictures", null, image_values);
		}

		for (Image image : report.getImages()) {


			boolean imageResult = searchImageId(image.getImageId());




			if (  !imageResult) {

				ContentValues image_values = new ContentValues();

				image_values.put("imageId", image.getImageId());
				image_values.put("imageThumbUrl", image.getImageThumbUrl());
				image_values.put("imageSourceUrl", image.getImageSourceUrl());
				image_values.put("ReportId", report.getReportId());


				db.insert("Pictures", null, image_values);
			}
		}

		for (ActivityHistoryEntry activityHistoryEntry : report.getActivityHistoryEntries()) {


			boolean activityHistoryEntryResult = searchActivityHistoryEntryId(activityHistoryEntry.getActivityHistoryEntryId());




			if (  !activityHistoryEntryResult) {

				ContentValues activityHistoryEntryValues = new ContentValues();

				activityHistoryEntryValues.put("ActivityHistoryEntryId", activityHistoryEntry.getActivityHistoryEntryId());
				activityHistoryEntryValues.put("PublicNote", activityHistoryEntry.getPublicNote());
				activityHistoryEntryValues.put("StateBefore", activityHistoryEntry.getStateBefore());
				activityHistoryEntryValues.put("StateBeforeLabel", activityHistoryEntry.getStateBeforeLabel());
				activityHistoryEntryValues.put("StateAfter", activityHistoryEntry.getStateAfter());



				activityHistoryEntryValues.put("StateAfterLabel", activityHistoryEntry.getStateAfterLabel());
				activityHistoryEntryValues.put("DriverFullName", activityHistoryEntry.getDriverFullName());
				activityHistoryEntryValues.put("EventRaised", activityHistoryEntry.getEventRaised());
				activityHistoryEntryValues.put("ActivityDate", activityHistoryEntry.getActivityDate());
				activityHistoryEntryValues.put("reportId", report.getReportId());
				activityHistoryEntryValues.put("ActivityDate", activityHistoryEntry.getActivityDate());
				activityHistoryEntryValues.put("IsDriverRepoter", activityHistoryEntry.getIsDriverRepoter());


				db.insert("ActivityHistoryEntry", null, activityHistoryEntryValues);
			}
		}


	}




	/**
	 * Returns an open cursor over the category matching the report's category id; updateData and
	 * saveData only count its rows and close it.
	 */
	public Cursor searchByCategoryId(Report report) {
		SQLiteDatabase db=databaseHelper.getReadableDatabase();
		Cursor category = db.rawQuery("SELECT* FROM Category cat WHERE cat.CategoryId=? ", new String[]{String.valueOf(report.getCategory().getCategoryId())});
		return category;
	}

	/**
	 * Same as the category search, for the report's organization id.
	 */
	public Cursor searchByOrganizationId(Report report) {
		SQLiteDatabase db=databaseHelper.getReadableDatabase();
		Cursor organization = db.rawQuery("SELECT* FROM Organization org WHERE org.OrganizationId=? ", new String[]{String.valueOf(report.getOrganization().getOrganizationId())});

		return organization;
	}

	/**
	 * Same as the category search, for the report's office id.
	 */
	public Cursor searchByOfficeId(Report report) {
		SQLiteDatabase db=databaseHelper.getReadableDatabase();
		Cursor off = db.rawQuery("SELECT* FROM Office off WHERE off.OfficeId=? ", new String[]{String.valueOf(report.getOffice().getOfficeId())});

		return off;
	}

	private void deleteImagebyReportId(int reportId) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		// Removes every picture row of the report, the empty placeholder included, so updateData
		// can insert the full image list afresh.
		db.delete("Pictures", "ReportId=?", new String[]{String.valueOf(reportId)});
	}


	/**
	 * True when at least one Pictures row has this image id. The count is taken before the finally
	 * block closes the cursor.
	 */
	private boolean searchImageId(int imageId) {
		SQLiteDatabase db=databaseHelper.getReadableDatabase();
		Cursor image = db.rawQuery("SELECT *FROM Pictures WHERE imageId=? ", new String[]{String.valueOf(imageId)});
		try {
			return image.getCount()==0? false:true;
		} finally {
			image.close();
		}

	}


	/**
	 * True when at least one history row has this entry id; the cursor is closed in finally.
	 */
	private boolean searchActivityHistoryEntryId(int activityHistoryEntryId) {
		SQLiteDatabase db=databaseHelper.getReadableDatabase();
		Cursor historyEntry = db.rawQuery("SELECT *FROM ActivityHistoryEntry WHERE ActivityHistoryEntryId=? ", new String[]{String.valueOf(activityHistoryEntryId)});
		try {
			return historyEntry.getCount()==0? false:true;
		} finally {
			historyEntry.close();
		}

	}


	/**
	 * Input is epoch seconds. Casting to long before multiplying by 1000 keeps large values from
	 * overflowing int, e.g. 1000000000 s becomes 1000000000000 ms, above int's maximum.
	 * SimpleDateFormat uses the device's default time zone, so 86400 prints "02/01/1970 00:00"
	 * when that zone is UTC.
	 */
	public static String ConvertFromUnixEpochToString(int unixTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		String time = sdf.format(new Date(((long) unixTime) * 1000));
		return time;

	}

	/**
	 * Selects only the source URL column for a report's pictures and returns the cursor open; the
	 * caller must close it.
	 */
	public Cursor getImagebyReportId(int reportId) {
		SQLiteDatabase db=databaseHelper.getReadableDatabase();
		Cursor imm = db.rawQuery("SELECT pic.ImageSourceUrl FROM Pictures pic WHERE pic.ReportId=? ", new String[]{String.valueOf(reportId)});

		return imm;
	}




}
