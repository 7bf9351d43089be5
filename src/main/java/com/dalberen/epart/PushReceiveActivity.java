package com.dalberen.epart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalberen.epart.activity.ReportDetailActivity;
import com.dalberen.epart.configuration.Constant;
import com.dalberen.epart.utils.oneSignal.PushObject;
import com.dalberen.epart.utils.oneSignal.PushWithoutReportObject;

/**
 * Activity that is loaded when some notification will arrive
 * 
 */
public class PushReceiveActivity extends Activity {

	/** The push object. */
	private PushObject pushObject;

	/** The push without report object. */
	private PushWithoutReportObject pushWithoutReportObject;

	/** True if the push content a report, false otherwise. */
	private Boolean isReportPush = false;

	
	/**
	 * On create.
	 *
	 * @param savedInstanceState the saved instance state
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
		
		/* No title bar, then the content layout */
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keep this after requestWindowFeature: Android throws if a window feature is requested
        // once content has been set.
        setContentView(R.layout.activity_push_receive);
        this.getDataFromExtras();
        // If both extras are present, the report dialog wins; the plain push object is still
        // parsed but not shown.
        if(isReportPush){
        	this.ShowReadDialog(this.getString(R.string.new_notification), pushObject.getBody());
        }
        else {
        	// With nothing readable the dialog still tells of the push, without a message.
        	ShowOkDialog(this.getString(R.string.new_notification), pushWithoutReportObject != null ? pushWithoutReportObject.getBody() : null);
        }
    }
    
	/**
	 * Obtain a report push object (deserialized from JSON string) or a push
	 * withiout report object from bundle extras.
	 */
    private void getDataFromExtras(){
    	Bundle extras = this.getIntent().getExtras() != null ? this.getIntent().getExtras() : new Bundle();
		// The two extras are checked independently, so either, both or neither may be set.
		if(extras.containsKey(Constant.PUSH_NOTIFICATION_OBJECT)){
			String jsonInputString = extras.getString(Constant.PUSH_NOTIFICATION_OBJECT);
			// Only a report that could be read makes this a report push.
			pushObject = PushReceiveActivity.fromJSON(new TypeReference<PushObject>() {}, jsonInputString);
			isReportPush = pushObject != null;
		}
		// If neither key is present, pushWithoutReportObject stays null and onCreate shows the
		// dialog without a message.
		if(extras.containsKey(Constant.PUSH_NOTIFICATION_NO_REPORT_OBJECT)){
			String jsonInputString = extras.getString(Constant.PUSH_NOTIFICATION_NO_REPORT_OBJECT);
			pushWithoutReportObject = PushReceiveActivity.fromJSON(new TypeReference<PushWithoutReportObject>() {}, jsonInputString);
		}
    }
    
    /**
     * Create a modal dialog to permit to read, approve and go to see the report.
     *
     * @param title Title for the dialog
     * @param message Message body for the dialog
     */
    private void ShowReadDialog(String title, String message) {
        // The theme is set before the builder is created, so the dialog is styled with AppTheme.
        this.setTheme(R.style.AppTheme);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setTitle(title);
        // Add the buttons
        builder.setPositiveButton(R.string.positive_notification_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button, go to see the report and approving or not
                Intent intent = new Intent(PushReceiveActivity.this, ReportDetailActivity.class);
        		// ReportDetailActivity receives the report id and, under the same key used for the
        		// incoming push, only the data part re-serialized as JSON.
        		intent.putExtra("ReportId", pushObject.getData().getReportId());
        		// If serialization fails, this extra is an empty string, not null.
        		intent.putExtra(Constant.PUSH_NOTIFICATION_OBJECT, PushReceiveActivity.ObjectToString(pushObject.getData()));
        		PushReceiveActivity.this.startActivity(intent);
        		dialog.dismiss();
        		// Finishing after starting the next activity removes this screen from the back
        		// stack.
        		PushReceiveActivity.this.finish();
            }
        });
        builder.setNegativeButton(R.string.negative_notification_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog, don't read the report now.
            	dialog.dismiss();
            	// Cancelling only closes this screen and opens nothing else.
            	PushReceiveActivity.this.finish();
            }
        });
        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    
    /**
     * Create a modal dialog to permit to read the notifcation, reading the message and go to the MainActivity.
     * 
     *
     * @param title the title
     * @param message the message
     */
    private void ShowOkDialog(String title, String message) {
        // As in ShowReadDialog, the theme must be applied before the builder takes this context.
        this.setTheme(R.style.AppTheme);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setTitle(title);
        //Add the buttons
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
      			Intent intent = new Intent(PushReceiveActivity.this, MainActivity.class);
      			// The OK button always opens MainActivity, because this push carries no report to
      			// open.
      			PushReceiveActivity.this.startActivity(intent);
                dialog.dismiss();
      			PushReceiveActivity.this.finish();
            }
        });
        builder.setNegativeButton(R.string.negative_notification_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog, don't read the notification now.
            	dialog.dismiss();
            	PushReceiveActivity.this.finish();
            }
        });
        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    
    /**
	 * Transform an object into a json string format.
	 * @param obj the object to serialize
	 * @return The string containing the json object, empty on error.
	 */
	public static String ObjectToString(Object obj){

		ObjectMapper mapper = new ObjectMapper();
		// This value is returned when Jackson cannot serialize the object, so callers get ""
		// rather than null.
		String value = "";

		//Object to JSON in String
		try {
			value = mapper.writeValueAsString(obj);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
	    return value;
	}
	
	/**
	 * Transform a json string to an object using Jackson library.
	 * 
	 * @param reference
	 *            the class definition of the json input string
	 * @param jsonInputString
	 *            the json string that will be deserialized
	 * @return an object of generic type T, null in case some error occurs.
	 */
	private static <T> T fromJSON(
			final TypeReference<T> reference, final String jsonInputString) {
		// Any failure, including a null or malformed input string, yields null, so callers must
		// check the result.
		T obj = null;
		try {
			// A new ObjectMapper is built on every call, so no mapper state is shared between
			// calls.
			ObjectMapper mapper = new ObjectMapper();
			obj = mapper.readValue(jsonInputString, reference);
		} catch (Exception e) {
			// Parsing errors are silently ignored
			obj = null;
		}
		return obj;
	}

}
