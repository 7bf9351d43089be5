/*
 * Signs a user in against the REST authentication service and then opens MainActivity. onCreate
 * wires the form: the login button is enabled only when both fields hold non-blank text, and the
 * link labels open pages in WebViewActivity. A login click checks connectivity and runs
 * HttpRequestTask, which shows a progress dialog, posts the credentials and turns the reply into a
 * LoginResponse. On success it adds a FirstAccess row if the user has none, subscribes the user to
 * a push channel, stores the profile JSON and the access token in shared preferences, and starts
 * MainActivity.
 */
package com.dalberen.epart.activity;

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
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.introspect.VisibilityChecker;
import com.dalberen.epart.AsyncTask2;
import com.dalberen.epart.MainActivity;
import com.dalberen.epart.R;
import com.dalberen.epart.configuration.Constant;
import com.dalberen.epart.utils.ApiSpringFramework;
import com.dalberen.epart.utils.Connectivity;
import com.dalberen.epart.utils.DatabaseHelper;
import com.dalberen.epart.utils.RestUtil;
import com.dalberen.epart.utils.dto.LoginResponse;
import com.dalberen.epart.utils.oneSignal.OneSignalUtil;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class LoginActivity extends Activity {
	private EditText user, pass;
	private TextView notRegister, forgotPass, privacy, terms;
	private Button btnlogin, btnregister;
	/**
	 * A static reference to the most recent instance, set in onCreate and reachable from other
	 * classes.
	 */
	public static Activity lactivity;
	protected ProgressDialog progressDialog;
    private DatabaseHelper databaseHelper;
    private String AccessToken;
    /**
     * Shared with the request task, which reconfigures it on each login attempt.
     */
    ObjectMapper objectMapper = new ObjectMapper();


    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		lactivity=this;

		// Window features must be requested before setContentView; requesting them after content
		// is added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

        databaseHelper = new DatabaseHelper(this);



		setContentView(R.layout.activity_login);
		Typeface tfLight=Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Light.ttf");
		
		user = (EditText) findViewById(R.id.username);
		pass = (EditText) findViewById(R.id.password);
		terms = (TextView) findViewById(R.id.termsofservice);
		privacy = (TextView) findViewById(R.id.privacypolicy);

		privacy.setText(Html.fromHtml("<a href='https://www.portal.example/Info/Privacy'> Privacy policy</a>"));
		terms.setText(Html.fromHtml("<a href='https://www.portal.example/Info/Privacy'> Termini di servizio</a>"));

		user.setTypeface(tfLight);
		pass.setTypeface(tfLight);
        // Both watchers call enableSubmitIfReady after every edit, so the button state follows the
        // current text of both fields.
        user.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                enableSubmitIfReady();
            }
        });

        pass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                enableSubmitIfReady();
            }
        });

		btnlogin=(Button)findViewById(R.id.btn_login);
		btnlogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                // With no connection only a toast appears and no request is started.
                if(Connectivity.isOnline(getApplicationContext()))
                    new HttpRequestTask().execute();
                else
                    Toast.makeText(getApplicationContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();
			}
		});
		
		btnregister=(Button)findViewById(R.id.btn_registration);
		btnregister.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this,RegistrationActivity.class);
				startActivity(intent);
			}});
		

		btnlogin.setTypeface(tfLight);
		
		forgotPass = (TextView) findViewById(R.id.password_forgot);
		notRegister = (TextView) findViewById(R.id.not_registered);
		forgotPass.setTypeface(tfLight);
		notRegister.setTypeface(tfLight);
		
		forgotPass.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this,WebViewActivity.class);
				intent.putExtra(Constant.GENERIC_WEBVIEW_URL, "https://www.portal.example/Account/PasswordRecoveryRequest");
				intent.putExtra(Constant.GENERIC_WEBVIEW_TITLE, getString(R.string.password_recovery));
				startActivity(intent);
			}});
		
		privacy.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this,WebViewActivity.class);
				intent.putExtra(Constant.GENERIC_WEBVIEW_URL, "https://www.portal.example/Info/Privacy");
				intent.putExtra(Constant.GENERIC_WEBVIEW_TITLE, getString(R.string.privacy_policy_info));
				startActivity(intent);
			}});
		
		terms.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this,WebViewActivity.class);
				intent.putExtra(Constant.GENERIC_WEBVIEW_URL, "https://www.portal.example/Info/Disclaimer");
				intent.putExtra(Constant.GENERIC_WEBVIEW_TITLE, getString(R.string.term_service_info));
				startActivity(intent);
			}});
		
	}

    /**
     * Returns every FirstAccess row for the user id; the caller checks the count and closes the
     * cursor.
     */
    public Cursor getfirstLoginDate(int id){
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        String sql = "SELECT*" +
                " FROM FirstAccess" +
                " WHERE userId=? ";
        return db.rawQuery(sql, new String[]{ String.valueOf(id) });
    }
	
	/**
	 * Stores the current time as whole seconds since the epoch, cast to int; for example, 5,250 ms
	 * becomes 5.
	 */
	private void saveFirstLogin(int id){

		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues valuesP = new ContentValues();

		valuesP.put("userId",id);
		valuesP.put("firstAccessDate", (int)(System.currentTimeMillis()/1000));

		db.insert("FirstAccess",null, valuesP);
	}
	
	private void createProgressDialog() {
        progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(R.string.login_in_progress));
        progressDialog.setMessage(getString(R.string.wait));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	/**
	 * Email and password are copied from the views in onPreExecute, so doInBackground works on
	 * plain strings instead of reading the views.
	 */
	private class HttpRequestTask extends AsyncTask2<Void, Void, LoginResponse>{
		
		String email,password;

        @Override
        protected void onPreExecute() {
            createProgressDialog();
            email = user.getText().toString();
            password = pass.getText().toString();
        }
		/**
		 * Returns null on any failure, whether an exception or an error status; onPostExecute
		 * treats null as a failed login.
		 */
		@Override
		protected LoginResponse doInBackground(Void params) {
	    	LoginResponse loginResponse = null;
	        try {
	            final String url = getApplicationContext().getString(R.string.base_url) + 
	            		Constant.URL_AUTHENTICATE_SERVICE;
	            LoginModel loginModel = new LoginModel();
                loginModel.setEmail(email);
                loginModel.setPassword(password);
	    		HttpHeaders requestHeaders = ApiSpringFramework.GetHeaders(LoginActivity.this);
		    	// Unknown JSON properties in the reply are ignored and fields of any visibility
		    	// are detected, so LoginResponse can be filled even when the server sends extra
		    	// fields.
		    	objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		    	objectMapper.setVisibilityChecker(VisibilityChecker.Std.defaultInstance().withFieldVisibility(JsonAutoDetect.Visibility.ANY));
	            RestTemplate restTemplate = ApiSpringFramework.GetRestTemplate();
	            HttpEntity<?> requestEntity = new HttpEntity<Object>(loginModel, requestHeaders);
	            ResponseEntity<?> responseEntity = null;
	            try {
	            	responseEntity = restTemplate.exchange(url,  
	            			HttpMethod.POST, requestEntity, Object.class);
	            	// The body arrives as a generic Object. It is written back to a JSON string
	            	// and then read again as LoginResponse to turn it into the typed object.
	            	String responseBody = objectMapper.writeValueAsString(responseEntity.getBody());
	            	// Only a non-error status produces a response; otherwise loginResponse stays
	            	// null.
	            	if(!RestUtil.isError(responseEntity.getStatusCode())){
	            		loginResponse = objectMapper.readValue(responseBody, LoginResponse.class);
                        loginResponse.setAccessToken(loginResponse.getAccessToken());
	            	}
	            } catch(RestClientException e) {
                    progressDialog.dismiss();
	            	e.printStackTrace();
	            }
	        } catch(Exception e) {
                progressDialog.dismiss();
	            Log.e("LoginActivity", e.getMessage(), e);
	        }
	        return loginResponse;
		}
		
		@Override
	    protected void onPostExecute(LoginResponse loginResponse) {
			// Null covers network failures, error statuses and conversion errors, and each of
			// these shows the same alert.
			if (loginResponse == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
	       	 	builder.setMessage(R.string.login_errors)
	       	 			.setTitle(getString(R.string.app_name));
	       	 	builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	       	 		public void onClick(DialogInterface dialog, int id) {
	       	 			dialog.dismiss();
	       	 		}
	       	 	});
	       	 	builder.create().show();
			} else {
				// A reply whose success flag is false only closes the progress dialog; no message
				// is shown.
				if (loginResponse.getSuccess()) {
                    // The first successful login of a user writes a FirstAccess row, and later
                    // logins find the row and skip the insert. The finally block closes the cursor
                    // even if the insert throws.
                    Cursor c = getfirstLoginDate(loginResponse.getUserId());
                    c.moveToFirst();
                    try{
                        if( c.getCount()==0){
                            saveFirstLogin(loginResponse.getUserId());
                        }
                    }finally {
                        c.close();
                    }
                    OneSignalUtil.userChannelSubscription(loginResponse.getUserId());
                    progressDialog.dismiss();
                    // The whole profile is saved as JSON through ObjectToString next to the token.
                    // commit writes synchronously, before MainActivity starts.
                    SharedPreferences pref = getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(Constant.CURRENT_USER_PROFILE, ObjectToString(loginResponse));
                    editor.putString(Constant.CURRENT_USER_ACCESS_TOKEN, loginResponse.getAccessToken());
                    editor.commit();
                    AccessToken=loginResponse.getAccessToken();

                    Toast.makeText(getApplicationContext(), R.string.login_success, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(LoginActivity.this,MainActivity.class);
                    startActivity(intent);
                    // Finishing removes the login screen from the back stack, so pressing back in
                    // MainActivity does not return here.
                    finish();
				} else {
                    progressDialog.dismiss();
				}
			}
	    }
	}
	

    private void enableSubmitIfReady() {
        // Text made only of whitespace counts as empty; for example, "  " in either field disables
        // the button.
        boolean isReady = !isEmpty(user) && !isEmpty(pass);
        if (isReady) {
            btnlogin.setEnabled(true);
            btnlogin.setAlpha(1);
        }else{
            btnlogin.setEnabled(false);
            btnlogin.setAlpha(.4f);
        }
    }

    private boolean isEmpty(EditText etText) {
        return etText.getText().toString().trim().length() == 0;
    }

    /**
     * Serializes any object with a new default mapper. On a serialization error it prints the
     * stack trace and returns an empty string.
     */
    public static String ObjectToString(Object obj) {
        ObjectMapper mapper = new ObjectMapper();
        String json = "";
        try {
            json = mapper.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return json;
    }
    /**
     * The request body for authentication. The email accessors read and write UserName, so the
     * address typed in the user box ends up in that field.
     */
    public class LoginModel {
        public String UserName;
        public String Password;

        public String getEmail() {
            return UserName;
        }

        public void setEmail(String email) {
            UserName = email;
        }

        public String getPassword() {
            return Password;
        }

        public void setPassword(String password) {
            Password = password;
        }
    }
}
