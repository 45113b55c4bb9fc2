/*
 * Recycler version of the ad-mixing adapter, where ad Views and caller data share one items list
 * filled by setData and setAdPosition. Elements that are Views get the ad type. For these,
 * onCreateViewHolder makes an empty FrameLayout holder and onBindViewHolder places the ad view
 * into it. All other rows are created and bound by the subclass's createViewHolder and
 * bindToViewHolder.
 */
package com.ij.gdt.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ij.gdt.util.ListContentType;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class NativeExpressRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Called for every non-ad row; position indexes the combined list, ads included.
     */
    abstract public void bindToViewHolder(RecyclerView.ViewHolder holder, int position);
    abstract public RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    private List items = new ArrayList();

    /**
     * Keyed by the position requested at insert time; isAd reads it directly.
     */
    private Map<Integer, View> adViewMap;

    public NativeExpressRecyclerAdapter(Context context){
        this.context = context;
    }

    /**
     * 把广告View按照指定位置插入到数据中，并且通知数据改变
     */
    public void setAdPosition(Map<Integer, View> adViewMap) {
        // Nothing is inserted into an empty list, and the map is then not stored; a null map on a
        // non-empty list returns before notifying.
        if(items != null && items.size() != 0){
            this.adViewMap = adViewMap;
            if(this.adViewMap == null){
                return;
            }
            // Keys apply in iteration order to the growing list, e.g. [A,B,C] with {1: ad} gives
            // [A, ad, B, C].
            for(int position : adViewMap.keySet()){
                if(position >= 0 && position < items.size() && adViewMap.get(position) != null){
                    items.add(position, adViewMap.get(position));
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setData(List items){
        // Empties the old list when a different one replaces it; no change notification is sent.
        if(this.items != null && this.items != items){
            this.items.clear();
        }
        this.items = items;
    }

    @Override
    public int getItemCount() {
        if(items == null){
            return 0;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        int type;
        if(item instanceof View) {
            type = ListContentType.TYPE_AD.ordinal();
        } else {
            type = ListContentType.TYPE_DATA.ordinal();
        }
        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof AdViewHolder){
            bindAdViewHolder((AdViewHolder) holder, position);
        } else {
            bindToViewHolder(holder,  position);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // The ad holder's FrameLayout is built with the adapter's context and no layout params;
        // the real ad view is added at bind time.
        if(ListContentType.values()[viewType] == ListContentType.TYPE_AD){
            viewHolder = new AdViewHolder(new FrameLayout(context));
        }else {
            viewHolder = createViewHolder(parent);
        }
        return viewHolder;
    }

    public boolean isAd(int position){
        return adViewMap != null && adViewMap.get(position) != null;
    }

    public void removeADView(int index, View view){
        items.remove(index);
        notifyItemRemoved(index);
        // Rebinding every remaining row lets holders below the removed index pick up their shifted
        // positions.
        notifyItemRangeChanged(0, items.size());
    }

    private void bindAdViewHolder(AdViewHolder holder, int position) {
        View view = (View) items.get(position);
        // A recycled holder may still contain an earlier ad, and this ad view may sit in another
        // holder's frame; both are cleared because a view can have only one parent.
        holder.frameLayout.removeAllViews();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        holder.frameLayout.addView(view);
        // Express ad views are rendered every time they are bound.
        if (view instanceof NativeExpressADView) {
            ((NativeExpressADView) view).render();
        }
    }

    class AdViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout frameLayout;

        public AdViewHolder(View itemView) {
            super(itemView);
            frameLayout = (FrameLayout) itemView;
        }
    }
}
