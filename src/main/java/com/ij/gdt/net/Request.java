/*
 * Builds and sends one HTTP request with HttpURLConnection. A Builder collects the URL, method,
 * headers, query parameters and body, and a Request pairs it with an optional callback. execute()
 * runs on the calling thread and returns a Response made from the status line, content headers and
 * the UTF-8 body. executeAsync() passes this request and the callback to HttpAsyncTask.
 */
package com.ij.gdt.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
  private final Builder builder;
  private final HttpCallback callback;

  public static class Builder {
    private String url;
    private HttpMethod method;
    /**
     * Headers and params keep insertion order, so parameters appear in the URL in the order they
     * were added; adding the same name twice replaces the value but keeps its first position.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> params = new LinkedHashMap<>();
    private String body;

    public Builder url(String v) {
      this.url = v;
      return this;
    }

    public Builder method(HttpMethod v) {
      this.method = v;
      return this;
    }

    public Builder headers(String name, String value) {
      this.headers.put(name, value);
      return this;
    }

    public Builder params(String name, String value) {
      this.params.put(name, value);
      return this;
    }

    /**
     * The body is sent only when the method is POST; other methods ignore it.
     */
    public Builder string(String v) {
      this.body = v;
      return this;
    }
  }

  private Request(Builder builder, HttpCallback callback) {
    this.builder = builder;
    this.callback = callback;
  }

  public static Request newRequest(Builder builder) {
    return new Request(builder, null);
  }

  public static Request newRequest(Builder builder, HttpCallback callback) {
    return new Request(builder, callback);
  }

  public Response execute() throws IOException {
    StringBuilder url = new StringBuilder(builder.url);
    for (Map.Entry<String, String> param : builder.params.entrySet()) {
      url.append(url.indexOf("?") < 0 ? '?' : '&')
          .append(URLEncoder.encode(param.getKey(), "UTF-8"))
          .append('=')
          .append(URLEncoder.encode(param.getValue(), "UTF-8"));
    }
    HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
    try {
      // A method must be set on the builder, or this line throws a NullPointerException.
      conn.setRequestMethod(builder.method.name());
      for (Map.Entry<String, String> header : builder.headers.entrySet()) {
        conn.setRequestProperty(header.getKey(), header.getValue());
      }
      // Output is enabled before the stream is opened, and the stream is closed before the
      // response is read.
      if (builder.method == HttpMethod.POST && builder.body != null) {
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(builder.body.getBytes("UTF-8"));
        out.close();
      }
      // HttpURLConnection throws an IOException here for status 400 and above, so execute returns
      // a Response only when the body can be read.
      InputStream in = conn.getInputStream();
      return new Response.Builder()
          .code(conn.getResponseCode())
          .message(conn.getResponseMessage())
          .method(builder.method.name())
          .contentType(conn.getContentType())
          .contentLength(conn.getContentLength())
          .body(read(in))
          .build();
    } finally {
      // Runs after read(in) has consumed the body, because the body is read inside the Response
      // builder chain before the return completes.
      conn.disconnect();
    }
  }

  public void executeAsync() {
    new HttpAsyncTask(this, null, callback).execute();
  }

  /**
   * Copies in 4096-byte chunks until read returns 0 or -1, closes the stream, and always decodes
   * as UTF-8 whatever the content type says.
   */
  private static String read(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = in.read(buf)) > 0; ) {
      out.write(buf, 0, n);
    }
    in.close();
    return out.toString("UTF-8");
  }
}
