/*
 * Fetches a bitmap from a URL, either blocking with fetch or through load, which runs fetch on an
 * AsyncTask and sets the image on the main thread.
 */
package com.dalvivo.GOOSEE.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads images from URLs off the main thread.
 */
public class Img {

    private static final String TAG = Img.class.getSimpleName();

    public static void load(Context context, final String url, final ImageView imageView) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                return fetch(url);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A failed fetch leaves the ImageView showing whatever it had before.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.execute();
    }

    /** Blocks; null when the image can't be had. */
    public static Bitmap fetch(String url) {
        try (InputStream in = new URL(url).openStream()) {
            // decodeStream returns null for data it cannot decode, so callers treat that case the
            // same as a failed download.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            LogUtil.e(TAG, url + " : " + e.getMessage());
            return null;
        }
    }
}
