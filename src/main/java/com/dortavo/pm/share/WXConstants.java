/*
 * Holds the WeChat app id that ShareUntils registers its API with.
 */
package com.dortavo.pm.share;

public class WXConstants {
    public static final String APP_ID = "YOUR_WX_APP_ID";
}
