package com.dalberen.epart.utils;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;

import com.dalberen.epart.MainActivity;
import com.dalberen.epart.fragment.MyReports;

/**
 * Click listener of the action-bar popup in MainActivity. Its row tagged 0 is "all read".
 */
public class DropDownOnItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup's rows must be inflated with the MainActivity as context, or this cast throws.
        MainActivity mainActivity = (MainActivity) view.getContext();

        // Comparing from the Integer side keeps rows with a null tag from throwing.
        if (Integer.valueOf(0).equals(view.getTag())) {
            // Same mark ReportDetailActivity leaves on a viewed report: one past its last update,
            // so no report counts as updated any more.
            SQLiteDatabase db = new DatabaseHelper(mainActivity).getWritableDatabase();
            // SQLite gives null for null + 1, so a report with no LastUpdateDate stays unread.
            db.execSQL("UPDATE Report SET LastViewDate = LastUpdateDate + 1");

            mainActivity.popupWindow.dismiss();
            // A new list fragment reads the reports again.
            mainActivity.switchContent2(new MyReports());
        }
    }
}
