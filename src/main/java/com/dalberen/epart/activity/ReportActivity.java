package com.dalberen.epart.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalberen.epart.AsyncTask2;
import com.dalberen.epart.R;
import com.dalberen.epart.activity.ReportSteps.SecondStepReportFragment;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Hosts the report form. The position is the marker one when the intent carries it (as
 * DescriptionActivity passes it back), otherwise the device's last known fix; its address comes
 * from the Geocoder. Without any fix the form is shown without a position, and it is shown again
 * with the position once a single update arrives. Subject, description, switch and photos are
 * restored by the fragment itself from this activity's intent (so are subject, description and
 * switch typed before a late fix; photos added meanwhile are not carried over).
 */
public class ReportActivity extends FragmentActivity {

	TextView customActionBarTitle;
	ImageView back;
	/**
	 * lm stays null when the position comes from the intent, which is why onDestroy checks it.
	 */
	LocationManager lm;
	protected ProgressDialog progressDialog;

	LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// One fix is enough: the request left on the other provider is dropped too.
			lm.removeUpdates(this);
			showPosition(location.getLatitude(), location.getLongitude(), null);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@SuppressLint("MissingPermission")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionbarCustomization();
		setContentView(R.layout.activity_report);

		Bundle extras = getIntent().getExtras();
		// Either the flag or an address selects the marker coordinates, and missing doubles read
		// as 0.0. With the flag set and no address, the marker position is geocoded.
		if (extras != null && (extras.getBoolean("isCustomPositionAllowed") || extras.getString("customAddress") != null)) {
			showPosition(extras.getDouble("markerLatitude"), extras.getDouble("markerLongitude"), extras.getString("customAddress"));
			return;
		}

		// MyReports has already checked the location permission and that a provider is enabled.
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The GPS fix is preferred over the network fix, and the age of the fix is not checked.
		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location != null) {
			showPosition(location.getLatitude(), location.getLongitude(), null);
		} else {
			// Empty coordinates make the send button ask to wait for the position.
			showReportFragment("", "", null);
			if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				// A null looper delivers the callback on this, the main, thread. When both
				// providers are asked, the first fix wins and its callback cancels the other
				// request.
				lm.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null);
			}
			if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				lm.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (lm != null) {
			// This drops a single update still pending, so no callback reaches a destroyed
			// activity.
			lm.removeUpdates(locationListener);
		}
		super.onDestroy();
	}

	public void actionbarCustomization() {
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);

		customActionBarTitle = (TextView) mCustomView.findViewById(R.id.title_text);
		customActionBarTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Medium.ttf"));
		customActionBarTitle.setText(getString(R.string.report));

		back = (ImageView) mCustomView.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(mCustomView);
	}

	/**
	 * Shows the form for the position; a null address is looked up first.
	 */
	private void showPosition(double latitude, double longitude, String address) {
		// A known address skips the Geocoder and its progress dialog.
		if (address != null) {
			showReportFragment(String.valueOf(latitude), String.valueOf(longitude), address);
		} else {
			new GeocoderTask(latitude, longitude).execute();
		}
	}

	private void showReportFragment(String latitude, String longitude, String address) {
		EditText subject = (EditText) findViewById(R.id.object);
		if (subject != null) {
			// The form shown before the fix came is replaced: what was typed goes to the new one,
			// which restores it from the intent as after DescriptionActivity.
			getIntent().putExtra("subject", subject.getText().toString());
			getIntent().putExtra("description", ((EditText) findViewById(R.id.description)).getText().toString());
			// A checked switch is stored as 0 and an unchecked one as 1.
			getIntent().putExtra("showInfo", ((Switch) findViewById(R.id.onoff)).isChecked() ? 0 : 1);
		}
		Bundle bundle = new Bundle();
		// Coordinates travel as strings; an empty string means there is no position yet.
		bundle.putString("address", address);
		bundle.putString("latitude", latitude);
		bundle.putString("longitude", longitude);
		SecondStepReportFragment fragment = new SecondStepReportFragment();
		fragment.setArguments(bundle);
		// The fix or the geocoder result can arrive after onSaveInstanceState. A plain commit
		// would throw then, so state loss is allowed.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment)
				.commitAllowingStateLoss();
	}

	/**
	 * Reverse geocoding off the UI thread; the address lines of the first result are joined, and
	 * no result gives the "impossible to retrieve" text.
	 */
	private class GeocoderTask extends AsyncTask2<Void, Void, String> {
		double latitude, longitude;

		private GeocoderTask(double latitude, double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ReportActivity.this);
			progressDialog.setTitle(getString(R.string.address_in_progress));
			progressDialog.setMessage(getString(R.string.wait));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void param) {
			try {
				List<Address> addresses = new Geocoder(ReportActivity.this, Locale.getDefault())
						.getFromLocation(latitude, longitude, 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address address = addresses.get(0);
					StringBuilder text = new StringBuilder();
					// getMaxAddressLineIndex is -1 when there are no lines, which leaves the text
					// empty and returns null. Lines "A" and "B" give "A, B".
					for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
						if (text.length() > 0)
							text.append(", ");
						text.append(address.getAddressLine(i));
					}
					if (text.length() > 0)
						return text.toString();
				}
			} catch (IOException e) {
				// Any IOException, such as when no geocoding service is reachable, ends in the
				// fallback text.
				Log.e("ReportActivity", e.getMessage(), e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String address) {
			// A finishing activity gets no new fragment.
			if (isFinishing())
				return;
			progressDialog.dismiss();
			showReportFragment(String.valueOf(latitude), String.valueOf(longitude),
					address != null ? address : getString(R.string.impossible_retrieve_address));
		}
	}
}
