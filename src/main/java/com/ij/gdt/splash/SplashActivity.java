/*
 * Abstract splash screen that builds its layout in code, obtains runtime permissions, and then
 * shows a splash ad through ADShow. Subclasses supply the background colour, logo, placeholder
 * image and navigation through gotoActivity. A full-screen placeholder image covers the ad area
 * until onSuccess hides it and shows the skip button. onTick updates the countdown text. The
 * canJump flag, shared by onPause, onResume, onDismissed and tryJump, delays leaving the screen
 * until the activity is in the foreground. Ad errors leave immediately with gotoActivity(true).
 */
package com.ij.gdt.splash;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ij.gdt.ADShow;
import com.ij.gdt.ADSplashListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public abstract class SplashActivity extends Activity implements ADSplashListener {

  private ViewGroup adContainer;
  private TextView skipView;
  private ImageView logoView;
  private ImageView splashView;

  private ADShow.ADSplash splash;
  /**
   * %d is filled with the remaining whole seconds in onTick.
   */
  private static final String skipTextFormat = "点击跳过 %d";

  /**
   * Goes false in onPause and true at the end of onResume or in a tryJump that cannot leave yet; a
   * true value means the next tryJump navigates.
   */
  public boolean canJump = false;

  /**
   * Converts dp to pixels, rounding to the nearest pixel for positive values; at density 1.5,
   * dp(3) is 4.5 + 0.5 = 5.0, giving 5.
   */
  private int dp(float dp) {
    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    return (int) (dp * displayMetrics.density + 0.5f);
  }

  /**
   * Only called on API 23 and above, as onCreate checks. Missing permissions are requested
   * together, and the ad is shown here only when none are missing.
   */
  @TargetApi(Build.VERSION_CODES.M)
  private void checkPermissions() {
    List<String> needRequestPermissonList = new ArrayList<>();
    if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
        != PackageManager.PERMISSION_GRANTED) {
      needRequestPermissonList.add(Manifest.permission.READ_PHONE_STATE);
    }
    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      needRequestPermissonList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        != PackageManager.PERMISSION_GRANTED) {
      needRequestPermissonList.add(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    if (needRequestPermissonList.size() == 0) {// 权限都已经有了
      showAd(this, adContainer, skipView,
          this, 0);
    } else {
      String[] permissions = new String[needRequestPermissonList.size()];
      needRequestPermissonList.toArray(permissions);
      // The request code 1024 must match the check in onRequestPermissionsResult.
      requestPermissions(permissions, 1024);
    }
  }

  /**
   * The lambda captures the arguments as finals; the delay is posted on the adContainer field, so
   * onCreate must create it before any call.
   */
  private void showAd(final Activity activity, final ViewGroup adContainer,
                      final View skipView, final ADSplashListener adSplashListener, final int i) {
    this.adContainer.postDelayed(new Runnable() {
      @Override
      public void run() {
        // Any exception from addSplash is only printed, so in that case this method never calls
        // onSuccess, onError or gotoActivity.
        try {
          splash = ADShow.getInstance().addSplash(activity, adContainer,
              skipView, i, adSplashListener);

        } catch (Exception e) {
          e.printStackTrace();
        }

      }
    }, 500);
  }

  /**
   * Returns true for an empty array, so a result with no entries counts as all granted and the ad
   * is shown.
   */
  private boolean allGranted(int[] grantResults) {
    boolean allGranted = true;
    for (int result : grantResults) {
      if (result == PackageManager.PERMISSION_DENIED) {
        allGranted = false;
        break;
      }
    }
    return allGranted;
  }

  /**
   * The first call while canJump is false only sets it true; a later call, or one made while it is
   * already true, navigates with isError false.
   */
  private void tryJump() {
    if (canJump) {
      gotoActivity(false);
    } else {
      canJump = true;
    }
  }

  protected abstract int getBackgroundColor();

  /**
   * A rectangle with 0x80 alpha black fill; the 45dp corner radius exceeds half the skip button's
   * height, so the ends are fully rounded.
   */
  private GradientDrawable createSkipBackground() {
    GradientDrawable drawable = new GradientDrawable();
    drawable.setShape(GradientDrawable.RECTANGLE);
    drawable.setColor(Color.parseColor("#80000000"));
    drawable.setCornerRadius(dp(45));
    return drawable;
  }

  protected abstract Drawable getLogoDrawable();

  protected abstract Drawable getSplashDrawable();

  /**
   * isError is true when called from onError and false when called from tryJump after a normal
   * dismissal.
   */
  protected  abstract void gotoActivity(boolean isError);

  protected abstract boolean showLogo();

  @Override
  public void onClicked() {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Called before the views are built and before showAd can call ADShow.getInstance.
    ADShow.init(this);

    RelativeLayout root=new RelativeLayout(this);
    int backgroundColor=getBackgroundColor();
    // If getBackgroundColor throws, the catch falls back to a fully transparent colour (alpha 00).
    try {
      root.setBackgroundColor(backgroundColor);
    }catch (Exception e){
      e.printStackTrace();
      root.setBackgroundColor(Color.parseColor("#00ffffff"));
    }

    FrameLayout.LayoutParams rootParams=new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    LinearLayout contentLayout=new LinearLayout(this);
    contentLayout.setOrientation(LinearLayout.VERTICAL);
    contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
    RelativeLayout.LayoutParams contentParams=new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    root.addView(contentLayout,contentParams);

    adContainer=new FrameLayout(this);
    LinearLayout.LayoutParams adParams=new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
    // Weight 1 lets the ad container take all vertical space the logo below it does not use.
    contentLayout.addView(adContainer,adParams);
    logoView=new ImageView(this);

    LinearLayout.LayoutParams logoParams=new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    logoParams.gravity=Gravity.CENTER_HORIZONTAL;
    contentLayout.addView(logoView,logoParams);

    Drawable logoDrawable=getLogoDrawable();

    // A null logo drawable hides the logo even when showLogo returns true.
    logoView.setVisibility(showLogo()?View.VISIBLE: View.GONE);
    if(logoDrawable==null){
      logoView.setVisibility(View.GONE);
    }else{
      logoView.setImageDrawable(logoDrawable);
    }
    skipView=new TextView(this);
    skipView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
    skipView.setGravity( Gravity.CENTER);
    // setBackground exists only from API 16; older versions use the deprecated
    // setBackgroundDrawable.
    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
      skipView.setBackground(createSkipBackground());
    }else{
      skipView.setBackgroundDrawable(createSkipBackground());
    }
    skipView.setPadding(dp(8),dp(3),dp(8),dp(3));
    skipView.setClickable(true);
    skipView.setText("点击跳过");
    skipView.setTextColor(Color.WHITE);
    // Stays invisible until onSuccess, so the skip label appears only once the ad has loaded.
    skipView.setVisibility(View.INVISIBLE);

    // Fixed 96dp width with 16dp margins, pinned to the top-right corner above the content layout.
    RelativeLayout.LayoutParams skipParams=new RelativeLayout.LayoutParams(dp(96),ViewGroup.LayoutParams.WRAP_CONTENT);
    int margin=dp(16);
    skipParams.setMargins(margin,margin,margin,margin);
    skipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    root.addView(skipView,skipParams);

    // Added last, so it draws above the ad and the skip button until onSuccess hides it; a null
    // drawable removes it from the start.
    splashView=new ImageView(this);
    splashView.setScaleType(ImageView.ScaleType.FIT_XY);
    RelativeLayout.LayoutParams imgParams=new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    root.addView(splashView,imgParams);

    Drawable splashDrawable=getSplashDrawable();
    if(splashDrawable== null) {
      splashView.setVisibility(View.GONE);
    }else {
      splashView.setImageDrawable(splashDrawable);
    }

    setContentView(root, rootParams);
    // Runtime permissions exist only from API 23, so older versions show the ad directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      checkPermissions();
    } else {
      showAd(this, adContainer, skipView,
          this, 0);
    }
  }

  @Override
  public void onDismissed() {
    // A dismissal only navigates if the activity is in the foreground; otherwise onResume
    // completes it.
    tryJump();
  }

  @Override
  public void onError(AdError adError) {
    gotoActivity(true);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Returning true consumes back and home key events, so the user cannot leave through them
    // during the splash.
    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Clearing the flag here means a dismissal that arrives while paused, for example after an ad
    // click, only sets it true instead of navigating.
    canJump = false;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Any other case, including partial denial or a different request code, shows a message, opens
    // this app's settings page and closes the splash.
    if (requestCode == 1024 && allGranted(grantResults)) {
      showAd(this, adContainer, skipView, this, 0);
    } else {
      Toast.makeText(this,
          "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。",
          Toast.LENGTH_LONG).show();

      Intent intent = new Intent(
          Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      intent.setData(Uri.parse("package:" + getPackageName()));
      startActivity(intent);
      finish();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Trace: pause sets false; a dismissal while paused sets it true; on resume it is true, so
    // tryJump navigates. Without a dismissal it stays false and is then set true.
    if (canJump) {
      tryJump();
    }
    canJump = true;
  }

  @Override
  public void onSuccess() {
    // Hiding the placeholder reveals the loaded ad below it, and the skip button becomes visible.
    skipView.setVisibility(View.VISIBLE);
    splashView.setVisibility(View.INVISIBLE);
  }

  @Override
  public void onTick(long millisUntilFinished) {
    // Rounds to the nearest second: 2500 ms gives 3, while 400 ms gives 0 and leaves the previous
    // text shown.
    int tick=Math.round(millisUntilFinished / 1000f);
    if(tick>0) {
      skipView.setText(String.format(skipTextFormat, tick));
    }
  }
}
