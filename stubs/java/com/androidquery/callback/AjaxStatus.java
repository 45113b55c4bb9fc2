/*
 * Stands in for android-query's AjaxStatus (com.androidquery.callback), replaced with AQuery
 * (PLAN.md, stand-ins item 3). The ad views only receive it in BitmapAjaxCallback.callback and
 * read nothing from it.
 */
package com.androidquery.callback;

public class AjaxStatus {
}
