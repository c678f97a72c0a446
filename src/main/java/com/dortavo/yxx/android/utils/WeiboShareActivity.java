package com.dortavo.yxx.android.utils;

/**
 * The yxx Weibo share screen: pm's, started with a Bundle {shareEntity}.
 */
public class WeiboShareActivity extends com.dortavo.pm.share.WeiboShareActivity {
}
