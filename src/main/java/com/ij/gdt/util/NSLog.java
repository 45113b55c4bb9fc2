/*
 * Thin wrappers over android.util.Log. Only e() also sends the tag, the message and the
 * throwable's toString as a JSON string to ApiService.reportLog. If building that JSON fails, it
 * logs the failure locally instead.
 */
package com.ij.gdt.util;

import android.util.Log;

import com.ij.gdt.net.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

public class NSLog {
  public static void d(String tag, String msg) {
    Log.d(tag, msg);
  }

  public static void i(String tag, String msg) {
    Log.i(tag, msg);
  }

  public static void e(String tag, String msg, Throwable tr) {
    Log.e(tag, msg, tr);
    try {
      ApiService.getInstance().reportLog(new JSONObject()
          .put("Tag", tag)
          .put("Message", msg)
          .put("Error", String.valueOf(tr)).toString());
    } catch (JSONException ex) {
      Log.e(tag, "reportLog", ex);
    }
  }
}
