/*
 * Shows one locally stored report read from the SQLite Report and Pictures tables, with its text,
 * author-visibility switch, up to four photos and a map marker, and lets the user send it to the
 * server. onCreate builds the action bar first, because that is where the send button is created,
 * then reads the ReportId extra, loads the report row into the shared cursor field and stamps its
 * view time. The send button starts HttpSendReport, which builds the request from the view text,
 * the cursor and the decoded bitmaps. When the server replies, updateData re-keys the local rows
 * to the server's id and marks them sent, and the app then goes back to MainActivity.
 */
package com.dalberen.epart.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.introspect.VisibilityChecker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dalberen.epart.AsyncTask2;
import com.dalberen.epart.MainActivity;
import com.dalberen.epart.R;
import com.dalberen.epart.configuration.Constant;
import com.dalberen.epart.utils.ApiSpringFramework;
import com.dalberen.epart.utils.Connectivity;
import com.dalberen.epart.utils.DatabaseHelper;
import com.dalberen.epart.utils.MyCustomException;
import com.dalberen.epart.utils.RestUtil;
import com.dalberen.epart.utils.dto.Report;
import com.dalberen.epart.utils.dto.ReportMetaData;
import com.dalberen.epart.utils.dto.ReportResponse;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class ViewReportUnsendActivity extends Activity implements OnMapReadyCallback {

    /**
     * Form views; object holds the report subject and description opens a full-text view on tap.
     */
    EditText object, description;
    TextView address, site_problem, problem, attach, hidden, info;
    ImageView photo1, photo2, photo3, photo4;
    TextView send;
    Switch sw;

    /**
     * Elapsed-realtime of the last accepted photo tap. All four photo listeners share it, so it
     * blocks a second photo screen from any photo within one second.
     */
    long lastClick;
    private MapView mMapView;

    int reportId;
    /**
     * Report row for reportId, positioned on its first row by getData. It stays open for the
     * activity's life because the send task and updateData read columns 1, 8, 9 and 10 from it.
     */
    Cursor cursor;

    private DatabaseHelper databaseHelper;
    ProgressDialog progressDialog;

    ObjectMapper objectMapper = new ObjectMapper();

    Report pushReport;

    String pictures1, pictures2, pictures3, pictures4;
    /**
     * Base64 JPEG strings built by doInBackground and attached to the request only when non-empty.
     */
    ArrayList<String> base64Picture = new ArrayList<>();
    /**
     * Parsed by onMapReady. The "0" defaults would put the marker at 0,0, but onCreate overwrites
     * them from the cursor before it asks for the map.
     */
    String latitude = "0";
    String longitude = "0";

    /**
     * Set only when a picture path points to an existing local file. Pictures loaded by Picasso
     * from a URL leave these null, so they are not sent.
     */
    Bitmap myBitmap1 = null;
    Bitmap myBitmap2 = null;
    Bitmap myBitmap3 = null;
    Bitmap myBitmap4 = null;

    /**
     * Formats as day/month/year hours:minutes on a 24-hour clock. today is captured when the
     * activity is constructed, so the report date sent is that moment, not the moment of the tap.
     */
    DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    Date today = Calendar.getInstance().getTime();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_report);

        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Light.ttf");
        Typeface typeFaceMedium = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Medium.ttf");
        mMapView = (MapView) findViewById(R.id.map);
        // MapView needs its host's lifecycle forwarded, starting with onCreate here and continuing
        // in onResume, onPause and onDestroy.
        mMapView.onCreate(savedInstanceState);

        // Runs before anything touches send, since send is only assigned inside this method.
        actionbarCustomization();
        // Must run before getData and updateViewDate so reportId holds the ReportId extra; without
        // that extra reportId stays 0.
        getDataFromExtras();

        // Must exist before getData, getImages and updateViewDate, which all open databases
        // through it.
        databaseHelper = new DatabaseHelper(this);

        object = (EditText) findViewById(R.id.object);
        description = (EditText) findViewById(R.id.description);
        address = (TextView) findViewById(R.id.address);
        site_problem = (TextView) findViewById(R.id.site_problem);
        problem = (TextView) findViewById(R.id.problem);
        attach = (TextView) findViewById(R.id.attach);
        hidden = (TextView) findViewById(R.id.hidden);
        info = (TextView) findViewById(R.id.info);
        sw = (Switch) findViewById(R.id.onoff);

        object.setTypeface(typeFace);
        description.setTypeface(typeFace);
        problem.setTypeface(typeFace);
        site_problem.setTypeface(typeFace);
        attach.setTypeface(typeFace);
        hidden.setTypeface(typeFaceMedium);
        info.setTypeface(typeFace);
        address.setTypeface(typeFaceMedium);

        photo1 = (ImageView) findViewById(R.id.photo1);
        photo2 = (ImageView) findViewById(R.id.photo2);
        photo3 = (ImageView) findViewById(R.id.photo3);
        photo4 = (ImageView) findViewById(R.id.photo4);

        // getData needs a Report row for reportId to exist; the cursor reads below assume it is
        // positioned on that row.
        cursor = getData(reportId);
        updateViewDate(reportId);

        // A value of 1 in column 2 marks an already sent report, so the send button is hidden.
        if (cursor.getInt(2) == 1) {
            send.setVisibility(View.GONE);
        }

        // assign the data
        object.setText(cursor.getString(3));
        description.setText(cursor.getString(4));
        // Passes the current text, including any edits, to the full-text screen.
        description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ViewReportUnsendActivity.this, ViewDescriptionActivity.class);
                intent.putExtra("description", description.getText().toString());
                startActivity(intent);
            }
        });
        latitude = cursor.getString(9);
        longitude = cursor.getString(10);
        address.setText(cursor.getString(11));

        // The switch is inverted relative to column 8: a stored 1 turns it off and any other value
        // turns it on. doInBackground sends the raw column value, not the switch state.
        if (cursor.getInt(8) == 1) {
            sw.setChecked(false);
        } else {
            sw.setChecked(true);
        }

        // assign the images

        Cursor curImages = getImages(reportId);
        // Fills up to four slots in row order. With two picture rows, pictures1 and pictures2 come
        // from rows 0 and 1, and getCount() of 2 fails the later tests, so pictures3 and pictures4
        // stay null. moveToNext past the end is harmless because each read is guarded by the
        // count.
        if (curImages.getCount() > 0) {
            pictures1 = curImages.getString(3);

        }
        // Moves on even when the previous test failed; reads stay correct because each later test
        // requires a larger count.
        curImages.moveToNext();
        if (curImages.getCount() > 1) {
            pictures2 = curImages.getString(3);

        }
        curImages.moveToNext();
        if (curImages.getCount() > 2) {
            pictures3 = curImages.getString(3);

        }
        curImages.moveToNext();
        if (curImages.getCount() > 3) {
            pictures4 = curImages.getString(3);

        }
        curImages.close();

        // A File is made only for a non-empty path. A null file therefore means the slot has no
        // picture at all, and the container is hidden only when all four are null.
        File newFile1 = null, newFile2 = null, newFile3 = null, newFile4 = null;

        if (StringUtils.hasLength(pictures1)) {
            newFile1 = new File(pictures1.replace("file://", ""));
        }
        if (StringUtils.hasLength(pictures2)) {
            newFile2 = new File(pictures2.replace("file://", ""));
        }

        if (StringUtils.hasLength(pictures3)) {
            newFile3 = new File(pictures3.replace("file://", ""));
        }

        if (StringUtils.hasLength(pictures4)) {
            newFile4 = new File(pictures4.replace("file://", ""));
        }

        if (newFile1 == null && newFile2 == null && newFile3 == null && newFile4 == null) {
            findViewById(R.id.photo_container).setVisibility(View.GONE);
        }

        // Each slot has three cases. An existing local file is decoded into its bitmap so it can
        // be sent later. A path that is not a local file is handed to Picasso as a URL. An empty
        // slot leaves the ImageView at its layout visibility.
        if (newFile1 != null) {
            if (newFile1.exists()) {
                myBitmap1 = BitmapFactory.decodeFile(newFile1.getAbsolutePath());
                photo1.setVisibility(View.VISIBLE);
                photo1.setImageBitmap(myBitmap1);
            } else if (StringUtils.hasLength(pictures1)) {

                photo1.setVisibility(View.VISIBLE);
                Picasso.get().load(pictures1).into(photo1);
            }
        } else {
            // Reached only when pictures1 is empty. A File was built for every non-empty path, so
            // this inner test always fails.
            if (StringUtils.hasLength(pictures1)) {

                photo1.setVisibility(View.VISIBLE);
                Picasso.get().load(pictures1).into(photo1);
            }
        }

        if (newFile2 != null) {
            if (newFile2.exists()) {
                myBitmap2 = BitmapFactory.decodeFile(newFile2.getAbsolutePath());
                photo2.setVisibility(View.VISIBLE);
                photo2.setImageBitmap(myBitmap2);
            } else if (StringUtils.hasLength(pictures2)) {

                photo2.setVisibility(View.VISIBLE);
                Picasso.get().load(pictures2).into(photo2);
            }
        } else {
            if (StringUtils.hasLength(pictures2)) {

                photo2.setVisibility(View.VISIBLE);
                Picasso.get().load(pictures2).into(photo2);
            }
        }

        if (newFile3 != null) {
            if (newFile3.exists()) {
                myBitmap3 = BitmapFactory.decodeFile(newFile3.getAbsolutePath());
                photo3.setVisibility(View.VISIBLE);
                photo3.setImageBitmap(myBitmap3);
            } else if (StringUtils.hasLength(pictures3)) {

                photo3.setVisibility(View.VISIBLE);
                Picasso.get().load(pictures3).into(photo3);
            }
        } else {
            if (StringUtils.hasLength(pictures3)) {
                photo3.setVisibility(View.VISIBLE);
                Picasso.get().load(pictures3).into(photo3);
            }
        }

        if (newFile4 != null) {
            if (newFile4.exists()) {
                myBitmap4 = BitmapFactory.decodeFile(newFile4.getAbsolutePath());
                photo4.setVisibility(View.VISIBLE);
                photo4.setImageBitmap(myBitmap4);
            } else if (StringUtils.hasLength(pictures4)) {

                photo4.setVisibility(View.VISIBLE);
                Picasso.get().load(pictures4).into(photo4);
            }
        } else {
            if (StringUtils.hasLength(pictures4)) {

                photo4.setVisibility(View.VISIBLE);
                Picasso.get().load(pictures4).into(photo4);
            }
        }

        // Debounce example: taps at 10,000 ms and 10,600 ms leave a 600 ms gap, so the second is
        // ignored. A tap at 11,100 ms is 1,100 ms after the last accepted one and opens the
        // viewer.
        photo1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClick < 1000) {
                    return;
                }
                lastClick = SystemClock.elapsedRealtime();
                Intent intent = new Intent(ViewReportUnsendActivity.this, ViewPhotoActivity.class);
                intent.putExtra("photo", pictures1);
                startActivity(intent);
            }
        });
        photo2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClick < 1000) {
                    return;
                }
                lastClick = SystemClock.elapsedRealtime();
                Intent intent = new Intent(ViewReportUnsendActivity.this, ViewPhotoActivity.class);
                intent.putExtra("photo", pictures2);
                startActivity(intent);
            }
        });
        photo3.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClick < 1000) {
                    return;
                }
                lastClick = SystemClock.elapsedRealtime();
                Intent intent = new Intent(ViewReportUnsendActivity.this, ViewPhotoActivity.class);
                intent.putExtra("photo", pictures3);
                startActivity(intent);
            }
        });
        photo4.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClick < 1000) {
                    return;
                }
                lastClick = SystemClock.elapsedRealtime();
                Intent intent = new Intent(ViewReportUnsendActivity.this, ViewPhotoActivity.class);
                intent.putExtra("photo", pictures4);
                startActivity(intent);
            }
        });

        // Initializes the Maps classes before the async request. onMapReady then reads latitude
        // and longitude, which were already set from the cursor above.
        MapsInitializer.initialize(this);
        mMapView.getMapAsync(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        // Paused before super, the reverse of onResume's order, so the map stops before the
        // activity does.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        // The report cursor is read until the send completes, so it is released only here.
        cursor.close();
        super.onDestroy();
    }

    /**
     * Returns every Pictures row for the report, already moved to the first row. When nothing
     * matches, moveToFirst fails and the caller must check getCount() before reading. The caller
     * closes the cursor.
     */
    private Cursor getImages(long _id) {
        Cursor mCursor = null;
        SQLiteDatabase db;
        db = databaseHelper.getReadableDatabase();

        mCursor = db.rawQuery("SELECT *" + " FROM Pictures" + " WHERE ReportId=? ", new String[]{
                String.valueOf(_id)});

        mCursor.moveToFirst();

        return mCursor;
    }

    /**
     * Replaces the default action bar with a custom view holding the title, the back arrow and the
     * send button, and assigns the send field used later in onCreate.
     */
    private void actionbarCustomization() {
        getActionBar().setTitle(getString(R.string.report_detail));

        LayoutInflater inflater = LayoutInflater.from(this);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Medium.ttf");

        View view_actionbar = inflater.inflate(R.layout.custom_actionbar, null);
        TextView title = (TextView) view_actionbar.findViewById(R.id.title_text);
        title.setText(getString(R.string.report_detail));
        title.setTypeface(font);

        ImageView back = (ImageView) view_actionbar.findViewById(R.id.back);

        send = (TextView) view_actionbar.findViewById(R.id.save);
        send.setText(getString(R.string.send_report));
        send.setTextColor(getResources().getColor(R.color.orange));

        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(view_actionbar);

        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without a connection it never starts the task. It shows a dialog whose OK closes
                // this screen and the activity held in MainActivity.mactivity, then starts a fresh
                // MainActivity.
                if (Connectivity.isOnline(getApplicationContext())) {
                    new HttpSendReport().execute();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ViewReportUnsendActivity.this);
                    builder.setMessage(getString(R.string.no_connection)).setTitle(getString(R.string.app_name));
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ViewReportUnsendActivity.this.finish();
                            MainActivity.mactivity.finish();
                            Intent intent = new Intent(ViewReportUnsendActivity.this, MainActivity.class);
                            startActivity(intent);
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });

    }

    /**
     * Same query pattern as getImages but on the Report table. The returned cursor becomes the
     * activity's cursor field and is closed in onDestroy.
     */
    public Cursor getData(long _id) {
        Cursor mCursor = null;
        SQLiteDatabase db;
        db = databaseHelper.getReadableDatabase();

        mCursor = db.rawQuery("SELECT *" + " FROM Report" + " WHERE ReportId=? ", new String[]{
                String.valueOf(_id)});

        mCursor.moveToFirst();

        return mCursor;
    }

    /**
     * reportId is left unchanged when there are no extras or no ReportId key.
     */
    private void getDataFromExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("ReportId")) {
                this.reportId = extras.getInt("ReportId");
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Both strings come from the cursor and go through Double.parseDouble, so a non-numeric
        // value throws here. Centers the camera and then animates to zoom level 15.
        CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(latitude),
                Double.parseDouble(longitude)));
        CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);

        MarkerOptions mp = new MarkerOptions();
        mp.position(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));

        googleMap.addMarker(mp);
        googleMap.moveCamera(center);
        googleMap.animateCamera(zoom);
    }

    /**
     * Marks the local report as sent and moves it to the server's id. Both updates find rows by
     * column 1 of the row loaded in onCreate, so the Report row and its Pictures rows all take the
     * new ReportId together. Timestamps are whole seconds, e.g. 5,000 ms / 1000 = 5, cast to int.
     */
    private void updateData(int reportId) {

        // The fixed state strings and isSend = 1 written here are what makes onCreate hide the
        // send button when the report is opened again.
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        ContentValues args = new ContentValues();
        args.put("ReportId", reportId);
        args.put("isSend", 1);
        args.put("CurrentState", "Pending");
        args.put("CurrentStateLabel", "In Approvazione");
        args.put("LastUpdateDate", (int) (System.currentTimeMillis() / 1000));
        args.put("LastViewDate", (int) (System.currentTimeMillis() / 1000));
        db.update("Report", args, "ReportId = ?", new String[]{
                String.valueOf(cursor.getInt(1))});

        ContentValues args2 = new ContentValues();
        args2.put("ReportId", reportId);
        db.update("Pictures", args2, "ReportId = ?", new String[]{
                String.valueOf(cursor.getInt(1))});
    }

    /**
     * Stamps LastViewDate in epoch seconds on the report just opened. Called from onCreate with
     * the id taken from the extras.
     */
    private void updateViewDate(int reportId) {

        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        ContentValues args = new ContentValues();
        args.put("LastViewDate", (int) (System.currentTimeMillis() / 1000));
        db.update("Report", args, "ReportId = ?", new String[]{
                String.valueOf(reportId)});
    }

    /**
     * Posts the report to the create-report service. onPostExecute receives null for any failure,
     * and the failure dialog follows. On success it updates the local rows before showing its
     * dialog.
     */
    private class HttpSendReport extends AsyncTask2<Void, Void, ReportResponse> {

        String AccessToken;
        String addressParam, descriptionParam, subjectParam;

        @Override
        protected void onPreExecute() {
            // Shows a non-cancelable dialog for the length of the request; dismissDialog closes it
            // in onPostExecute.
            createProgressDialog();

            // When no token is stored, AccessToken stays null and is sent as such.
            String accTokenFromPreferences = readFromSharedPreferencesByKey(Constant.CURRENT_USER_ACCESS_TOKEN);
            if (StringUtils.hasLength(accTokenFromPreferences)) {
                AccessToken = accTokenFromPreferences;
            }

            // Copies the current view text into fields so doInBackground works from plain strings;
            // an edited subject or description is what gets sent.
            addressParam = address.getText().toString();
            descriptionParam = description.getText().toString();
            subjectParam = object.getText().toString();

        }

        @Override
        protected ReportResponse doInBackground(Void params) {
            try {

                String url = getApplicationContext().getString(R.string.base_url) + Constant.URL_CREATE_REPORT_SERVICE;

                ReportMetaData reportMetaData = new ReportMetaData();
                // Fixed values: privacy accepted as 1 and coordinates in decimal WGS84. Latitude
                // and longitude are re-read from the cursor rather than taken from the fields.
                reportMetaData.setAcceptPrivacy(1);
                reportMetaData.setAccessToken(AccessToken);
                reportMetaData.setAddress(addressParam);
                reportMetaData.setDate(df.format(today));
                reportMetaData.setDescription(descriptionParam);
                reportMetaData.setGeoformat("WGS84_Decimal");
                reportMetaData.setLatitude(cursor.getString(9));
                reportMetaData.setLongitude(cursor.getString(10));

                // Each existing bitmap is re-encoded as quality-100 JPEG and Base64 text in slot
                // order 1 to 4.
                if (myBitmap1 != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    myBitmap1.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    String encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                    // Index 0 is valid because the list is empty at this point. The later bitmaps
                    // are appended, so a skipped slot (e.g. bitmap 1 null and bitmap 2 present)
                    // leaves no gap.
                    base64Picture.add(0, encodedImage);
                }
                if (myBitmap2 != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    myBitmap2.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    String encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                    base64Picture.add(encodedImage);
                }
                if (myBitmap3 != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    myBitmap3.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    String encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                    base64Picture.add(encodedImage);
                }
                if (myBitmap4 != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    myBitmap4.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    String encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                    base64Picture.add(encodedImage);
                }

                if (!base64Picture.isEmpty()) {
                    reportMetaData.setPictures(base64Picture);
                }

                // Sends the raw column 8 value, the same value the switch reflects in inverted
                // form.
                reportMetaData.setShowAuthorInfo(cursor.getInt(8));
                reportMetaData.setSubject(subjectParam);

                HttpHeaders headers = ApiSpringFramework.GetHeaders(ViewReportUnsendActivity.this);
                HttpEntity<ReportMetaData> requestEntity = new HttpEntity<>(reportMetaData, headers);

                // Unknown response properties are ignored, and fields are bound at any visibility,
                // so ReportResponse can be filled even through private fields.
                objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                objectMapper.setVisibilityChecker(VisibilityChecker.Std.defaultInstance().withFieldVisibility(JsonAutoDetect.Visibility.ANY));

                RestTemplate restTemplate = ApiSpringFramework.GetRestTemplate();

                HttpEntity<ReportMetaData> mHttpEntity = new HttpEntity<ReportMetaData>(reportMetaData, headers);
                try {
                    // The body comes back as a generic Object, is written back to a JSON string
                    // and read again as ReportResponse, turning Jackson's generic map into the
                    // typed response. Both the error and the success branch return a non-null
                    // object.
                    ResponseEntity<Object> re = restTemplate.exchange(url, HttpMethod.POST, mHttpEntity, Object.class);
                    String responseStringBOdy = objectMapper.writeValueAsString(re.getBody());

                    if (RestUtil.isError(re.getStatusCode())) {
                        ReportResponse error = objectMapper.readValue(responseStringBOdy, ReportResponse.class);
                        return error;
                    } else {
                        ReportResponse reportResponse = objectMapper.readValue(responseStringBOdy, ReportResponse.class);
                        return reportResponse;
                    }
                } catch (RestClientException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                Log.e("User ME Update", e.getMessage(), e);
                if (e instanceof MyCustomException) {
                    Log.d("ERR", e.getMessage());
                } else {
                    Log.d("ERR", "An error occurred while trying to parse Login Response JSON object");
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ReportResponse reportResponse) {
            dismissDialog();
            if (reportResponse != null) {
                // Uses the server's report id as the new local ReportId. It must run before the
                // dialog, whose OK finishes this activity.
                updateData(reportResponse.getReportID());

                AlertDialog.Builder builder = new AlertDialog.Builder(ViewReportUnsendActivity.this);
                builder.setMessage(getString(R.string.report_send_succesfully)).setTitle(getString(R.string.app_name));
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ViewReportUnsendActivity.this.finish();
                        // Both dialogs end the same way: close this screen and the activity held
                        // in MainActivity.mactivity, then start a new MainActivity so its lists
                        // reload.
                        MainActivity.mactivity.finish();
                        Intent intent = new Intent(ViewReportUnsendActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ViewReportUnsendActivity.this);
                builder.setMessage(getString(R.string.report_not_send)).setTitle(getString(R.string.app_name));
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ViewReportUnsendActivity.this.finish();
                        MainActivity.mactivity.finish();
                        Intent intent = new Intent(ViewReportUnsendActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    private void createProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.send_in_progress));
        progressDialog.setMessage(getString(R.string.wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void dismissDialog() {
        // progressDialog is only created in onPreExecute, so it is null if no send has started.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Reads a string from the app's private preferences file and returns null when the key is
     * absent.
     */
    private String readFromSharedPreferencesByKey(String key) {
        SharedPreferences settings = getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        return settings.getString(key, null);
    }
}
