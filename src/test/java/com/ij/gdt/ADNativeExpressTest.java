/*
 * Exercises ADShow's native express ads, which arrive as ready views with a close control tagged
 * close. addNativeExpress puts the views in a vertical list inside the container.
 * loadNativeExpress hands the views to the caller, who places them by position in a ListView or
 * RecyclerView adapter. A closed ad is reported through onClose or onClosed with its view. In the
 * adapter tests it is then taken out of the data with removeADView, given its position and view.
 */
package com.ij.gdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ij.gdt.widget.NativeExpressBaseAdapter;
import com.ij.gdt.widget.NativeExpressRecyclerAdapter;
import com.ij.gdt.widget.NativeExpressRecyclerView;
import com.qq.e.comm.util.AdError;
import com.qq.e.stub.AdInventory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ADNativeExpressTest extends NativeAdTestBase {

  /** A10: the views are added in a vertical list and rendered; onSuccess; a closed view is removed (onClose). */
  @Test
  public void nativeExpressAddsRendersAndRemovesAClosedView() {
    AdInventory.Ad first = ad(1);
    AdInventory.Ad second = ad(4);
    // Requests 300 by 200 views; a count of 2 loads both inventory ads, and the success comes only
    // after the 100 ms idle.
    ADShow.ADNativeExpress express = ADShow.getInstance().addNativeExpress(activity, 300, 200, container, true, false,
        2, this);
    idle(100);
    assertEquals(Arrays.asList("success"), events);
    LinearLayout list = (LinearLayout) container.getChildAt(0);
    assertEquals(2, list.getChildCount());
    // Each express view counts one exposure once it is rendered.
    assertEquals(Arrays.asList(1, 1), Arrays.asList(first.exposures, second.exposures));
    // The size changes on the live handle after loading, and the close that follows still works on
    // the shown view.
    express.setAdSize(320, 240);
    View view = list.getChildAt(0);
    view.findViewWithTag("close").performClick();
    // The close is only checked after idle, so it is not asserted as delivered during
    // performClick.
    idle();
    assertEquals(Arrays.asList("success", "close"), events);
    assertSame(view, closedView);
    assertEquals(1, list.getChildCount());
  }

  /**
   * Loads count express views through loadNativeExpress. onClosed is forwarded to onClose so that
   * closedView is set, and the views are returned after idle.
   */
  private List<View> loadViews(int count) {
    final List<View> got = new ArrayList<>();
    ADShow.getInstance().loadNativeExpress(activity, true, new ADNativeExpressListListener() {
      @Override
      public void onLoaded(List<View> ads) {
        got.addAll(ads);
      }

      @Override
      public void onError(AdError error) {
        ADNativeExpressTest.this.onError(error);
      }

      @Override
      public void onClosed(View view) {
        onClose(view);
      }
    }).loadAd(count);
    idle();
    return got;
  }

  /** A11: onLoaded(views); a ListView adapter puts them at the given positions, renders them; close, removeADView. */
  @Test
  public void expressListInBaseAdapter() {
    AdInventory.Ad video = ad(2);
    ad(1);
    List<View> views = loadViews(2);
    List<Object> data = data("a", "b", "c");
    NativeExpressBaseAdapter adapter = new NativeExpressBaseAdapter(activity) {
      @Override
      public View bindToViewHolder(int position, View convertView, ViewGroup parent) {
        return row(activity, convertView, getItem(position));
      }
    };
    adapter.setData(data);
    adapter.setData(data); // a refresh with the same list keeps its items
    // Ads at 1 and 3 turn a, b, c into a, view0, b, view1, c.
    adapter.setAdPosition(at(1, views.get(0), 3, views.get(1)));
    assertEquals(Arrays.asList("a", views.get(0), "b", views.get(1), "c"), data);
    ListView listView = listView(adapter);
    // The express view itself is the ListView row, with no wrapping view.
    assertSame(views.get(0), listView.getChildAt(1));
    assertEquals("b", ((TextView) listView.getChildAt(2)).getText().toString());
    idle();
    // The video ad's exposure is checked only after a further idle.
    assertEquals(1, video.exposures);
    views.get(0).findViewWithTag("close").performClick();
    idle();
    assertEquals(Arrays.asList("close"), events);
    // removeADView takes the ad's data position, 1, and the view reported through onClosed.
    adapter.removeADView(1, closedView);
    assertEquals(Arrays.asList("a", "b", views.get(1), "c"), data);
    layout(listView);
    assertEquals("b", ((TextView) listView.getChildAt(1)).getText().toString());
  }

  /** A11: the RecyclerView adapter, in a NativeExpressRecyclerView, shows the views at their positions; removeADView. */
  @Test
  public void expressListInRecyclerAdapter() {
    ad(1);
    ad(3);
    List<View> views = loadViews(2);
    final List<Object> data = data("a", "b");
    NativeExpressRecyclerAdapter adapter = new NativeExpressRecyclerAdapter(activity) {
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
    NativeExpressRecyclerView recycler = new NativeExpressRecyclerView(activity);
    recycler.setLayoutManager(new LinearLayoutManager(activity));
    recycler.setAdapter(adapter);
    adapter.setAdPosition(at(0, views.get(0), 2, views.get(1)));
    assertEquals(4, recycler.getChildCount());
    // In the recycler each ad view sits inside a holder view, so the ad at position 2 has the
    // third child as its parent.
    assertSame(recycler.getChildAt(2), views.get(1).getParent());
    assertEquals("a", ((TextView) recycler.getChildAt(1)).getText().toString());
    // Removing the ad at 0 leaves a, view1, b; the remaining ad moves to the second child.
    adapter.removeADView(0, views.get(0));
    assertEquals(Arrays.asList("a", views.get(1), "b"), data);
    assertEquals(3, recycler.getChildCount());
    assertSame(recycler.getChildAt(1), views.get(1).getParent());
  }
}
