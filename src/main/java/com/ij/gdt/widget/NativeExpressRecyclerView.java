/*
 * A RecyclerView subclass whose three constructors each chain to the matching superclass
 * constructor and then call init, which has an empty body.
 */
package com.ij.gdt.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class NativeExpressRecyclerView extends RecyclerView {

    public NativeExpressRecyclerView(Context context) {
        super(context);
        init();
    }

    public NativeExpressRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NativeExpressRecyclerView(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
    }

}
