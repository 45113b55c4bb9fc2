/*
 * Enumerates two kinds of list entry, TYPE_DATA and TYPE_AD.
 */
package com.ij.gdt.util;

public enum ListContentType {
  TYPE_DATA,
  TYPE_AD
}
