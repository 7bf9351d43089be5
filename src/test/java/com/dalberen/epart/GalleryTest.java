/*
 * Starts the gallery activity under Robolectric with three image paths and a starting position,
 * then checks the pager's page, its page count and the action-bar title before and after paging.
 * The Picasso content provider is registered first because Picasso takes its context from that
 * provider.
 */
package com.dalberen.epart;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalberen.epart.activity.GalleryActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The gallery (nothing in the app starts it) pages through its images with an "n of m" title. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void opensOnTheGivenImageAndPagingChangesTheTitle() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        String dir = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
        ArrayList<String> images = new ArrayList<>(Arrays.asList("file://" + dir + "/a.jpg", dir + "/b.jpg",
                dir + "/c.jpg"));
        // Position is zero-based: 1 opens on the second of the three images.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("position", 1).putStringArrayListExtra("images", images);

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        ViewPager pager = gallery.findViewById(R.id.pager);
        TextView title = gallery.getActionBar().getCustomView().findViewById(R.id.title_text);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());
        // The title counts from one, so page index 1 reads as 2 of 3; the spacing must match
        // exactly how the activity joins the strings.
        assertEquals(gallery.getString(R.string.attached) + " 2  " + gallery.getString(R.string.of) + "  3", title.getText().toString());

        // Paging to index 2 must refresh the title to 3 of 3, so the title has to follow page
        // changes and not just the starting position.
        pager.setCurrentItem(2);
        assertEquals(gallery.getString(R.string.attached) + " 3  " + gallery.getString(R.string.of) + "  3", title.getText().toString());
    }
}
