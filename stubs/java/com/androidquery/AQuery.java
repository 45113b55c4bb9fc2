/*
 * Stands in for android-query's AQuery (com.androidquery). 0.25.9, the only version served, fails
 * here: find(id).image(...) throws a NullPointerException, and it downloads through Apache's
 * DefaultHttpClient, which Android 15 no longer has (PLAN.md, stand-ins item 3). Small replacement
 * of the members the ad views call; BitmapAjaxCallback downloads and sets the image.
 */
package com.androidquery;

import android.view.View;
import android.widget.ImageView;

import com.androidquery.callback.BitmapAjaxCallback;

public class AQuery {
  private final View root;
  private View view;

  public AQuery(View root) {
    this.root = root;
    this.view = root;
  }

  public AQuery find(int id) {
    view = root.findViewById(id);
    return this;
  }

  public AQuery image(String url, boolean memCache, boolean fileCache) {
    return image(url, memCache, fileCache, 0, 0, new BitmapAjaxCallback());
  }

  public AQuery image(String url, boolean memCache, boolean fileCache, int targetWidth,
      int fallbackId, BitmapAjaxCallback callback) {
    if (view instanceof ImageView) {
      callback.async(url, (ImageView) view);
    }
    return this;
  }
}
