/*
 * Banner placement choices: the top or the bottom.
 */
package com.ij.gdt;

public enum  BannerPosition {
  TOP,BOTTOM
}
