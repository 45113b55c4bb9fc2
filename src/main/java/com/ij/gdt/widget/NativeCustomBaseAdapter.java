/*
 * Backs a ListView that mixes app items and native ad items in one list. Each row's type comes
 * from whether its item is an ad object; ad rows are built here by ad pattern, reported as exposed
 * and wired to forward taps, while other rows go to the subclass through bindToViewHolder. Callers
 * supply items with setData and then splice ads in with setAdPosition, which does nothing on an
 * empty list. When enabled, an ad's button removes its row using the position kept in its tag.
 */
package com.ij.gdt.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ij.gdt.util.ListContentType;
import com.ij.gdt.util.NSLog;
import com.ij.gdt.view.AdNative1Image2Text;
import com.ij.gdt.view.AdNative2Image2Text;
import com.ij.gdt.view.AdNative3Image;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.constants.AdPatternType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class NativeCustomBaseAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds app items and, after setAdPosition, the ad objects spliced in among them; setData
     * replaces the list object.
     */
    private List dataList = new ArrayList();
    /**
     * Ad map keyed by position as last given to setAdPosition; isAd reads it.
     */
    private Map<Integer, NativeADDataRef> adPositions;
    /**
     * Whether ad rows show their button and remove the row when it is tapped.
     */
    private boolean clickEnabled = false;

    public NativeCustomBaseAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        if (dataList == null) {
            return 0;
        }
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        if (dataList == null) {
            return null;
        }
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Ads and data share one list, so the type is decided per item: an ad object gives
        // TYPE_AD's ordinal, anything else TYPE_DATA's; getView maps the ordinal back through
        // values().
        Object object = dataList.get(position);
        ListContentType contentType = (object instanceof NativeADDataRef) ? ListContentType.TYPE_AD : ListContentType.TYPE_DATA;
        return contentType.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every ordinal getItemViewType returns; taking the enum's length keeps the two
        // in step.
        return ListContentType.values().length;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Ad rows ignore the recycled view and are built anew on each call, so their button tags
        // and listeners match the current position.
        ListContentType contentType = ListContentType.values()[getItemViewType(position)];
        if (contentType == ListContentType.TYPE_AD) {
            return createAdView(position);
        }

        return bindToViewHolder(position, view, parent);
    }

    public abstract View bindToViewHolder(int position, View view, ViewGroup parent);

    /**
     * Builds the ad row for the item's pattern: three images; two images with text or video, both
     * shown with the still image in place of the media view; or one image with text. Any other
     * pattern, or an exception while building, is logged and the method returns null.
     */
    private View createAdView(int position) {
        View view = null;
        try {
            NativeADDataRef adDataRef = (NativeADDataRef) dataList.get(position);

            //广告内容
            if (adDataRef.getAdPatternType() == AdPatternType.NATIVE_3IMAGE) {
                AdNative3Image adNative3Image = new AdNative3Image(context);
                adNative3Image.setText(adDataRef.getDesc());
                adNative3Image.setTitle(adDataRef.getTitle());
                adNative3Image.setImages(adDataRef.getImgList());

                // The button is shown and wired to removal only when clickEnabled; otherwise it is
                // gone and has no listener. The tag keeps the row position for
                // removeClickListener.
                adNative3Image.buttonView.setVisibility(clickEnabled ? View.VISIBLE : View.GONE);
                adNative3Image.buttonView.setTag(position);
                adNative3Image.buttonView.setOnClickListener(clickEnabled ? removeClickListener : null);
                view = adNative3Image;
            } else if (adDataRef.getAdPatternType() == AdPatternType.NATIVE_2IMAGE_2TEXT || adDataRef.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                AdNative2Image2Text adNative2Image2Text = new AdNative2Image2Text(context);
                adNative2Image2Text.setTitle(adDataRef.getTitle());
                adNative2Image2Text.setText(adDataRef.getDesc());
                adNative2Image2Text.setBigImage(adDataRef.getImgUrl());
                adNative2Image2Text.setLogoImage(adDataRef.getIconUrl());
                adNative2Image2Text.mediaView.setVisibility(View.GONE);
                adNative2Image2Text.imageView.setVisibility(View.VISIBLE);

                adNative2Image2Text.buttonView.setVisibility(clickEnabled ? View.VISIBLE : View.GONE);
                adNative2Image2Text.buttonView.setTag(position);
                adNative2Image2Text.buttonView.setOnClickListener(clickEnabled ? removeClickListener : null);
                view = adNative2Image2Text;
            } else if (adDataRef.getAdPatternType() == AdPatternType.NATIVE_1IMAGE_2TEXT) {
                AdNative1Image2Text adNative1Image2Text = new AdNative1Image2Text(context);
                adNative1Image2Text.setLogoImage(adDataRef.getIconUrl());
                adNative1Image2Text.setTitle(adDataRef.getTitle());
                adNative1Image2Text.setText(adDataRef.getDesc());

                adNative1Image2Text.buttonView.setVisibility(clickEnabled ? View.VISIBLE : View.GONE);
                adNative1Image2Text.buttonView.setTag(position);
                adNative1Image2Text.buttonView.setOnClickListener(clickEnabled ? removeClickListener : null);
                view = adNative1Image2Text;
            }

            // Exposure is reported each time the row is built, which is on each getView call for
            // it.
            if (view != null) {
                //广告实例呈现的时候调用
                adDataRef.onExposured(view);
                view.setOnClickListener(new AdClick(adDataRef));
            } else {
                NSLog.e("NativeCustomRecyclerAdapter", "生成视图失败", new Exception("不支持的类型:" + adDataRef.getAdPatternType()));
            }
        } catch (Exception e) {
            NSLog.e("NativeCustomRecyclerAdapter", "生成视图失败", e);
        }

        return view;
    }

    class AdClick implements View.OnClickListener {
        //以下代码配置在广告的容器view的点击事件中
        private NativeADDataRef ad;

        private AdClick(NativeADDataRef ad) {
            this.ad = ad;
        }

        @Override
        public void onClick(View v) {
            if (ad != null) {
                //广告的点击事件中
                ad.onClicked(v);
            }
        }
    }

    /**
     * False before any map is set; otherwise true when the map holds an ad for that key.
     */
    public boolean isAd(int position) {
        if (adPositions == null) {
            return false;
        }
        return adPositions.get(position) != null;
    }

    /**
     * Splices each ad into dataList before the index given as its key. Insertions shift later
     * items, so each key is read against the list as it stands when reached: with [a,b,c] and keys
     * 1 then 3, ad X gives [a,X,b,c] and ad Y lands before c, giving [a,X,b,Y,c]. Keys below 0 or
     * not below the current size, and null ads, are skipped, so no ad is appended after the last
     * item.
     */
    public void setAdPosition(Map<Integer, NativeADDataRef> adPositions, boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
        if (dataList == null) {
            return;
        }
        // With no items nothing is spliced and the map is not stored, though clickEnabled was
        // already updated; setData has to come first.
        if (dataList.size() == 0) {
            return;
        }
        this.adPositions = adPositions;
        if (this.adPositions != null) {
            Iterator<Integer> iterator = this.adPositions.keySet().iterator();
            while (iterator.hasNext()) {
                int position = iterator.next();
                if (position >= 0 && position < dataList.size() && this.adPositions.get(position) != null) {
                    dataList.add(position, this.adPositions.get(position));
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * A different list empties the previous list object in place before replacing it, so a list
     * the caller passed earlier is cleared too; passing the same list keeps it. No change notice
     * is sent here.
     */
    public void setData(List dataList) {
        if (this.dataList != null && this.dataList != dataList) {
            this.dataList.clear();
        }
        this.dataList = dataList;
    }

    /**
     * Reads the row position from the tapped button's tag; a missing tag is ignored and a
     * non-integer tag throws inside the try and is printed.
     */
    private View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                try {
                    int position = (int) v.getTag();
                    removeItem(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Positions outside the list are ignored. Because getView rebuilds ad rows, the full refresh
     * gives the remaining buttons fresh position tags.
     */
    private void removeItem(int position) {
        if (position < 0 || position >= dataList.size()) {
            return;
        }
        dataList.remove(position);
        notifyDataSetChanged();
    }
}
