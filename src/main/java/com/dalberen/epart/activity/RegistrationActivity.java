/*
 * Sign-up screen: onCreate binds the six fields and the button, gives every text the light font
 * and wires the button. A click runs validate, and only a form without errors on a device that
 * Connectivity reports online starts HttpRegistrationTask. The task copies the field values into a
 * RegistrationModel before the request, posts it with the headers from ApiSpringFramework and
 * keeps the parsed RegistrationResponse. onPostExecute then picks one of three dialogs from that
 * response and the status, and only the success dialog finishes the screen on OK.
 */
package com.dalberen.epart.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.introspect.VisibilityChecker;
import com.dalberen.epart.AsyncTask2;
import com.dalberen.epart.R;
import com.dalberen.epart.configuration.Constant;
import com.dalberen.epart.utils.ApiSpringFramework;
import com.dalberen.epart.utils.Connectivity;
import com.dalberen.epart.utils.RestUtil;
import com.dalberen.epart.utils.dto.RegistrationResponse;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

/**
 * Sign-up form. The fields are checked in screen order and the first problem found is shown; a
 * valid form is posted to the register service.
 */
public class RegistrationActivity extends Activity {

	/**
	 * Used both in the length check and in the message shown when it fails, so changing it updates
	 * both.
	 */
	private static final int PASSWORD_MIN_LENGTH = 6;

	private EditText name, surname, email, username, password, passwordRepeat;
	private Button btnRegistration;
	protected ProgressDialog progressDialog;
	/**
	 * Shared by every registration task of this activity; doInBackground sets its options on each
	 * run.
	 */
	ObjectMapper objectMapper = new ObjectMapper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, so the custom bar is in place when the layout is shown.
		actionbarCustomization();
		setContentView(R.layout.activity_registration);

		Typeface tfLight = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Light.ttf");

		name = (EditText) findViewById(R.id.edit_name);
		surname = (EditText) findViewById(R.id.edit_surname);
		email = (EditText) findViewById(R.id.edit_email);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		passwordRepeat = (EditText) findViewById(R.id.password_repeat);
		btnRegistration = (Button) findViewById(R.id.btn_registration);

		name.setTypeface(tfLight);
		surname.setTypeface(tfLight);
		email.setTypeface(tfLight);
		username.setTypeface(tfLight);
		password.setTypeface(tfLight);
		passwordRepeat.setTypeface(tfLight);
		btnRegistration.setTypeface(tfLight);
		((TextView) findViewById(R.id.nametext)).setTypeface(tfLight);
		((TextView) findViewById(R.id.surnametext)).setTypeface(tfLight);
		((TextView) findViewById(R.id.emailtext)).setTypeface(tfLight);
		((TextView) findViewById(R.id.usernametext)).setTypeface(tfLight);
		((TextView) findViewById(R.id.passwordtext)).setTypeface(tfLight);
		((TextView) findViewById(R.id.passwordrepeattext)).setTypeface(tfLight);

