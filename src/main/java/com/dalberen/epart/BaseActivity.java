package com.dalberen.epart;

import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Base of the screens with the sliding menu; the subclass supplies the title and sets the
 * content, the behind view and the menu itself.
 */
public class BaseActivity extends SlidingFragmentActivity {

    private int mTitleRes;

    /**
     * The framework creates activities through a no-argument constructor, so each subclass must
     * supply one that passes its string resource here.
     */
    public BaseActivity(int titleRes) {
        mTitleRes = titleRes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(mTitleRes);
    }
}
