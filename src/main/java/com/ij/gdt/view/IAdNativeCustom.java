/*
 * Methods a custom native ad view offers: binding an ad's media for playback with control, loop
 * and detail-page flags, filling in images, logo, title and text, and stopping or resuming play.
 */
package com.ij.gdt.view;

import com.qq.e.ads.nativ.NativeMediaADData;

import java.util.List;

public interface IAdNativeCustom {

    void bindMediaView(NativeMediaADData ad, boolean controlEnabled, boolean loop, boolean detailPageEnabled);

    void setMediaImage(String url);

    void setImages(List<String> imageUrls);

    void setLogoImage(String url);

    void setBigImage(String url);

    void setTitle(String title);

    void setText(String text);

    void playStop();

    void playResume();
}
