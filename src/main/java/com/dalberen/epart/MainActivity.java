/*
 * Hosts the home screen. It builds a custom action bar with menu, search and mark-all buttons,
 * puts a MyReports fragment in the content frame and a SampleListFragment in the sliding menu
 * behind it, and clears the stored notification counter and badge. mContent tracks the fragment in
 * the content frame; switchContent and switchContent2 change it and then close the sliding menu
 * after a short delay. On the home or menu fragment a back press needs a second press within three
 * seconds to leave; on any other screen it returns to MyReports.
 */
package com.dalberen.epart;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dalberen.epart.activity.SearchActivity;
import com.dalberen.epart.configuration.Constant;
import com.dalberen.epart.fragment.MyReports;
import com.dalberen.epart.fragment.SampleListFragment;
import com.dalberen.epart.utils.DropDownOnItemClickListener;
import com.dalberen.epart.utils.oneSignal.BadgeUtils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Time of the last search click (elapsedRealtime) and of the last back press (wall clock),
     * used to debounce those two actions.
     */
    long lastClick;
    long lastPress;

    private Fragment mContent;

    private Fragment lastContent;

    /**
     * Static reference to the most recently created instance, set in onCreate.
     */
    public static Activity mactivity;

    String[] popUpContents;

    public PopupWindow popupWindow;
    TextView customActionBarTitle;
    ImageView customActionBarSearch, customActionBarCheckAll;

    public MainActivity() {
        super(R.string.app_name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mactivity = this;

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Medium.ttf");

        // popUpContents must be filled before setPopupWindow runs, because the adapter is built
        // from it; it holds a single entry, the mark-all-read label.
        List<String> stringList = new ArrayList<>();
        stringList.add(getString(R.string.all_read));
        popUpContents = new String[stringList.size()];
        stringList.toArray(popUpContents);

        popupWindow = setPopupWindow();


        View actionbar = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_actionbar_home, null);

        customActionBarTitle = ((TextView) actionbar.findViewById(R.id.title_text));
        customActionBarSearch = ((ImageView) actionbar.findViewById(R.id.search));
        customActionBarCheckAll = ((ImageView) actionbar.findViewById(R.id.check_all));

        customActionBarTitle.setText(getString(R.string.app_name));
        customActionBarTitle.setTypeface(typeface);

        ImageView btnMenu = ((ImageView) actionbar.findViewById(R.id.drawer));

        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSlidingMenu().showMenu();
            }
        });


        customActionBarSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - lastClick < 1000){
                    return;
                }
                lastClick = SystemClock.elapsedRealtime();

                Intent search_intent = new Intent(MainActivity.this,SearchActivity.class) ;
                startActivity(search_intent);
            }
        });

        customActionBarCheckAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the drop-down under the check-all icon, shifted 5 pixels to the left.
                popupWindow.showAsDropDown(v, -5, 0);
            }
        });

        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        getActionBar().setCustomView(actionbar);

        // Converts 200 dp to pixels for the width of the menu that slides out behind the content.
        getSlidingMenu().setBehindWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics()));

        getSlidingMenu().setShadowDrawable(R.drawable.shadow);

        getSlidingMenu().setTouchModeAbove(0);

        // set the Above View Fragment
        if (savedInstanceState != null)
            mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        // After recreation the saved content fragment is reused so it is not replaced; on a fresh
        // start the content begins as MyReports.
        if (mContent == null)
            mContent = new MyReports();


        // set the Above View
        setContentView(R.layout.content_frame);
        // Lets the layout extend into the area behind the navigation bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, mContent)
                .commit();


        // set the Behind View
        setBehindContentView(R.layout.menu_frame);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.menu_frame, new SampleListFragment())
                .commit();

        // Opening the home screen resets the unread push counter to 0 and clears the launcher
        // badge.
        resetNotification();
    }

    /**
     * commit writes synchronously, so the counter is already 0 when the badge is set;
     * NotificationExtenderReceiver increments this same key for each push that arrives in the
     * background.
     */
    private void resetNotification(){
        SharedPreferences sharedPreferences = MyApplication.getAppContext().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(Constant.NOTIFICATION_COUNTER, String.valueOf(0));
        editor.commit();
        BadgeUtils.setBadge(MainActivity.this, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Remembers the content fragment at pause time so onResume can tell a first start from a
        // return.
        lastContent = mContent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // lastContent is null only until the first pause, so the first onResume after creation
        // always swaps in a fresh MyReports.
        if(lastContent == null){
            switchContent2(new MyReports());
        }
    }

    /**
     * Unlike switchContent, removes the current fragment and adds the new one in two separate
     * transactions even when both are the same class, so it always installs a fresh instance.
     */
    public void switchContent2(final Fragment fragment) {

        getSupportFragmentManager().beginTransaction().remove(mContent).commit();

        mContent = fragment;

        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();


        // Closes the sliding menu 75 ms later on this thread's looper; commit itself is
        // asynchronous.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                getSlidingMenu().showContent();
            }
        }, 75);
    }

    public void switchContent(final Fragment fragment) {


        // Compares classes, not instances: choosing the screen already shown only closes the menu
        // and drops the new fragment.
        if (!mContent.getClass().equals(fragment.getClass())) {

            mContent = fragment;

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, mContent)
                    .commit();


            Handler h = new Handler();

            h.postDelayed(new Runnable() {
                public void run() {
                    getSlidingMenu().showContent();
                }
            }, 75);

        } else {

            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                public void run() {
                    getSlidingMenu().showContent();
                }
            }, 75);
        }
    }

    /**
     * isVisible toggles the search and check-all icons together; GONE also frees their space in
     * the bar.
     */
    public void setActionBarTitle(String screenName, boolean isVisible) {
        customActionBarTitle.setText(screenName);
        if (isVisible){
            customActionBarSearch.setVisibility(View.VISIBLE);
            customActionBarCheckAll.setVisibility(View.VISIBLE);
        }else {
            customActionBarSearch.setVisibility(View.GONE);
            customActionBarCheckAll.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a focusable 200 dp wide drop-down whose item clicks go to
     * DropDownOnItemClickListener; being focusable lets it take key input such as back.
     */
    public PopupWindow setPopupWindow() {

        PopupWindow popupWindow = new PopupWindow(this);

        // the drop down list is a list view
        ListView listViewSort = new ListView(this);

        // set our adapter and pass our pop up window contents
        listViewSort.setAdapter(adapter(popUpContents));

        // set the item click listener
        listViewSort.setOnItemClickListener(new DropDownOnItemClickListener());

        // some other visual settings
        popupWindow.setFocusable(true);
        popupWindow.setWidth(dpToPx(200));
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // set the list view as pop up window content
        popupWindow.setContentView(listViewSort);

        return popupWindow;
    }

    public int dpToPx(int dp) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5.0, cast to 5.
        int px = (int) (dp * getResources().getDisplayMetrics().density + 0.5);
        return px;
    }

    /**
     * Each row is a new white 14 sp TextView with 20 px padding, tagged with its position;
     * convertView is ignored, so rows are never recycled.
     */
    private ArrayAdapter<String> adapter(String[] popUpContents) {

        ArrayAdapter<String> arrayAdapter
                = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, popUpContents) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // setting the ID and text for every items in the list
                String item = getItem(position);

                // visual settings for the list item
                TextView listItem = new TextView(MainActivity.this);

                listItem.setText(item);
                listItem.setTag(Integer.valueOf(position));
                listItem.setTextSize(14);
                listItem.setPadding(20, 20, 20, 20);
                listItem.setTextColor(Color.WHITE);

                return listItem;
            }
        };

        return arrayAdapter;
    }

    @Override
    public void onBackPressed() {
        Fragment drawerFragment = getVisibleFragment();
        // Only the last fragment in the manager's list is checked. Since lastPress starts at 0,
        // the first press only shows the toast. Presses at 10000 and 12000 ms exit, but with
        // presses at 10000 and 14000 the second one only shows the toast again.
        if(drawerFragment.getClass().equals(MyReports.class) || drawerFragment.getClass().equals(SampleListFragment.class)){
            long backTime = System.currentTimeMillis();
            if ( backTime - lastPress > 3000 ) {
                Toast.makeText(getBaseContext(), getString(R.string.exit_confirm),
                        Toast.LENGTH_SHORT).show();
                lastPress = backTime;
            } else {
                super.onBackPressed();
            }
        }else {
            // Any other screen returns to a fresh MyReports instead of leaving.
            switchContent2(new MyReports());
        }

    }

    /**
     * Treats the last entry of the manager's fragment list as the visible one, so it relies on
     * that list being non-empty.
     */
    public Fragment getVisibleFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        return fragments.get(fragments.size() - 1);
    }
}
