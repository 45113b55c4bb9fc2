/*
 * Stands in for android-query's BitmapAjaxCallback (com.androidquery.callback), replaced with
 * AQuery (PLAN.md, stand-ins item 3): the image is downloaded with HttpURLConnection off the main
 * thread and decoded, then callback(...) runs on the main thread with the bitmap (null when the
 * download failed); by default it sets the bitmap on the ImageView.
 */
package com.androidquery.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapAjaxCallback {
  protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
    if (bm != null) {
      iv.setImageBitmap(bm);
    }
  }

  /** Called by AQuery.image(...). */
  public void async(final String url, final ImageView iv) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        final Bitmap bm = download(url);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            callback(url, iv, bm, new AjaxStatus());
          }
        });
      }
    }).start();
  }

  private static Bitmap download(String url) {
    try {
      HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
      try (InputStream in = conn.getInputStream()) {
        return BitmapFactory.decodeStream(in);
      } finally {
        conn.disconnect();
      }
    } catch (Exception ex) {
      return null;
    }
  }
}
