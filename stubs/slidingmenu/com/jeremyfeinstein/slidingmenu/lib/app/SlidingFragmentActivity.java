// Stand-in for the SlidingMenu library's FragmentActivity: the SlidingMenu fills the activity's content,
// setContentView puts the view above, setBehindContentView the menu behind.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu mSlidingMenu;

    public SlidingMenu getSlidingMenu() {
        if (mSlidingMenu == null)
            mSlidingMenu = new SlidingMenu(this);
        return mSlidingMenu;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        getSlidingMenu().setContent(view);
        attachSlidingMenu();
    }

    public void setBehindContentView(int layoutResID) {
        getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutResID, null));
        attachSlidingMenu();
    }

    private void attachSlidingMenu() {
        // Attaches at once, menu or not; the library attaches in onPostCreate and throws there
        // unless both views are set.
        if (getSlidingMenu().getParent() == null)
            super.setContentView(getSlidingMenu());
    }
}
