/*
 * Lets the user edit a report's description and then hands control back to ReportActivity.
 * onCreate copies the report's current state from the launching intent's extras into fields. It
 * then builds a custom action bar with a save label and a back arrow, and fills the text box with
 * the old description. Every exit path (save, back arrow, hardware back) finishes this activity
 * and starts a new ReportActivity with the same extras passed back. Only save sends the edited
 * text; the other two resend the original description, so the fields carry the report state on a
 * round trip.
 */
package com.dalberen.epart.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalberen.epart.R;

import java.util.ArrayList;

public class DescriptionActivity extends Activity {

	/**
	 * The edit box, read only by the save handler.
	 */
	EditText description;
	/**
	 * oldDescription is what the back paths return; oldSubject is passed back unchanged on every
	 * path.
	 */
	String oldDescription, oldSubject;
	ArrayList<String> base64Picture=new ArrayList<String>();
	ArrayList<String> outputFileString=new ArrayList<String>();
	/**
	 * number_photo and showinfo are forwarded untouched; the incoming and outgoing key for
	 * showinfo is "showInfo", with a capital I.
	 */
	int number_photo,showinfo;
	boolean isCustomPositionAllowed;
	double lat,lng;
	String address;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_descrition);
		
		Typeface tfLight=Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Light.ttf");
		Typeface tfMedium=Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Medium.ttf");
				
		
		// getExtras() is used without a null check, so this activity must be launched with an
		// extras bundle. A missing key gives null for strings, 0 for ints, false for booleans and
		// 0.0 for doubles.
		oldDescription=getIntent().getExtras().getString("description");
		oldSubject=getIntent().getExtras().getString("subject");
		number_photo=getIntent().getExtras().getInt("number_photo");
		showinfo=getIntent().getExtras().getInt("showInfo");
		isCustomPositionAllowed = getIntent().getExtras().getBoolean("isCustomPositionAllowed");
		lat = getIntent().getExtras().getDouble("markerLatitude");
        lng = getIntent().getExtras().getDouble("markerLongitude");
        address = getIntent().getExtras().getString("customAddress");
		
		
		LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
        TextView title  = (TextView) mCustomView.findViewById(R.id.title_text);
        title.setText(R.string.description);
        title.setTypeface(tfMedium);
        
        TextView save = (TextView) mCustomView.findViewById(R.id.save);
        save.setText(R.string.save);
        save.setTextColor(getResources().getColor(R.color.orange));
        
        // Save is the only exit that sends the edited text instead of oldDescription.
        save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The code finishes and starts a new ReportActivity instead of returning a result,
				// so the report screen is rebuilt entirely from these extras.
				finish();
				Intent i=new Intent(DescriptionActivity.this,ReportActivity.class);
				i.putExtra("description", description.getText().toString());
				i.putExtra("subject", oldSubject);
				i.putExtra("showInfo", showinfo);
				i.putExtra("number_photo", number_photo);
				i.putExtra("isCustomPositionAllowed", isCustomPositionAllowed);
                i.putExtra("markerLatitude", lat);
                i.putExtra("markerLongitude", lng);
                i.putExtra("customAddress", address);
				startActivity(i);
			}
		});
        
        ImageView back = (ImageView) mCustomView.findViewById(R.id.back);
        
        // DISPLAY_SHOW_CUSTOM alone shows the inflated view in place of the default title and home
        // items.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        
        getActionBar().setCustomView(mCustomView);
		
        back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
				Intent i=new Intent(DescriptionActivity.this,ReportActivity.class);
				i.putExtra("description", oldDescription);
				i.putExtra("subject", oldSubject);
				i.putExtra("showInfo", showinfo);
				i.putExtra("number_photo", number_photo);
				i.putExtra("isCustomPositionAllowed", isCustomPositionAllowed);
                i.putExtra("markerLatitude", lat);
                i.putExtra("markerLongitude", lng);
                i.putExtra("customAddress", address);
				startActivity(i);
			}
		});
        
        
        // The save handler reads this field, which is assigned before onCreate returns and so
        // before any click can arrive.
        description= (EditText) findViewById(R.id.description);
        description.setText(oldDescription);
		description.setTypeface(tfLight);
	}

	@Override
	public void onBackPressed() {
		
		// Like the back arrow, this path discards edits and sends the original description back.
		super.onBackPressed();
		finish();
		Intent i=new Intent(DescriptionActivity.this,ReportActivity.class);
		i.putExtra("description",oldDescription);
		i.putExtra("subject",oldSubject);
		i.putExtra("showInfo", showinfo);
		i.putExtra("number_photo", number_photo);
		i.putExtra("isCustomPositionAllowed", isCustomPositionAllowed);
        i.putExtra("markerLatitude", lat);
        i.putExtra("markerLongitude", lng);
        i.putExtra("customAddress", address);
		startActivity(i);
	}

}
