/*
 * Shows a description passed in the launching intent in an editable text field under a custom
 * action bar. The action bar carries a title and a back button that just finishes the screen. The
 * text is read from the "description" extra before the layout is set and is placed into the field
 * once it is found.
 */
package com.dalberen.epart.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalberen.epart.R;

public class ViewDescriptionActivity extends Activity {
    EditText description;
    String oldDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDataFromExtras();

        setContentView(R.layout.activity_view_description);
        Typeface helveticaNeueLight = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Light.ttf");
        Typeface helveticaNeueMedium = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Medium.ttf");
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
        TextView title = (TextView) mCustomView.findViewById(R.id.title_text);
        title.setText(R.string.description);
        title.setTypeface(helveticaNeueMedium);

        ImageView back = (ImageView) mCustomView.findViewById(R.id.back);


        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(mCustomView);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        description = (EditText) findViewById(R.id.description);
        // When no extra was given, oldDescription is null and the field shows no text.
        description.setText(oldDescription);
        description.setTypeface(helveticaNeueLight);


    }

    public void getDataFromExtras() {
        Bundle extras = getIntent().getExtras();
        // A launch with no extras, or with no "description" key, leaves oldDescription null.
        if (extras != null) {
            if (extras.containsKey("description")) {
                oldDescription = extras.getString("description");

            }

        }
    }
}
