/*
 * Feeds a ViewPager, inflating one image_gallery_fragment page per string in the list.
 * instantiateItem builds the page, adds it to the container and returns the view itself as the
 * page key. isViewFromObject therefore compares by identity, and destroyItem removes that same
 * view.
 */
package com.dalberen.epart.utils.ListAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.dalberen.epart.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * Pages of the gallery, one image each: local files (plain paths or "file://") or URLs.
 */
public class ImageAdapter extends PagerAdapter {

	private Context context;
	private List<String> images;

	public ImageAdapter(Context context, List<String> images) {
		this.context = context;
		// The list reference is kept as given; after changing it, the pager needs
		// notifyDataSetChanged before it shows the change.
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.image_gallery_fragment, container, false);
		ImageView imageView = (ImageView) view.findViewById(R.id.imgDisplayCustom);

		String image = images.get(position);
		if (image.startsWith("http"))
			Picasso.get().load(image).placeholder(R.drawable.placeholder).into(imageView);
		else
			Picasso.get().load(new File(image.replace("file://", ""))).placeholder(R.drawable.placeholder).into(imageView);

		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
