/*
 * Runs a live search over the current user's reports and lists matches by title. The signed-in
 * user is read as JSON from shared preferences. Each edit of the action bar's search field builds
 * a new cursor through getDataforList, which first collects the lowest picture _id of each report
 * via getFirstImageId. findReport then binds that cursor to the list. The previous cursor is
 * closed only after its replacement is attached. Tapping a row opens one of two screens, chosen by
 * the report's isSend flag. onResume reruns the query while the field holds text.
 */
package com.dalberen.epart.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalberen.epart.R;
import com.dalberen.epart.configuration.Constant;
import com.dalberen.epart.utils.DatabaseHelper;
import com.dalberen.epart.utils.ListAdapter.CustomMyReportAdapter;
import com.dalberen.epart.utils.dto.LoginResponse;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity {

    EditText searchInput;
    ImageView back;
    /**
     * Cursor behind the list currently shown; each replacement closes the old one only after the
     * new adapter is set.
     */
    Cursor cursor;
    ListView listView;
    private DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        databaseHelper = new DatabaseHelper(this);

        LayoutInflater mInflater1 = LayoutInflater.from(this);
        // The search field and back button live in this custom view, which becomes the action bar
        // instead of part of the content layout.
        View mCustomView = mInflater1.inflate(R.layout.custom_search_actionbar, null);
        searchInput = (EditText) mCustomView.findViewById(R.id.networkSearchView);
        back = (ImageView) mCustomView.findViewById(R.id.back);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(mCustomView);
        setContentView(R.layout.activity_search);
        Typeface helveticaNeueLight = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Light.ttf");


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });


        listView = (ListView) findViewById(R.id.searchListView);

        searchInput.setTypeface(helveticaNeueLight);
        searchInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tap on the right-hand (clear) drawable empties the search field
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (searchInput.getCompoundDrawables()[2] != null) {
                        // Compares the tap's X in the field against the field's width minus the icon
                        // width, so a tap on the last few pixels of the field clears it.
                        if (event.getX() >= (searchInput.getWidth() - searchInput.getCompoundDrawables()[2].getBounds().width())) {
                            // Emptying the text fires onTextChanged, which swaps the icons back
                            // and reruns the query with an empty pattern.
                            searchInput.setText("");

                            searchInput.clearFocus();
                            // Consuming the event keeps the tap from also placing the cursor or
                            // opening the keyboard.
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // matches("") is true only for an empty string; the close icon appears only when
                // text is present, so the clear-tap test above can only pass then.
                if (searchInput.getText().toString().matches("")) {
                    searchInput.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.search, 0, 0, 0);

                } else {
                    searchInput.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.search, 0, R.mipmap.close, 0);
                }


                // Every keystroke, including clearing to empty, reruns the query and replaces the
                // adapter; an empty pattern "%%" matches every title. The replaced adapter's cursor
                // is then done with.
                Cursor previous = cursor;
                cursor = getDataforList(s);
                findReport(cursor);
                if (previous != null)
                    previous.close();

            }


        });
    }


    /**
     * Builds the argument list in order: author name, title pattern, then one id per report's
     * first picture.
     */
    public Cursor getDataforList(CharSequence s) {
        String jsonProfile = readFromSharedPreferencesByKey(Constant.CURRENT_USER_PROFILE);

        // fromJSON returns null when the stored profile is missing or does not parse.
        LoginResponse currentUser = fromJSON(new TypeReference<LoginResponse>() {
        }, jsonProfile);

        SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();
        List<String> strArray = new ArrayList<String>();
        // Typing "road" gives "%road%", which matches any title containing "road".
        String constraint = "%" + s.toString() + "%";
        strArray.add(currentUser.getUserName());
        strArray.add(constraint);

        Cursor cursor = getFirstImageId();
        while (cursor.moveToNext()) {
            strArray.add(cursor.getString(0));
        }
        // The id cursor is fully read into strArray, so it is closed before the main query runs.
        cursor.close();
        int len = strArray.size();
        String[] whereArgs = new String[len];

        for (int i = 0; i < strArray.size(); i++) {
            whereArgs[i] = strArray.get(i);
        }

        // Joins each report to its pictures, keeps the author's rows whose title matches and whose
        // picture _id is in the given list, and sorts newest update first.
        cursor = sqLiteDatabase.rawQuery("SELECT rep._id,rep.isSend, rep.Title, rep.LastUpdateDate, pic.imageSourceUrl, rep.CurrentStateLabel, rep.CurrentState, rep.LastUpdateDate, rep.LastViewDate FROM Report rep LEFT JOIN Pictures pic ON rep.ReportId=pic.ReportId WHERE rep.AuthorUsername=? AND rep.Title LIKE ? " +
                        " AND pic._id IN (" + makePlaceholders(len) + ")" +
                        "ORDER BY rep.LastUpdateDate DESC "
                , whereArgs);

        return cursor;


    }

    /**
     * Builds a comma-separated list of len question marks, e.g. len 3 gives "?,?,?"; returns null
     * when len is zero or negative.
     */
    String makePlaceholders(int len) {
        if (len > 0) {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
        return null;
    }

    public Cursor getFirstImageId() {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();

        // Keeps a picture only when no other picture of the same report has a smaller _id.
        // Example: report A with pictures 4 and 7 and report B with picture 9 give rows 4 and 9.
        Cursor cursor = sqLiteDatabase.rawQuery("select _id from Pictures pic1 where ( select count(*) from Pictures as pic2 where pic1.ReportId = pic2.ReportId and pic2._id < pic1._id ) = 0 "
                , null);

        return cursor;

    }


    /**
     * Any parse exception is discarded, so the caller gets null instead of an error.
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


    private String readFromSharedPreferencesByKey(String key) {
        SharedPreferences preferences = getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Returns null when the key has never been written.
        return preferences.getString(key, null);
    }


    public void findReport(Cursor cursor) {


        CustomMyReportAdapter customAdapter = new CustomMyReportAdapter(this, cursor);
        // Each call installs a fresh adapter and click listener over the given cursor.
        listView.setAdapter(customAdapter);

        listView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            final View view, int position, long id) {

                        // The clicked row's id is looked up against Report._id to fetch its
                        // ReportId and isSend columns.
                        Cursor cursorReport = getReportIdbyId((int) id);
                        cursorReport.moveToFirst();
                        try {
                            // isSend 0 opens ViewReportUnsendActivity; any other value opens
                            // ReportDetailActivity. Both receive the ReportId as an extra.
                            if (cursorReport.getInt(1) == 0) {
                                Intent i = new Intent(SearchActivity.this, ViewReportUnsendActivity.class);
                                i.putExtra("ReportId", cursorReport.getInt(0));
                                startActivity(i);
                            } else {
                                Intent i = new Intent(SearchActivity.this, ReportDetailActivity.class);
                                i.putExtra("ReportId", cursorReport.getInt(0));
                                startActivity(i);
                            }
                        } finally {
                            // Closing in finally releases the lookup cursor even if reading a
                            // column or starting the activity throws.
                            cursorReport.close();
                        }

                    }

                });
    }

    public Cursor getReportIdbyId(int id) {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();

        String strId = String.valueOf(id);
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT rep.ReportId, rep.isSend FROM Report rep " +
                        "WHERE rep._id=? "
                , new String[]{
                        strId});

        return cursor;


    }


    @Override
    protected void onResume() {
        super.onResume();

        // With an empty field the list is left as it is; otherwise the same query is rerun so rows
        // are refreshed after returning from an opened screen.
        if (!(searchInput.getText().toString().equals("")))
        {
            Cursor previous = cursor;
            cursor = getDataforList(searchInput.getText().toString());
            CustomMyReportAdapter customAdapter = new CustomMyReportAdapter(this, cursor);
            listView.setAdapter(customAdapter);
            if (previous != null)
                previous.close();
        }


    }
}
