/*
 * Callback contract for a list of express ad views: loaded, failed, or one view closed.
 */
package com.ij.gdt;

import android.view.View;

import com.qq.e.comm.util.AdError;

import java.util.List;

public interface ADNativeExpressListListener {

  void onLoaded(List<View> ad);

  void onError(AdError adError);

  void onClosed(View view);
}
