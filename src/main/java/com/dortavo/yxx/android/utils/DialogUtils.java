package com.dortavo.yxx.android.utils;

/**
 * The library's toasts and dialogs: those of eb.android.DialogUtils.
 */
public class DialogUtils extends eb.android.DialogUtils {
}
