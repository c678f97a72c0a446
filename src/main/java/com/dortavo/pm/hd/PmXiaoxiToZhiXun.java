package com.dortavo.pm.hd;

import com.dortavo.yxx.android.hd.tz.XiaoxiToZhiXun;

/**
 * The app's 资讯 screen for web pushes: the library's.
 */
public class PmXiaoxiToZhiXun extends XiaoxiToZhiXun {
}
