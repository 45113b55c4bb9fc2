/*
 * Looks up resource ids at run time by reflection on the app's generated R class, named from the
 * context's package. For example, package com.a with getDrawableId("icon") reads
 * com.a.R$drawable.icon. A missing R class is rethrown as NoSuchFieldException, so callers handle
 * one exception type for both cases.
 */
package com.ij.gdt.util;

import android.content.Context;

public class ResoureExchange {
  private final String packageName;

  private ResoureExchange(Context context) {
    this.packageName = context.getPackageName();
  }

  public static ResoureExchange getInstance(Context context) {
    return new ResoureExchange(context);
  }

  public int getIdId(String name) throws IllegalAccessException, NoSuchFieldException {
    return getId("id", name);
  }

  public int getDrawableId(String name) throws IllegalAccessException, NoSuchFieldException {
    return getId("drawable", name);
  }

  private int getId(String type, String name) throws IllegalAccessException, NoSuchFieldException {
    try {
      return Class.forName(packageName + ".R$" + type).getField(name).getInt(null);
    } catch (ClassNotFoundException ex) {
      throw new NoSuchFieldException(packageName + ".R$" + type + "." + name);
    }
  }
}
