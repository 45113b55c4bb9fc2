package com.ij.gdt;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;
import com.qq.e.stub.AdInventory;

import org.junit.Before;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared setup of the native ad tests: AdJobBase's (FXBZ2019's position ids, an empty inventory, an activity),
 * a container the activity shows, and the test itself as the listener that records what the ad objects report.
 */
public abstract class NativeAdTestBase extends AdJobBase implements ADNativeCustomListener, ADNativeMediaListener,
    ADNativeMediaPasterListener, ADNativeExpressListener {
  /**
   * The listener calls in the order they arrived.
   */
  protected final List<String> events = new ArrayList<>();
  /**
   * The view from the latest onClose that passed one. onClose() leaves it unchanged.
   */
  protected View closedView;
  protected FrameLayout container;

  @Before
  public void setUpContainer() {
    container = content();
  }

  /** An inventory ad of the pattern type (2: a 3 s video); empty image urls, so no image is fetched. */
  protected static AdInventory.Ad ad(int pattern) {
    // Three empty image urls for the three-image pattern. Only pattern 2 gets a length, 3000 ms.
    return AdInventory.add(pattern, "title" + pattern, "desc", "", "", Arrays.asList("", "", ""),
        pattern == 2 ? 3000 : 0);
  }

  /** How often the ad views logged msg (their media listeners log the playback under the tag ADShow). */
  protected static int logged(String msg) {
    int n = 0;
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ADShow")) {
      // Counts only exact matches of the message.
      n += msg.equals(item.msg) ? 1 : 0;
    }
    return n;
  }

  /**
   * A map from position to ad. If p1 equals p2, ad2 wins.
   */
  protected static <T> Map<Integer, T> at(int p1, T ad1, int p2, T ad2) {
    Map<Integer, T> map = new HashMap<>();
    map.put(p1, ad1);
    map.put(p2, ad2);
    return map;
  }

  protected static List<Object> data(Object... items) {
    // A mutable copy, so tests can add or remove items.
    return new ArrayList<>(Arrays.asList(items));
  }

  /** The app's row as apps write a ListView adapter: made when convertView is null, else its holder taken from the tag. */
  protected static View row(Context context, View convertView, Object item) {
    if (convertView == null) {
      // The row is its own holder: its tag refers to itself.
      convertView = new TextView(context);
      convertView.setTag(convertView);
    }
    ((TextView) convertView.getTag()).setText(String.valueOf(item));
    return convertView;
  }

  /** A ListView of the adapter, laid out. */
  protected ListView listView(ListAdapter adapter) {
    ListView listView = new ListView(activity);
    listView.setAdapter(adapter);
    layout(listView);
    return listView;
  }

  /** Lays the list out (again after a change of its data: it then recycles its rows as convertViews). */
  protected static void layout(ListView listView) {
    // A fixed exact size keeps layout independent of the window. 4000 px of height lets every row
    // of a short list be laid out at once.
    listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    listView.layout(0, 0, 480, 4000);
  }

  protected static RecyclerView.ViewHolder holder(View itemView) {
    // ViewHolder is abstract, hence the empty subclass.
    return new RecyclerView.ViewHolder(itemView) {
    };
  }

  @Override
  public void onSuccess() {
    events.add("success");
  }

  @Override
  public void onError(AdError error) {
    events.add("error:" + error.getErrorCode());
  }

  @Override
  public void onClose(int index, View adView) {
    events.add("close:" + index);
    closedView = adView;
  }

  @Override
  public void onClose(View view) {
    events.add("close");
    closedView = view;
  }

  @Override
  public void onClose() {
    events.add("close");
  }

  @Override
  public void onPlayStart() {
    events.add("playStart");
  }

  @Override
  public void onPlayStop() {
    events.add("playStop");
  }

  @Override
  public void onPlayError(AdError error) {
    events.add("playError");
  }

  @Override
  public void onPlayComplete() {
    events.add("playComplete");
  }
}
