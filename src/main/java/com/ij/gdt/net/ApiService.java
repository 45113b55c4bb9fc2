/*
 * Eagerly created singleton that sends JSON POST requests to endpoints under one base URL. Each
 * call builds a Request with the URL, method, content-type header and body, then starts it with
 * executeAsync. postDeviceInfo passes the result to the caller's callback, while reportLog only
 * writes its result to the Android log.
 */
package com.ij.gdt.net;

import android.util.Log;

public class ApiService {
  private final String tag = "ApiService";
  private static ApiService instance = new ApiService();
  /**
   * The system property gdt.api.url, when set, overrides the default base; endpoint names are
   * appended to it directly, so the base must end with a slash.
   */
  private final String baseUrl = System.getProperty("gdt.api.url", "http://api.example:8090/api/");

  private ApiService() {

  }

  public static ApiService getInstance() {
    return instance;
  }

  public String getBaseUrl() {
    return baseUrl;
  }

  public void postDeviceInfo(String body, HttpCallback callback) {
    Request.newRequest(new Request.Builder()
            .url(baseUrl + "Device")
            .method(HttpMethod.POST)
            .headers("Content-Type", "application/json; charset=UTF-8").string(body),
        callback).executeAsync();
  }



  /**
   * Fire-and-forget upload: callers get no result, and both success and failure are only written
   * to the Android log under this class's tag.
   */
  public void reportLog(String log) {
    Request.newRequest(new Request.Builder()
            .url(baseUrl + "Logs")
            .method(HttpMethod.POST)
            .headers("Content-Type", "application/json; charset=UTF-8").string(log),
        new HttpCallback() {
          @Override
          public void onComplete(Response response) {
            Log.d(tag, "report:" + response);
          }

          @Override
          public void onError(Throwable err) {
            Log.e(tag, "report:" + err.getMessage());
          }
        }).executeAsync();
  }
}
