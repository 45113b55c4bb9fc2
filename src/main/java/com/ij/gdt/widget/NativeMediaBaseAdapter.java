/*
 * Mixes caller data items and native media ad data objects into one list for a ListView, building
 * a fresh ad row view on each getView. setData provides the list. setAdPosition then inserts ad
 * data at the map keys, records the clickable and autoPlay flags and preloads a few videos. Ad
 * rows report exposure, forward clicks to the ad data, and bind or preload video. The host
 * forwards scroll and lifecycle calls through onScroll, onStop, onResume and onDestroy, which act
 * on the ads in the stored map.
 */
package com.ij.gdt.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ij.gdt.util.ListContentType;
import com.ij.gdt.util.NSLog;
import com.ij.gdt.view.AdNative1Image2Text;
import com.ij.gdt.view.AdNative2Image2Text;
import com.ij.gdt.view.AdNative3Image;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.constants.AdPatternType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class NativeMediaBaseAdapter extends BaseAdapter {

    private Context context;
    private List items = new ArrayList();
    private Map<Integer, NativeMediaADData> adDataMap;
    /**
     * Video ads that were playing when onStop ran; onResume restarts exactly these.
     */
    private List<NativeMediaADData> playingAds;

    /**
     * Set by setAdPosition; when true each ad row shows a button that removes that row from the
     * list.
     */
    private boolean clickable;
    private boolean autoPlay;

    /**
     * Out-of-range positions are ignored; the full refresh makes getView rebuild ad views, so
     * button tags match their new positions.
     */
    private void removeItem(int position){
        if(position >= 0 && position < items.size()){
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Shared listener for ad row buttons; the tag holds the row's position as an Integer, and a
     * failing cast or removal is caught and printed.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getTag() != null){
                try{
                    int position = (Integer)v.getTag();
                    removeItem(position);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Click handler for a whole ad view that reports the click to the ad data through onClicked.
     */
    class AdClick implements View.OnClickListener{
        private NativeMediaADData adData;

        private AdClick(NativeMediaADData adData) {
            this.adData = adData;
        }

        @Override
        public void onClick(View v) {
            if(adData != null){
                adData.onClicked(v);
            }
        }
    }

    class AdViewHolder extends RecyclerView.ViewHolder{

        public FrameLayout frameLayout;

        public AdViewHolder(View itemView) {
            super(itemView);
            frameLayout = (FrameLayout) itemView;
        }
    }

    public NativeMediaBaseAdapter(Context context){
        this.context = context;
    }

    public void setData(List items){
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

    public boolean isAd(int position){
        return adDataMap != null && adDataMap.get(position) != null;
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
        // An element counts as an ad only if it is a NativeMediaADData.
        Object item = items.get(position);
        int type;
        if(item instanceof NativeMediaADData) {
            type = ListContentType.TYPE_AD.ordinal();
        } else {
            type = ListContentType.TYPE_DATA.ordinal();
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return ListContentType.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        int type = getItemViewType(position);
        // Ad rows ignore convertView and get a newly built view on every call.
        if(ListContentType.values()[type] == ListContentType.TYPE_AD){
            view = createAdView(position);
        }else {
            view = bindToViewHolder(position, convertView, parent);
        }
        return view;
    }

    // 广告类型: 3 三图, 1/2 大图(2 为视频), 4 小图
    private View createAdView(int position){
        // Returns null when the cast or any setter throws, and also when the pattern type matches
        // none of the three branches.
        View view = null;
        NativeMediaADData adData = null;
        try{
            adData = (NativeMediaADData) items.get(position);
            // Three-image ads get description, title and the image list.
            if(adData.getAdPatternType() == AdPatternType.NATIVE_3IMAGE){
                AdNative3Image adview = new AdNative3Image(context);
                view = adview;
                adview.setText(adData.getDesc());
                adview.setTitle(adData.getTitle());
                adview.setImages(adData.getImgList());
                // The button and its click handler are active only when clickable; the tag stores
                // this position for itemClickListener.
                adview.buttonView.setVisibility(clickable?View.VISIBLE:View.GONE);
                adview.buttonView.setTag(position);
                adview.buttonView.setOnClickListener(clickable ? itemClickListener : null);
            } else if(adData.getAdPatternType() == AdPatternType.NATIVE_2IMAGE_2TEXT
                    || adData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                // Two-image and video ads share this layout, starting with the still image shown
                // and the media view hidden; a loaded video is bound into it below.
                AdNative2Image2Text adview = new AdNative2Image2Text(context);
                view = adview;
                adview.setTitle(adData.getTitle());
                adview.setText(adData.getDesc());
                adview.setMediaImage(adData.getImgUrl());
                adview.setLogoImage(adData.getIconUrl());
                adview.mediaView.setVisibility(View.GONE);
                adview.imageView.setVisibility(View.VISIBLE);

                adview.buttonView.setVisibility(clickable?View.VISIBLE:View.GONE);
                adview.buttonView.setTag(position);
                adview.buttonView.setOnClickListener(clickable ? itemClickListener : null);
            } else if(adData.getAdPatternType() == AdPatternType.NATIVE_1IMAGE_2TEXT) {
                AdNative1Image2Text adview = new AdNative1Image2Text(context);
                view = adview;
                adview.setLogoImage(adData.getIconUrl());
                adview.setTitle(adData.getTitle());
                adview.setText(adData.getDesc());

                adview.buttonView.setVisibility(clickable?View.VISIBLE:View.GONE);
                adview.buttonView.setTag(position);
                adview.buttonView.setOnClickListener(clickable ? itemClickListener : null);
            }
        }catch (Exception e){
            NSLog.e("NativeMediaRecyclerAdapter", "生成视图失败", e);
            return null;
        }

        // Exceptions in this second stage are logged, but the built view is still returned.
        try{
            if(view != null){
                // Exposure is reported on every build of the row view, which happens on every
                // getView for an ad row.
                adData.onExposured(view);
                view.setOnClickListener(new AdClick(adData));
                if(adData.getAdPatternType() == AdPatternType.NATIVE_VIDEO){
                    // A loaded video is bound right away with the stored autoPlay flag; otherwise
                    // loading is requested and the row keeps its still image.
                    if(adData.isVideoLoaded()){
                        ((AdNative2Image2Text)view).bindMediaView(adData, true, false, autoPlay);
                    } else {
                        adData.preLoadVideo();
                    }
                }
            } else {
                // Reached when the pattern type matched no branch; the null view is returned.
                NSLog.e("NativeMediaRecyclerAdapter", "生成视图失败", new Exception("不支持的类型:" + adData.getAdPatternType()));
            }
        }catch (Exception e){
            NSLog.e("NativeMediaRecyclerAdapter", "生成视图失败", e);
        }

        return view;
    }

    public void onResume() {
        // Does nothing until an onStop has found a playing video.
        if(playingAds != null && playingAds.size() > 0){
            for(NativeMediaADData adData : playingAds){
                if(adData != null) {
                    adData.play();
                }
            }
        }
    }

    public void onStop() {
        if (adDataMap != null) {
            Iterator<Integer> iterator = adDataMap.keySet().iterator();
            // Replaced on each onStop, so only videos playing at the most recent stop are resumed.
            playingAds = new ArrayList<>();
            while (iterator.hasNext()) {
                int position = iterator.next();
                NativeMediaADData nativeADDataRef = adDataMap.get(position);
                // Only video-pattern ads that are currently playing are stopped and remembered.
                if (nativeADDataRef != null && nativeADDataRef.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                    if (nativeADDataRef.isPlaying()) {
                        nativeADDataRef.stop();
                        playingAds.add(nativeADDataRef);
                    }
                }
            }
        }
    }

    public void onDestroy() {
        if (adDataMap != null) {
            // Destroys every non-null ad in the map; the map and items keep their references
            // afterwards.
            for (NativeMediaADData nativeADDataRef : adDataMap.values()) {
                if(nativeADDataRef != null){
                    nativeADDataRef.destroy();
                }
            }
        }
    }

    public void onScroll(View parent) {
        // Only ListView parents are handled; any other view is ignored.
        if (parent != null && parent instanceof ListView) {
            ListView listView = (ListView) parent;
            int firstVisibleItemPos = listView.getFirstVisiblePosition();
            int lastVisibleItemPos = listView.getLastVisiblePosition();
            if (adDataMap != null) {
                for (int position : adDataMap.keySet()) {
                    NativeMediaADData ref = adDataMap.get(position);
                    // Map keys are compared with the visible range, inclusive at both ends: with
                    // rows 4 to 9 visible, an ad keyed 9 is handled and one keyed 10 is not.
                    if (position >= firstVisibleItemPos && position <= lastVisibleItemPos) {
                        if (ref != null && ref.isVideoAD() && ref.isVideoLoaded()) {
                            ref.onScroll(position, listView);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds or binds a data row; position indexes the combined list, ads included.
     */
    public abstract View bindToViewHolder(int position, View convertView, ViewGroup parent);

    public void setAdPosition(Map<Integer, NativeMediaADData> adDataMap, boolean clickable, boolean autoPlay){
        // The flags are stored before the empty check, so they apply even when no ads are
        // inserted.
        this.clickable = clickable;
        this.autoPlay = autoPlay;
        // Ads are inserted only into a non-empty list; a null map on a non-empty list returns
        // without a refresh.
        if(items != null && items.size() != 0){
            this.adDataMap = adDataMap;
            if(this.adDataMap == null){
                return;
            }
            // 最多预加载 3 个视频广告
            int videoIndex = 1;
            for(int position : adDataMap.keySet()){

                // Each insert shifts later items by one, so keys apply in iteration order to the
                // growing list: [A,B,C] with {1: ad} gives [A, ad, B, C].
                if(position >= 0 && position < items.size() && adDataMap.get(position) != null){
                    items.add(position, adDataMap.get(position));
                    // videoIndex starts at 1 and rises per preload, so preloads run at 1, 2 and 3
                    // and stop at 4; later video ads start loading when their row is built.
                    if(adDataMap.get(position).getAdPatternType() == AdPatternType.NATIVE_VIDEO && videoIndex <= 3){
                        adDataMap.get(position).preLoadVideo();
                        videoIndex++;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }
}
