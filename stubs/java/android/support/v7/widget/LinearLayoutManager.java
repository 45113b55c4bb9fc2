/*
 * Stands in for LinearLayoutManager of the Android Support Library (recyclerview-v7), not served
 * here (PLAN.md, stand-ins item 2). The RecyclerView stand-in shows every item, so the visible
 * positions are all of them: 0 to count - 1, or -1 when there is none.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
  public LinearLayoutManager(Context context) {
  }

  public int findFirstVisibleItemPosition() {
    return recyclerView == null || recyclerView.getChildCount() == 0 ? -1 : 0;
  }

  public int findLastVisibleItemPosition() {
    return recyclerView == null ? -1 : recyclerView.getChildCount() - 1;
  }
}
