package com.ij.gdt.net;

public enum HttpMethod {
  GET,
  POST
}
