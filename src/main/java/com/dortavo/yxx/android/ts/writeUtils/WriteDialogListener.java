/*
 * The callback WritePadDialog calls on 确定, with the pad's bitmap.
 */
package com.dortavo.yxx.android.ts.writeUtils;

/**
 * 手写板写完：object 为所写的图(Bitmap)
 */
public interface WriteDialogListener {

	void onPaintDone(Object object);
}
