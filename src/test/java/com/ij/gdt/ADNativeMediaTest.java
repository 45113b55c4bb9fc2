/*
 * Exercises ADShow's native media ads in three forms. These are the ready-made list with video,
 * the raw ad list for ListView and RecyclerView adapters, and the paster that shows one ad with a
 * countdown. The tests advance simulated time with idle and count player callbacks with logged.
 * They check that a video starts once preloaded, pauses on onStop, restarts on onResume and stops
 * for good on onDestroy. Closing an ad removes its row or data item. A landscape configuration
 * passed to onConfigurationChanged stretches the paster's media area to full height.
 */
package com.ij.gdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ij.gdt.view.AdNative2I2T;
import com.ij.gdt.view.AdNative2Image2Text;
import com.ij.gdt.view.AdNative3I;
import com.ij.gdt.view.AdNative3Image;
import com.ij.gdt.widget.NativeMediaBaseAdapter;
import com.ij.gdt.widget.NativeMediaRecyclerAdapter;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.util.AdError;
import com.qq.e.stub.AdInventory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ADNativeMediaTest extends NativeAdTestBase {

  /**
   * A7: media ads rendered; the video ad, once preloaded, plays in its media view; stop, resume, close. Several
   * ads look for a ScrollView up the tree and must stop at the window's root when there is none.
   */
  @Test
  public void nativeMediaPlaysTheLoadedVideoAndFollowsTheLifecycle() {
    // The video ad (pattern 2) comes first and renders as AdNative2Image2Text, with its media view
    // shown and its image hidden.
    AdInventory.Ad video = ad(2);
    ad(3);
    ADShow.ADNativeMedia media = ADShow.getInstance().addNativeMedia(activity, container, true, true, true, 2, this);
    idle(100);
    assertEquals(Arrays.asList("success"), events);
    LinearLayout list = (LinearLayout) container.getChildAt(0);
    AdNative2Image2Text row = (AdNative2Image2Text) list.getChildAt(0);
    assertTrue(list.getChildAt(1) instanceof AdNative3Image);
    assertEquals(1, video.exposures);
    assertEquals(View.VISIBLE, row.mediaView.getVisibility());
    assertEquals(View.GONE, row.imageView.getVisibility());
    // The video has started once by the time the 100 ms idle ends.
    assertEquals(1, logged("onVideoStart"));
    media.setVolumeOn(false);
    media.onStop();
    // Three seconds after onStop the video has paused once and not completed, so playback is held
    // while stopped.
    idle(3000);
    assertEquals(1, logged("onVideoPause"));
    assertEquals(0, logged("onVideoComplete"));
    media.onResume();
    // After onResume the video starts a second time and completes within the next 3 seconds.
    idle(3000);
    assertEquals(2, logged("onVideoStart"));
    assertEquals(1, logged("onVideoComplete"));
    row.performClick();
    assertEquals(1, video.clicks);
    row.buttonView.performClick();
    // close:0 is the index of the video row; only the three-image row remains.
    assertEquals(Arrays.asList("success", "close:0"), events);
    assertEquals(1, list.getChildCount());
  }

  /**
   * Loads count media ads through loadNativeMediaList and returns them once idle has let onLoaded
   * run; an error goes to the test's onError.
   */
  private List<NativeMediaADData> loadList(int count) {
    final List<NativeMediaADData> got = new ArrayList<>();
    ADShow.getInstance().loadNativeMediaList(activity, new ADNativeMediaListListener() {
      @Override
      public void onLoaded(List<NativeMediaADData> ads) {
        got.addAll(ads);
      }

      @Override
      public void onError(AdError error) {
        ADNativeMediaTest.this.onError(error);
      }
    }).loadAd(count);
    idle();
    return got;
  }

  /**
   * Builds a ListView adapter over the given list. Rows come from row(), and setData is given the
   * same list twice, so later inserts are visible through data.
   */
  private NativeMediaBaseAdapter baseAdapter(List<Object> data) {
    NativeMediaBaseAdapter adapter = new NativeMediaBaseAdapter(activity) {
      @Override
      public View bindToViewHolder(int position, View convertView, ViewGroup parent) {
        return row(activity, convertView, getItem(position));
      }
    };
    adapter.setData(data);
    adapter.setData(data); // a refresh with the same list keeps its items
    return adapter;
  }

  /** A8: a ListView adapter inserts the ads, preloads the video and binds it once loaded; close, scroll, stop, resume, destroy. */
  @Test
  public void mediaListInBaseAdapter() {
    ad(2);
    ad(1);
    List<NativeMediaADData> ads = loadList(2);
    NativeMediaADData video = ads.get(0);
    List<Object> data = data("a", "b", "c");
    NativeMediaBaseAdapter adapter = baseAdapter(data);
    // Ads at 0 and 2 turn a, b, c into video, a, ad1, b, c.
    adapter.setAdPosition(at(0, video, 2, ads.get(1)), true, true);
    assertEquals(Arrays.asList(video, "a", ads.get(1), "b", "c"), data);
    ListView listView = listView(adapter);
    AdNative2Image2Text row = (AdNative2Image2Text) listView.getChildAt(0);
    // Before the video has loaded, its row keeps the media view GONE.
    assertEquals(View.GONE, row.mediaView.getVisibility());
    idle();
    assertTrue(video.isVideoLoaded());
    // Once the video has loaded, a row rebuilt through getView shows the media view and playback
    // starts.
    row = (AdNative2Image2Text) adapter.getView(0, null, listView);
    assertEquals(View.VISIBLE, row.mediaView.getVisibility());
    assertTrue(video.isPlaying());
    assertEquals("title1", ((AdNative2Image2Text) listView.getChildAt(2)).titleView.getText().toString());
    ((AdNative2Image2Text) listView.getChildAt(2)).buttonView.performClick();
    // Closing the ad at position 2 removes it from the data, and after layout b is the third row.
    assertEquals(Arrays.asList(video, "a", "b", "c"), data);
    layout(listView);
    assertEquals("b", ((TextView) listView.getChildAt(2)).getText().toString());
    adapter.onScroll(listView);
    // onStop pauses the video and onResume restarts it on the same ad.
    adapter.onStop();
    assertFalse(video.isPlaying());
    adapter.onResume();
    assertTrue(video.isPlaying());
    adapter.onDestroy();
    assertFalse(video.isPlaying());
    // After onDestroy, three more seconds bring no completion, so the video has not resumed.
    idle(3000);
    assertEquals(0, logged("onVideoComplete"));
  }

  /** A8: setAdPosition preloads at most three video ads. */
  @Test
  public void setAdPositionPreloadsAtMostThreeVideos() {
    // Four video ads at positions 0 to 3 are loaded and then placed.
    Map<Integer, NativeMediaADData> map = new HashMap<>();
    for (int i = 0; i < 4; i++) {
      ad(2);
    }
    List<NativeMediaADData> ads = loadList(4);
    for (int i = 0; i < 4; i++) {
      map.put(i, ads.get(i));
    }
    baseAdapter(data("a", "b", "c", "d")).setAdPosition(map, false, false);
    idle();
    // Only the first three are preloaded, so index 2 has loaded its video and index 3 has not.
    assertTrue(ads.get(2).isVideoLoaded());
    assertFalse(ads.get(3).isVideoLoaded());
  }

  /** A8: the RecyclerView adapter inserts, binds the loaded video, removes a closed ad; scroll, stop, resume, destroy. */
  @Test
  public void mediaListInRecyclerAdapter() {
    ad(1);
    ad(2);
    List<NativeMediaADData> ads = loadList(2);
    // Inventory order is pattern 1 then pattern 2, so the video is the second loaded ad.
    NativeMediaADData video = ads.get(1);
    final List<Object> data = data("a");
    NativeMediaRecyclerAdapter adapter = new NativeMediaRecyclerAdapter(activity) {
      @Override
      public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return holder(new TextView(activity));
      }

      @Override
      public void bindToViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(String.valueOf(data.get(position)));
      }
    };
    adapter.setData(data);
    adapter.setData(data); // a refresh with the same list keeps its items
    RecyclerView recycler = new RecyclerView(activity);
    recycler.setLayoutManager(new LinearLayoutManager(activity));
    recycler.setAdapter(adapter);
    // Ads at 0 and 1 turn a into ad0, video, a.
    adapter.setAdPosition(at(0, ads.get(0), 1, video), true, true);
    idle();
    // The idle lets the video preload, and notifyDataSetChanged rebinds, so the row at 1 shows the
    // media view and plays.
    adapter.notifyDataSetChanged();
    assertEquals(3, recycler.getChildCount());
    AdNative2Image2Text row = (AdNative2Image2Text) ((ViewGroup) recycler.getChildAt(1)).getChildAt(0);
    assertEquals(View.VISIBLE, row.mediaView.getVisibility());
    assertTrue(video.isPlaying());
    adapter.onScroll(recycler);
    adapter.onStop();
    assertFalse(video.isPlaying());
    adapter.onResume();
    assertTrue(video.isPlaying());
    ((AdNative2Image2Text) ((ViewGroup) recycler.getChildAt(0)).getChildAt(0)).buttonView.performClick();
    // Closing the ad at 0 leaves video, a, and two children.
    assertEquals(Arrays.asList(video, "a"), data);
    assertEquals(2, recycler.getChildCount());
    adapter.onDestroy();
    assertFalse(video.isPlaying());
  }

  /** A9: the video ad first, in AdNative2I2T: countdown, close button after closeDelay, play start/complete, close. */
  @Test
  public void pasterPlaysTheVideoWithCountdownAndDelayedClose() {
    ad(1);
    AdInventory.Ad video = ad(2);
    // Although the video ad was added second, the paster shows it; the fifth argument, 2, is the
    // close delay in seconds.
    ADShow.ADNativeMediaPaster handle = ADShow.getInstance().addNativeMediaPaster(activity, container, true, true, 2, this);
    idle(100);
    // playStart follows success right away, within the 100 ms idle.
    assertEquals(Arrays.asList("success", "playStart"), events);
    AdNative2I2T paster = (AdNative2I2T) container.getChildAt(0);
    assertEquals(View.VISIBLE, paster.mediaView.getVisibility());
    // In landscape the media view's height becomes MATCH_PARENT.
    handle.onConfigurationChanged(landscape());
    assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, paster.mediaView.getLayoutParams().height);
    assertTrue(video.exposures > 0);
    idle(1000);
    // The video completes at 3 s, so after 1 s the countdown reads 2, and the close button is
    // still hidden before the 2 s delay.
    assertEquals("倒计时:2 ", paster.mTextCountDown.getText().toString());
    assertEquals(View.GONE, paster.buttonView.getVisibility());
    idle(1000);
    // At 2 s the close delay has passed and the button shows; at 3 s playback completes.
    assertEquals(View.VISIBLE, paster.buttonView.getVisibility());
    idle(1000);
    assertEquals(Arrays.asList("success", "playStart", "playComplete"), events);
    // Closing reports close after playComplete and empties the container.
    paster.buttonView.performClick();
    assertEquals("close", events.get(3));
    assertEquals(0, container.getChildCount());
  }

  /** A9: a three-image ad shows in AdNative3I at once, close after closeDelay; setVisible(false) destroys it. */
  @Test
  public void pasterShowsThreeImagesAndIsDestroyedWhenHidden() {
    ad(3);
    // A close delay of 1 means the button is hidden at first and visible after one second.
    ADShow.ADNativeMediaPaster paster = ADShow.getInstance().addNativeMediaPaster(activity, container, true, true, 1,
        this);
    idle(100);
    assertEquals(Arrays.asList("success"), events);
    AdNative3I view = (AdNative3I) container.getChildAt(0);
    assertEquals(View.VISIBLE, view.imgLayout.getVisibility());
    assertEquals(View.GONE, view.buttonView.getVisibility());
    paster.onConfigurationChanged(landscape());
    // In landscape the image layout's height becomes MATCH_PARENT.
    assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.imgLayout.getLayoutParams().height);
    idle(1000);
    assertEquals(View.VISIBLE, view.buttonView.getVisibility());
    // setVisible(false) hides the container and also removes the paster view from it.
    paster.setVisible(false);
    assertEquals(View.GONE, container.getVisibility());
    assertEquals(0, container.getChildCount());
  }

  /** The activity's configuration turned to landscape, the paster's full-screen (centre) layout. */
  private Configuration landscape() {
    // Copies the current configuration so that only the orientation differs.
    Configuration landscape = new Configuration(activity.getResources().getConfiguration());
    landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
    return landscape;
  }
}
