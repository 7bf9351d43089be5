package com.dalberen.epart.utils.imageProcessor;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Callback for ProcessImage; the error method can be called more than once for a single image.
 */
public interface OnProcessImageCompletedListener {
    void OnProcessImageSuccess(Bitmap bitmap, String bitmap64,  ImageView imageView);
    void OnProcessImageError();
}
