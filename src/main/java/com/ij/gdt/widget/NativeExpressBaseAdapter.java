/*
 * Mixes caller data items and prebuilt ad Views into one list for a ListView. setData supplies the
 * list, then setAdPosition inserts ad Views at the map keys and refreshes. getItemViewType
 * separates the two kinds by whether an element is a View. getView sends ads to prepareAdView and
 * every other row to the subclass's bindToViewHolder, so data items must not themselves be Views.
 */
package com.ij.gdt.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ij.gdt.util.ListContentType;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class NativeExpressBaseAdapter extends BaseAdapter {
    private Context context;
    private List items = new ArrayList();

    /**
     * Ad views keyed by the position requested at insert time; isAd reads these keys, and they are
     * not updated when items later shift.
     */
    private Map<Integer, View> adViewMap;

    public NativeExpressBaseAdapter(Context context) {
        this.context = context;
    }

    /**
     * 把广告View按照指定位置插入到数据中，并且通知数据改变
     */
    public void setAdPosition(Map<Integer, View> adViewMap) {
        // Ads are inserted only into a non-empty list; with an empty one the map is not stored and
        // only the refresh runs, and a null map on a non-empty list returns before notifying.
        if(items != null && items.size() != 0){
            this.adViewMap = adViewMap;
            if(this.adViewMap == null){
                return;
            }
            // Each insert shifts later elements by one, so keys apply in the map's iteration order
            // to the growing list: [A,B,C] with {1: ad} becomes [A, ad, B, C].
            for(int position : adViewMap.keySet()){
                if(position >= 0 && position < items.size() && adViewMap.get(position) != null){
                    items.add(position, adViewMap.get(position));
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setData(List items){
        // The previous list is emptied when a different one replaces it, so a caller still holding
        // it sees it empty; no refresh is sent here.
        if(this.items != null && this.items != items){
            this.items.clear();
        }
        this.items = items;
    }

    @Override
    public int getCount() {
        if(items == null){
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if(items == null){
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        int type;
        // The enum ordinal is the view type, and getView turns it back into the constant.
        if(item instanceof View) {
            type = ListContentType.TYPE_AD.ordinal();
        } else {
            type = ListContentType.TYPE_DATA.ordinal();
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every ordinal getItemViewType returns, since ListView keeps one recycle pool
        // per type.
        return ListContentType.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if(ListContentType.values()[type] == ListContentType.TYPE_AD){
            return prepareAdView(position);
        }
        return bindToViewHolder(position, convertView,  parent);
    }

    public abstract View bindToViewHolder(int position, View convertView, ViewGroup parent);

    private View prepareAdView(int position){
        View view = (View) items.get(position);
        // A view can have only one parent, so it is detached from its last container before
        // ListView attaches it again.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (view instanceof NativeExpressADView) {
            ((NativeExpressADView) view).render();
        }
        return view;
    }

    public boolean isAd(int position){
        return adViewMap != null && adViewMap.get(position) != null;
    }

    public void removeADView(int index, View view){
        // Later rows move up one before the full refresh.
        items.remove(index);
        notifyDataSetChanged();
    }

}
