/*
 * Stand-in for Tencent's ad service behind the GDT SDK (com.qq.e.*): the one static inventory every load
 * of the SDK stand-in serves from. Tests and the start fill it.
 */
package com.qq.e.stub;

import android.text.TextUtils;

import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public final class AdInventory {
  private static final List<Ad> ads = new ArrayList<>();

  private AdInventory() {
  }

  public static void clear() {
    ads.clear();
  }

  /** patternType: an AdPatternType value (2 video); videoMillis 0 for non-video. */
  public static Ad add(int patternType, String title, String desc, String iconUrl, String imgUrl,
      List<String> imgList, long videoMillis) {
    Ad ad = new Ad(patternType, title, desc, iconUrl, imgUrl, imgList, videoMillis);
    ads.add(ad);
    return ad;
  }

  /**
   * For the SDK stand-in: what a load gets, in inventory order: up to max ads, only video ads (video true),
   * only the others (false) or any (null); nothing for an empty app id or position id.
   */
  public static List<Ad> serve(String appId, String posId, int max, Boolean video) {
    List<Ad> got = new ArrayList<>();
    if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
      return got;
    }
    for (Ad ad : ads) {
      if (got.size() < max && (video == null || video == (ad.patternType == AdPatternType.NATIVE_VIDEO))) {
        got.add(ad);
      }
    }
    return got;
  }

  /** For the SDK stand-in: the error of a load that got nothing. */
  public static AdError noAd(String appId, String posId) {
    if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
      return new AdError(4001, "参数错误: appId 或 posId 为空");
    }
    return new AdError(5004, "没有广告");
  }

  public static final class Ad {
    public final int patternType;
    public final String title;
    public final String desc;
    public final String iconUrl;
    public final String imgUrl;
    public final List<String> imgList;
    public final long videoMillis;
    /** Exposures and clicks reported on this ad (onExposured/onClicked, or by the SDK's own views). */
    public int exposures;
    public int clicks;

    private Ad(int patternType, String title, String desc, String iconUrl, String imgUrl, List<String> imgList,
        long videoMillis) {
      this.patternType = patternType;
      this.title = title;
      this.desc = desc;
      this.iconUrl = iconUrl;
      this.imgUrl = imgUrl;
      this.imgList = imgList;
      this.videoMillis = videoMillis;
    }
  }
}