		// Validation comes first, so an offline user still sees form problems; without a
		// connection nothing is sent and only a short toast appears.
		btnRegistration.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String error = validate();
				if (error != null) {
					showMessage(error, false);
				} else if (Connectivity.isOnline(getApplicationContext())) {
					new HttpRegistrationTask().execute();
				} else {
					Toast.makeText(getApplicationContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void actionbarCustomization() {
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);

		TextView title = (TextView) mCustomView.findViewById(R.id.title_text);
		title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Medium.ttf"));
		title.setText(R.string.registration);

		ImageView back = (ImageView) mCustomView.findViewById(R.id.back);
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
	 * Returns the message for the first invalid field, or null when the form can be sent.
	 */
	private String validate() {
		// Each check returns at once, so only the first problem in screen order is reported. For
		// example, with an empty name and a bad email, only the insert-plus-name message is shown.
		if (isEmpty(name))
			return getString(R.string.insert) + " " + getString(R.string.name);
		if (isEmpty(surname))
			return getString(R.string.insert) + " " + getString(R.string.surname);
		if (isEmpty(email))
			return getString(R.string.insert) + " " + getString(R.string.email);
		// Reached only for a non-empty email; the address is trimmed before matching, just as it
		// is trimmed when sent.
		if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches())
			return getString(R.string.insert_valid_email);
		if (isEmpty(username))
			return getString(R.string.insert) + " " + getString(R.string.username);
		if (isEmpty(password))
			return getString(R.string.insert) + " " + getString(R.string.password);
		// The password is not trimmed, so spaces count: "12345 " has length 6 and passes.
		if (password.getText().length() < PASSWORD_MIN_LENGTH)
			return getString(R.string.password_min) + " " + PASSWORD_MIN_LENGTH + " " + getString(R.string.password_chars);
		// The password is compared exactly, without trimming, with the repeat field.
		if (!password.getText().toString().equals(passwordRepeat.getText().toString()))
			return getString(R.string.password_errors);
		return null;
	}

	private boolean isEmpty(EditText etText) {
		// Whitespace-only text counts as empty.
		return etText.getText().toString().trim().length() == 0;
	}

	/**
	 * Shows a dialog with the given message; after a successful registration OK goes back to the
	 * login screen.
	 */
	private void showMessage(String message, final boolean closeOnOk) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setTitle(closeOnOk ? getString(R.string.registration_success) : getString(R.string.app_name));
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				if (closeOnOk)
					finish();
			}
		});
		builder.create().show();
	}

	private void createProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(R.string.registration_in_progress));
		progressDialog.setMessage(getString(R.string.wait));
		// Not cancelable, so the user cannot dismiss it while the request runs; onPostExecute
		// dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Posts the form; the result is the HTTP status, with the parsed body kept in
	 * registrationResponse. A null status means the call itself failed.
	 */
	private class HttpRegistrationTask extends AsyncTask2<Void, Void, HttpStatus> {

		/**
		 * Filled from the fields in onPreExecute, so the request body holds the values as they
		 * were when the button was pressed.
		 */
		RegistrationModel registrationModel = new RegistrationModel();
		/**
		 * Stays null unless a reply with a non-error status was read; onPostExecute treats a
		 * non-null value as success.
		 */
		RegistrationResponse registrationResponse;

		@Override
		protected void onPreExecute() {
			createProgressDialog();
			// Names and email are trimmed as in validate; the password is sent as typed.
			registrationModel.FirstName = name.getText().toString().trim();
			registrationModel.LastName = surname.getText().toString().trim();
			registrationModel.Email = email.getText().toString().trim();
			registrationModel.UserName = username.getText().toString().trim();
			registrationModel.Password = password.getText().toString();
		}

		@Override
		protected HttpStatus doInBackground(Void params) {
			try {
				String url = getString(R.string.base_url) + Constant.URL_REGISTER_SERVICE;
				// Unknown keys in the reply are ignored and fields are matched whatever their
				// visibility, so RegistrationResponse fields are filled directly.
				objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
				objectMapper.setVisibilityChecker(VisibilityChecker.Std.defaultInstance().withFieldVisibility(JsonAutoDetect.Visibility.ANY));
				RestTemplate restTemplate = ApiSpringFramework.GetRestTemplate();
				HttpEntity<?> requestEntity = new HttpEntity<Object>(registrationModel, ApiSpringFramework.GetHeaders(RegistrationActivity.this));
				try {
					// The body is requested as a plain Object and converted in two steps below: it
					// is written back to JSON and then read as RegistrationResponse.
					ResponseEntity<?> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, Object.class);
					if (!RestUtil.isError(responseEntity.getStatusCode())) {
						String responseBody = objectMapper.writeValueAsString(responseEntity.getBody());
						registrationResponse = objectMapper.readValue(responseBody, RegistrationResponse.class);
					}
					return responseEntity.getStatusCode();
				} catch (HttpStatusCodeException e) {
					// Error statuses thrown as HttpStatusCodeException are returned as a value;
					// for example, 409 becomes CONFLICT for onPostExecute.
					return e.getStatusCode();
				}
			} catch (Exception e) {
				// Any other failure, including a reply that cannot be read as
				// RegistrationResponse, is logged and ends with a null status.
				Log.e("RegistrationActivity", e.getMessage(), e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(HttpStatus status) {
			// Dismissed before any dialog is shown, whatever the outcome.
			progressDialog.dismiss();
			// A parsed response wins over the status; a null status, like any status other than
			// CONFLICT, gives the generic error.
			if (registrationResponse != null) {
				showMessage(getString(R.string.registration_success_message_1) + " " + registrationModel.Email + " "
						+ getString(R.string.registration_success_message_2), true);
			} else if (status == HttpStatus.CONFLICT) {
				showMessage(getString(R.string.already_associated), false);
			} else {
				showMessage(getString(R.string.registration_errors), false);
			}
		}
	}

	/**
	 * Request body of the register service; the public field names are the JSON keys.
	 */
	public class RegistrationModel {
		public String FirstName;
		public String LastName;
		public String Email;
		public String UserName;
		public String Password;
	}
}
