/*
 * Puts device and app facts into a JSONObject: model, brand, Android release and SDK level,
 * package name, screen size as width "x" height in pixels, and the app's versionName. A JSON or
 * package lookup failure is logged through NSLog.e, and the fields filled so far are still
 * returned.
 */
package com.ij.gdt.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

public class DeUtil {
  public static JSONObject description(Context context) {
    JSONObject jo = new JSONObject();
    try {
      DisplayMetrics dm = context.getResources().getDisplayMetrics();
      jo.put("Model", Build.MODEL)
          .put("Brand", Build.BRAND)
          .put("OSVersion", Build.VERSION.RELEASE)
          .put("SDKInt", Build.VERSION.SDK_INT)
          .put("Package", context.getPackageName())
          .put("Screen", dm.widthPixels + "x" + dm.heightPixels)
          .put("Version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
    } catch (JSONException | PackageManager.NameNotFoundException ex) {
      NSLog.e("DeUtil", "description", ex);
    }
    return jo;
  }
}
