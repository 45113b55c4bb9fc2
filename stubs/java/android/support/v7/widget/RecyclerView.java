/*
 * Stands in for RecyclerView of the Android Support Library (recyclerview-v7), which is not served
 * here (androidx is, under another package). Small working replacement (PLAN.md, stand-ins item 2):
 * a vertical LinearLayout that shows every item of its adapter; the adapter's notify* calls rebuild
 * the attached view. Only the members the ad library's adapters and their callers use.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {
  private Adapter adapter;
  private LayoutManager layoutManager;

  public RecyclerView(Context context) {
    this(context, null);
  }

  public RecyclerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setOrientation(VERTICAL);
  }

  public void setAdapter(Adapter adapter) {
    if (this.adapter != null) {
      this.adapter.recyclerView = null;
    }
    this.adapter = adapter;
    adapter.recyclerView = this;
    rebuild();
  }

  public void setLayoutManager(LayoutManager layoutManager) {
    this.layoutManager = layoutManager;
    layoutManager.recyclerView = this;
  }

  public LayoutManager getLayoutManager() {
    return layoutManager;
  }

  @SuppressWarnings("unchecked")
  private void rebuild() {
    removeAllViews();
    for (int i = 0; i < adapter.getItemCount(); i++) {
      ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(i));
      adapter.onBindViewHolder(holder, i);
      addView(holder.itemView);
    }
  }

  public abstract static class Adapter<VH extends ViewHolder> {
    private RecyclerView recyclerView;

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(VH holder, int position);

    public abstract int getItemCount();

    public int getItemViewType(int position) {
      return 0;
    }

    public final void notifyDataSetChanged() {
      if (recyclerView != null) {
        recyclerView.rebuild();
      }
    }

    public final void notifyItemRemoved(int position) {
      notifyDataSetChanged();
    }

    public final void notifyItemRangeChanged(int positionStart, int itemCount) {
      notifyDataSetChanged();
    }
  }

  public abstract static class ViewHolder {
    public final View itemView;

    public ViewHolder(View itemView) {
      this.itemView = itemView;
    }
  }

  public abstract static class LayoutManager {
    RecyclerView recyclerView;
  }
}
