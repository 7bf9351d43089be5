package com.dalberen.epart.utils.imageProcessor;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Callback for ProcessImage; one of the two methods is called once for each image, on the UI thread.
 */
public interface OnProcessImageCompletedListener {
    void OnProcessImageSuccess(Bitmap bitmap, String bitmap64,  ImageView imageView);
    void OnProcessImageError();
}
