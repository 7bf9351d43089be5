/*
 * Shows a swipeable pager of attached images that opens at a chosen index, with a title built as
 * "<attached> n <of> total". Extras are read before the action bar is built, because the title
 * needs the list size. The page listener rewrites the same title on each swipe, using the 1-based
 * position. The "images" list is loaded only when "position" is present, so both extras are
 * needed.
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

import androidx.viewpager.widget.ViewPager;

import com.dalberen.epart.R;
import com.dalberen.epart.utils.ListAdapter.ImageAdapter;

import java.util.List;

public class GalleryActivity extends Activity {

	ImageView back;
	TextView title;

	/**
	 * The starting index; it stays 0 when the extra is missing.
	 */
	int pos=0;
	private ImageAdapter adapter;
	private ViewPager viewPager;
	private List<String> multimediaItems;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getDataFromExtras();

		setContentView(R.layout.activity_gallery);
		

		// This call needs multimediaItems, so it runs after getDataFromExtras. For example, pos 0
		// with three images gives "<attached> 1 <of> 3".
		actionbarCustomization(pos);
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
	            @Override
	            public void onPageSelected(int position) {
					title.setText(getString(R.string.attached)+" "+String.valueOf(position+1)+"  "+
							getString(R.string.of)+"  "+multimediaItems.size());

	            }
	        });
	
		// The default is pos, which already holds the same extra, so both values agree.
		int getPos = getIntent().getIntExtra("position", pos);

		adapter = new ImageAdapter(GalleryActivity.this, multimediaItems);

		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(getPos);
		
		
	}
	
	public void getDataFromExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("position")) {
				pos = extras.getInt("position");
				multimediaItems = extras.getStringArrayList("images");
			}
		}
	}
	

	
	private void actionbarCustomization(int position){
		LayoutInflater mInflater = LayoutInflater.from(this);

        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);

        // Kept in a field so that the page listener can update it on each swipe.
        title  = (TextView) mCustomView.findViewById(R.id.title_text);
        Typeface tfMedium=Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Medium.ttf");
        title.setTypeface(tfMedium);
        title.setText(getString(R.string.attached)+" "+String.valueOf(position+1)+"  "+getString(R.string.of)+"  "+multimediaItems.size());
        
        back = (ImageView) mCustomView.findViewById(R.id.back);
        
        back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only finishes; no result is returned to the caller.
				finish();
			}
		});

        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        getActionBar().setCustomView(mCustomView);
	}
}
