package com.fensatec.libWordMiniGame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.fensatec.FNContext;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageView that loads its picture from a URL. The download runs on its own thread and the
 * bitmap is set on the UI thread; an empty URL (no data fetched yet) is ignored.
 */
public class MyImageView extends ImageView {
    private static String Tag = MyImageView.class.getSimpleName();

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURL(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new Thread() {
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        FNContext.getInstance().getUiThreadHandler().post(() -> setImageBitmap(bitmap));
                    }
                } catch (Exception e) {
                    Log.d(Tag, url, e);
                }
            }
        }.start();
    }
}
