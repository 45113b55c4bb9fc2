// Stands in for TalkingData's SDK internal com.tendcloud.tenddata.game.SdkUtils: small helpers.
package com.tendcloud.tenddata.game;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

public class SdkUtils {

    // the text of an asset file, or null when it can't be read
    public static String readAssetValue(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isApiLevelAtLeast(int level) {
        return Build.VERSION.SDK_INT >= level;
    }

    // puts the hook object into the static field of the class
    public static void hookStaticField(Class<?> clazz, Object hook, String fieldName, String typeName) throws Exception {
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, hook);
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
