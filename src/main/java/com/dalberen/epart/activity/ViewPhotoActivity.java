/*
 * Full-screen photo viewer: sets up the action bar with the attached title and a back arrow, then
 * hands the URI from the intent to Picasso, which fills the image view.
 */
package com.dalberen.epart.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalberen.epart.R;
import com.squareup.picasso.Picasso;

/**
 * Shows one photo full screen. The "photo" extra is a file:// URI of a local image or the URL of
 * a server image; Picasso loads either.
 */
public class ViewPhotoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Done before setContentView, as on the app's other screens.
		actionbarCustomization();
		setContentView(R.layout.activity_view_photo);

		ImageView image = (ImageView) findViewById(R.id.imgDisplayCustom);
		// Picasso loads asynchronously, so the view is filled after onCreate returns.
		Picasso.get().load(getIntent().getStringExtra("photo")).into(image);
	}

	private void actionbarCustomization() {
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);

		TextView title = (TextView) mCustomView.findViewById(R.id.title_text);
		title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Medium.ttf"));
		title.setText(R.string.attached);

		ImageView back = (ImageView) mCustomView.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back arrow only finishes this activity.
				finish();
			}
		});

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(mCustomView);
	}
}
