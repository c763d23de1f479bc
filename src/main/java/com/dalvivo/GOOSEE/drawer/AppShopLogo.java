package com.dalvivo.GOOSEE.drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dalvivo.GOOSEE.framework.utils.Img;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;

/**
 * The current shop's logo ("logourl"), loaded once and kept until the shop changes.
 */
public class AppShopLogo {

    private static final AppShopLogo instance = new AppShopLogo();
    private Bitmap bitmap;

    public static AppShopLogo getInstance() {
        return instance;
    }

    public void show(Context context, final ImageView imageView) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        final String logoUrl = (String) SPUtil.get(context, "logourl", "");
        if (TextUtils.isEmpty(logoUrl)) {
            return;
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                return Img.fetch(logoUrl);
            }

            @Override
            protected void onPostExecute(Bitmap logo) {
                if (logo != null) {
                    bitmap = logo;
                    imageView.setImageBitmap(logo);
                }
            }
        }.execute();
    }

    /** Lets the cached logo go, so that the next show loads the logo of the shop logged into. */
    public void recyleBitmap() {
        bitmap = null;
    }
}
