/*
 * AsyncTask that runs one Request off the main thread and reports the outcome to an HttpCallback
 * on the main thread. doInBackground returns the Response or null and saves any IOException.
 * onPostExecute then calls exactly one of onComplete or onError, unless the callback is null.
 */
package com.ij.gdt.net;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;

public class HttpAsyncTask extends AsyncTask<Void, Void, Response> {
  private HttpURLConnection connection;
  private Request request;
  private HttpCallback callback;
  private Exception exception;

  public HttpAsyncTask(Request request, HttpURLConnection conn, HttpCallback callback) {
    this.connection = conn;
    this.request = request;
    this.callback = callback;
  }

  @Override
  protected Response doInBackground(Void... voids) {
    try {
      if (request == null) {
        return null;
      }
      return request.execute();
    } catch (IOException ex) {
      if (connection != null) {
        connection.disconnect();
      }
      exception = ex;
      return null;
    }
  }

  @Override
  protected void onPostExecute(Response response) {
    super.onPostExecute(response);
    // A null response means either the request was null or an IOException was caught; only the
    // second leaves a saved exception, so the first gets a generic error.
    if (response == null) {
      if (callback != null) {
        if (exception != null) {
          callback.onError(exception);
        } else {
          callback.onError(new Exception("UnKnown Exception"));
        }
      }
    } else {
      if (callback != null) {
        callback.onComplete(response);
      }
    }
  }
}
