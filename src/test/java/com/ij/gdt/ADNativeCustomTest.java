/*
 * Exercises ADShow's native custom ads in two forms: the list ADShow builds inside a container,
 * and the raw ad list handed to the caller's ListView or RecyclerView adapter. Ads are added to
 * the inventory by pattern type and then loaded. The tests check which view class each pattern
 * renders into, that each shown ad counts one exposure, that a click reaches the ad, and that the
 * close button removes the ad's view or its data item. The test itself is the listener, so
 * success, the close index and the closed view land in the inherited events and closedView.
 */
package com.ij.gdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ij.gdt.view.AdNative1Image2Text;
import com.ij.gdt.view.AdNative2Image2Text;
import com.ij.gdt.view.AdNative3Image;
import com.ij.gdt.widget.NativeCustomBaseAdapter;
import com.ij.gdt.widget.NativeCustomRecyclerAdapter;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;
import com.qq.e.stub.AdInventory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ADNativeCustomTest extends NativeAdTestBase {

  /** A5: count ads in a vertical list, a view by pattern type, each exposed; a click is reported; close removes one. */
  @Test
  public void nativeCustomRendersByPatternAndClosesOne() {
    // Inventory order is render order: pattern 3 renders as AdNative3Image, pattern 4 as
    // AdNative1Image2Text and pattern 1 as AdNative2Image2Text.
    AdInventory.Ad three = ad(3);
    AdInventory.Ad four = ad(4);
    AdInventory.Ad one = ad(1);
    // The count of 3 asks for all three inventory ads, and the success is only recorded after the
    // 100 ms idle.
    ADShow.getInstance().addNativeCustom(activity, -1, -2, container, true, true, 3, this);
    idle(100);
    assertEquals(Arrays.asList("success"), events);
    LinearLayout list = (LinearLayout) container.getChildAt(0);
    assertEquals(LinearLayout.VERTICAL, list.getOrientation());
    AdNative3Image first = (AdNative3Image) list.getChildAt(0);
    assertEquals("title3", first.titleView.getText().toString());
    AdNative1Image2Text second = (AdNative1Image2Text) list.getChildAt(1);
    assertTrue(list.getChildAt(2) instanceof AdNative2Image2Text);
    // Rendering exposes each ad exactly once, whatever its pattern.
    assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(three.exposures, four.exposures, one.exposures));
    first.performClick();
    assertEquals(1, three.clicks);
    second.buttonView.performClick();
    // close:1 carries the list index of the closed ad, the second one.
    assertEquals(Arrays.asList("success", "close:1"), events);
    assertSame(second, closedView);
    assertNull(second.getParent());
    // The closed view is detached and only the other two rows remain.
    assertEquals(2, list.getChildCount());
  }

  /** A5: adNativeCustom at margins adds its own scrolling container, sized in dp; it goes with its last ad. */
  @Test
  public void nativeCustomAtMarginsLeavesWithItsLastAd() {
    ad(2);
    ad(1);
    ViewGroup content = activity.findViewById(android.R.id.content);
    // 300 by 100 is the ad size in dp; the width is converted with the screen density and rounded
    // by adding 0.5, so at density 2 it is 300 * 2 + 0.5 = 600.5, which becomes 600 px.
    ADShow.getInstance().adNativeCustom(activity, 300, 100, 10, 20, true, true, 2, this);
    idle(100);
    // ADShow's own container is child 1, after the activity's existing content view at 0.
    ViewGroup own = (ViewGroup) content.getChildAt(1);
    LinearLayout list = (LinearLayout) ((ScrollView) own.getChildAt(0)).getChildAt(0);
    AdNative2Image2Text video = (AdNative2Image2Text) list.getChildAt(0);
    // The video ad (pattern 2) keeps its media view GONE in this list.
    assertEquals(View.GONE, video.mediaView.getVisibility());
    float density = activity.getResources().getDisplayMetrics().density;
    assertEquals((int) (300 * density + 0.5f), video.getLayoutParams().width);
    video.buttonView.performClick();
    ((AdNative2Image2Text) list.getChildAt(0)).buttonView.performClick();
    // Both closes report index 0, because after the first ad goes the remaining one moves to
    // position 0. Closing that last ad also removes ADShow's container, leaving content with one
    // child.
    assertEquals(Arrays.asList("success", "close:0", "close:0"), events);
    assertEquals(1, content.getChildCount());
  }

  /**
   * Loads count ads through loadNativeCustomList and returns them once idle has let onLoaded run;
   * an error is forwarded to the test's onError, so it shows up in events.
   */
  private List<NativeADDataRef> loadList(int count) {
    final List<NativeADDataRef> got = new ArrayList<>();
    ADShow.getInstance().loadNativeCustomList(activity, new ADNativeCustomListListener() {
      @Override
      public void onLoaded(List<NativeADDataRef> ads) {
        got.addAll(ads);
      }

      @Override
      public void onError(AdError error) {
        ADNativeCustomTest.this.onError(error);
      }
    }).loadAd(count);
    idle();
    return got;
  }

  /** A6: onLoaded(ads); a ListView adapter puts them at the given positions, renders them; a closed one goes. */
  @Test
  public void customListInBaseAdapter() {
    AdInventory.Ad three = ad(3);
    ad(4);
    List<NativeADDataRef> ads = loadList(2);
    List<Object> data = data("a", "b", "c");
    NativeCustomBaseAdapter adapter = new NativeCustomBaseAdapter(activity) {
      @Override
      public View bindToViewHolder(int position, View view, ViewGroup parent) {
        return row(activity, view, getItem(position));
      }
    };
    // Both setData calls pass the same list, so the adapter works on the test's list, and the
    // inserts and removals below are visible through data.
    adapter.setData(data);
    adapter.setData(data); // a refresh with the same list keeps its items
    // at maps data positions to ads, so a, b, c becomes a, ad0, b, ad1, c.
    adapter.setAdPosition(at(1, ads.get(0), 3, ads.get(1)), true);
    assertEquals(Arrays.asList("a", ads.get(0), "b", ads.get(1), "c"), data);
    ListView listView = listView(adapter);
    // Row 2 is the caller's own row from row(), while ad rows use the ad view classes: ad 4 at
    // position 3 is an AdNative1Image2Text.
    assertEquals("b", ((TextView) listView.getChildAt(2)).getText().toString());
    assertTrue(listView.getChildAt(3) instanceof AdNative1Image2Text);
    assertEquals(1, three.exposures);
    listView.getChildAt(1).performClick();
    assertEquals(1, three.clicks);
    ((AdNative3Image) listView.getChildAt(1)).buttonView.performClick();
    // Closing the ad at position 1 removes its item from the caller's list in place.
    assertEquals(Arrays.asList("a", "b", ads.get(1), "c"), data);
    // After a new layout the rows have shifted, and child 1 is now b.
    layout(listView);
    assertEquals("b", ((TextView) listView.getChildAt(1)).getText().toString());
  }

  /** A6: the RecyclerView adapter inserts, renders and removes a closed ad the same way. */
  @Test
  public void customListInRecyclerAdapter() {
    ad(1);
    ad(3);
    List<NativeADDataRef> ads = loadList(2);
    final List<Object> data = data("a", "b");
    // The caller's holder serves only data rows; as the casts below show, each ad row is a
    // ViewGroup whose first child is the ad view.
    NativeCustomRecyclerAdapter adapter = new NativeCustomRecyclerAdapter(activity) {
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
    // Ads at 0 and 2 turn a, b into ad0, a, ad1, b, which gives four children.
    adapter.setAdPosition(at(0, ads.get(0), 2, ads.get(1)), true);
    assertEquals(4, recycler.getChildCount());
    AdNative2Image2Text row = (AdNative2Image2Text) ((ViewGroup) recycler.getChildAt(0)).getChildAt(0);
    assertEquals("title1", row.titleView.getText().toString());
    assertEquals("a", ((TextView) recycler.getChildAt(1)).getText().toString());
    assertTrue(((ViewGroup) recycler.getChildAt(2)).getChildAt(0) instanceof AdNative3Image);
    // Closing the first ad leaves a, ad1, b, and the recycler drops to three children with a
    // first.
    row.buttonView.performClick();
    assertEquals(Arrays.asList("a", ads.get(1), "b"), data);
    assertEquals(3, recycler.getChildCount());
    assertEquals("a", ((TextView) recycler.getChildAt(0)).getText().toString());
  }
}
