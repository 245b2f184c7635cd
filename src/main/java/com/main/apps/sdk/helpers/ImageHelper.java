/*
 * Loads an image from the app's raw resources by name and can scale it to a target width, keeping
 * the aspect ratio. It works either synchronously or through an AsyncTask that decodes off the
 * main thread and hands the bitmap to a listener. Each failure yields null instead of an
 * exception: a null or empty name, a missing resource, or a failed decode.
 */
package com.main.apps.sdk.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class ImageHelper {

    /**
     * Passing this width skips scaling and returns the bitmap at its decoded size.
     */
    public final static int DIMEN_ACTUAL = -1;

    Context context;

    public ImageHelper(Context context){
        this.context = context;
    }

    public Bitmap getImageRaw(String fileName){
        return getImageRaw(fileName, 512);
    }

    public Bitmap getImageRaw(String fileName, int wantedWidth){

        if(fileName == null) return null;
        if(fileName.length() == 0) return null;

        // Lowercased before lookup, so "Logo" and "logo" find the same raw resource.
        fileName = fileName.toLowerCase();

        try {

            int res_id = context.getResources().getIdentifier(fileName, "raw", context.getPackageName());
            // getIdentifier returns 0 when no raw resource of that name exists.
            if(res_id == 0) return null;

            InputStream inputStream = context.getResources().openRawResource(res_id);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            Bitmap bitmap = BitmapFactory.decodeStream(bufferedInputStream);
            bufferedInputStream.close();

            if(wantedWidth == DIMEN_ACTUAL){
                return bitmap;
            }

            // get the image scaled
            float scaleRatio = (float) wantedWidth / bitmap.getWidth();
            // Height follows the width ratio: a 1024x768 image at width 512 gives a ratio of 0.5
            // and a height of 384. A failed decode leaves bitmap null, and the exception that
            // follows is caught, so the method returns null.
            int newHeight = (int) (bitmap.getHeight() * scaleRatio);

            return Bitmap.createScaledBitmap(bitmap, wantedWidth, newHeight, true);

        } catch (Exception e){}

        return null;
    }





    public void getImageRawAsync(String fileName, int wantedWidth, ImageListeners listeners){

        class ExtractImg extends AsyncTask<String, String, Bitmap>
        {

            @Override
            protected Bitmap doInBackground(String... strings) {
                // Runs on a background thread. The String parameters are ignored; the captured
                // name and width are used instead.
                return getImageRaw(fileName, wantedWidth);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // onPostExecute runs on the main thread, so the listener may touch views, but it
                // can receive null.
                if(listeners != null) listeners.onBitmapExtracted(bitmap);
            }

        }

        new ExtractImg().execute();

    }

    public void getImageRawAsync(String fileName, ImageListeners listeners){
        getImageRawAsync(fileName, 512, listeners);
    }


    public interface ImageListeners {
        void onBitmapExtracted(Bitmap bitmap);
    }


}
