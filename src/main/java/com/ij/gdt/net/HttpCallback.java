package com.ij.gdt.net;

public interface HttpCallback {
  void onComplete(Response response);

  void onError(Throwable throwable);
}
