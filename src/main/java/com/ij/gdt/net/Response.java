/*
 * Immutable HTTP result: status code, message, method, content type and length, and body. Values
 * are set through the nested Builder, and build copies them into a new Response. Fields that are
 * never set stay 0 or null. isSuccessful classifies the response by status code alone.
 */
package com.ij.gdt.net;

public class Response {
  private final int code;
  private final String message;
  private final String method;
  private final String contentType;
  private final int contentLength;
  private final String body;

  public static class Builder {
    private int code;
    private String message;
    private String method;
    private String contentType;
    private int contentLength;
    private String body;

    public Builder body(String v) {
      this.body = v;
      return this;
    }

    public Response build() {
      return new Response(this);
    }

    public Builder code(int v) {
      this.code = v;
      return this;
    }

    public Builder contentLength(int v) {
      this.contentLength = v;
      return this;
    }

    public Builder contentType(String v) {
      this.contentType = v;
      return this;
    }

    public Builder message(String v) {
      this.message = v;
      return this;
    }

    public Builder method(String v) {
      this.method = v;
      return this;
    }
  }

  /**
   * Copies each Builder field once, so later changes to the same Builder do not affect a Response
   * that has already been built.
   */
  public Response(Builder builder) {
    this.code = builder.code;
    this.message = builder.message;
    this.method = builder.method;
    this.contentType = builder.contentType;
    this.contentLength = builder.contentLength;
    this.body = builder.body;
  }

  public String getBody() {
    return body;
  }

  public int getCode() {
    return code;
  }

  public int getContentLength() {
    return contentLength;
  }

  public String getContentType() {
    return contentType;
  }

  public String getMessage() {
    return message;
  }

  public String getMethod() {
    return method;
  }

  /**
   * The range is 200 inclusive to 300 exclusive: 204 gives true, 300 and 199 give false, and an
   * unset code (0) gives false.
   */
  public boolean	isSuccessful() {
    return code>=200&&code<300;
  }
}
