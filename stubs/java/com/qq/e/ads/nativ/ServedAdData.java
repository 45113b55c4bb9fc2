/*
 * Part of the GDT ad SDK stand-in: what NativeADDataRef and NativeMediaADData both tell of the one served
 * inventory ad (the stand-in serves no app-download ads). Not an SDK type: the two stay unrelated for callers.
 */
package com.qq.e.ads.nativ;

import com.qq.e.stub.AdInventory;

import java.util.List;

abstract class ServedAdData {
  final AdInventory.Ad ad;

  ServedAdData(AdInventory.Ad ad) {
    this.ad = ad;
  }

  public int getAdPatternType() {
    return ad.patternType;
  }

  public String getTitle() {
    return ad.title;
  }

  public String getDesc() {
    return ad.desc;
  }

  public String getIconUrl() {
    return ad.iconUrl;
  }

  public String getImgUrl() {
    return ad.imgUrl;
  }

  public List<String> getImgList() {
    return ad.imgList;
  }

  public boolean isAPP() {
    return false;
  }

  public int getAPPStatus() {
    return 0;
  }
}
