/*
 * Loads an image from a content URI in a background task, scales it to fit an ImageView, rotates
 * it by its EXIF orientation and passes the result, with a Base64 JPEG copy, to a listener. The
 * constructor starts the work at once: it stores the listener, then calls loadBitmap, which runs
 * one BitmapWorkerTask. doInBackground calls scaleImage, which gets the angle from getImageAngle
 * (using getImagePath when no file path was given). onPostExecute then encodes with BitMapToString
 * and reports success or error. The ImageView is held only weakly, so a view that has been
 * collected ends as an error.
 */
package com.dalberen.epart.utils.imageProcessor;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.dalberen.epart.AsyncTask2;
import com.dalberen.epart.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class ProcessImage {
    private OnProcessImageCompletedListener listener;

    public ProcessImage(Uri uriBitmap, String filePath,ImageView imageView,
                        OnProcessImageCompletedListener listener){
        // Set before loadBitmap, because the task started on the next line reports its result to
        // this listener.
        this.listener = listener;
        loadBitmap(uriBitmap, filePath,  imageView);
    }

    /**
     * Each call builds and starts a new task that reports to the same listener.
     */
    public void loadBitmap(Uri uriBitmap, String imageFilePath, ImageView imageView) {
        BitmapWorkerTask task = new BitmapWorkerTask(uriBitmap, imageFilePath, imageView);
        task.execute(0);
    }


    class BitmapWorkerTask extends AsyncTask2<Integer, Void, Bitmap> {

        private final WeakReference<ImageView> imageViewReference;
        /**
         * Used only to read EXIF orientation; when null, the path is looked up from the URI.
         */
        private String imageFilePath = null;
        private Uri uriBitmap = null;
        private int data = 0;

        public BitmapWorkerTask(Uri uri, String filePath, ImageView imageView) {
            // Use a WeakReference to ensure the ImageView can be garbage collected
            this.imageViewReference = new WeakReference<ImageView>(imageView);
            uriBitmap = uri;
            imageFilePath = filePath;
        }

        // Decode image in background.
        @Override
        protected Bitmap doInBackground(Integer params) {
            data = params;
            // The ImageView may already be collected here; scaleImage then gives no bitmap.
            return scaleImage(uriBitmap, imageViewReference.get());
        }

        // Scale bitmap
        private Bitmap scaleImage(Uri uriBitmap, ImageView imageView){
            // Returns null when decoding fails or the view is gone; otherwise returns the bitmap
            // scaled to the view and rotated upright.
            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(
                        MyApplication.getAppContext().getContentResolver(),
                        uriBitmap);
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                // Falls through; onPostExecute reports the error on the UI thread for the null
                // bitmap.

            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (bitmap == null || imageView == null)
                return null;
            // Get bitmap width and height
            int bitW = bitmap.getWidth();
            int bitH = bitmap.getHeight();


            // Get view width and height
            int screenW = imageView.getWidth();
            int screenH = imageView.getHeight();
            // Scale  bitmap
            float sf = 0;
            // Takes the smaller of the width and height ratios so the whole image fits the view.
            // For example, a 1000x500 bitmap in a 300x100 view gives 0.3 against 0.2, so sf is
            // 0.2; equal ratios take the width branch.
            if((float)screenW/bitW <= (float)screenH/bitH){
                sf = (float)screenW/bitW;
            }
            else
                sf = (float)screenH/bitH;

            // Needs the file on disk, which means another content query when no path was given.
            int angle = getImageAngle(uriBitmap, imageFilePath);

            Matrix matrixBitmap = new Matrix();
            // Scales to six times the fit factor, so the 1000x500 example comes out about 1200x600
            // before rotation. A view not laid out yet (no width or height) gives no factor, and
            // the bitmap keeps its size.
            if (sf > 0)
                matrixBitmap.preScale(sf*6, sf*6);
            // The scale is equal on both axes, so it commutes with the rotation and the order of
            // preScale and preRotate does not change the result; a 90 or 270 angle swaps the
            // output width and height.
            matrixBitmap.preRotate(angle);

            // Bitmap.createBitmap rejects a zero width or height, so such a decode becomes null
            // and is reported as an error.
            if(bitW > 0 && bitH > 0)
               bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitW, bitH, matrixBitmap, true);
            else {
                bitmap = null;
            }

            return bitmap;
        }

        // On complete .
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // The view may have been collected meanwhile; that counts as an error too.
                if (imageViewReference.get() != null && bitmap != null) {
                    listener.OnProcessImageSuccess(bitmap, BitMapToString(bitmap), imageViewReference.get());
                }
                else {
                   listener.OnProcessImageError();
                }
            }
    }

    /**
     * Resolves a content URI to a file path in two queries. The first column of the URI's first
     * row gives an id, cut after its last colon ("abc:42" becomes "42"; with no colon the whole
     * string is kept). That id is then matched against _ID in the external images table, and the
     * DATA column is read. Returns an empty string when either query finds no row.
     */
    public String getImagePath(Uri uriBitmap){
        String imagePath = "";
        String document_id;

        Cursor cursor = MyApplication.getAppContext().getContentResolver().query(uriBitmap, null, null, null, null);
        if(cursor.moveToFirst()){
            try {
                document_id = cursor.getString(0);
                document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
            } finally {
                cursor.close();
            }
        }
        else {
            cursor.close();
            document_id = "";
        }
        cursor = MyApplication.getAppContext().getContentResolver()
                .query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        null,
                        MediaStore.Images.Media._ID + " = ? ",
                        new String[]{document_id},
                        null);
        if(cursor.moveToFirst()){
            try {
                imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            } finally {
                cursor.close();
            }
        }
        else
            cursor.close();
        return  imagePath;
    }

    /**
     * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees; mirrored orientations, a missing
     * tag and a read failure all leave 0.
     */
    private int getImageAngle(Uri uriBitmap, String pathImage){

        // Parse image angle
        if (pathImage == null){
            pathImage = getImagePath(uriBitmap);
        }
        int angle = 0;

        try {
            // An unreadable path throws IOException, which is caught below with the angle still 0.
            ExifInterface exif = new ExifInterface(pathImage);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;

                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;

                case ExifInterface.ORIENTATION_NORMAL:
                    break;

                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return angle;
    }


    // Encode to string
    private String BitMapToString(Bitmap bitmap){
        // Compresses to JPEG at quality 30 and Base64-encodes with the DEFAULT flag, which wraps
        // lines. Any other exception returns null, while an OutOfMemoryError retries once at
        // quality 50 with nothing catching a second failure.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
        byte[] b = baos.toByteArray();
        String temp = null;
        try{
            System.gc();
            temp = Base64.encodeToString(b, Base64.DEFAULT);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        catch(OutOfMemoryError e){
            baos = new  ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            b = baos.toByteArray();
            temp = Base64.encodeToString(b, Base64.DEFAULT);
            Log.d("EWN", "Out of memory error catched");
        }
        return temp;
    }
}
