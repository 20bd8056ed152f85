/*
 * Defines the log tag that Util, ZipUtility and the expansion handler pass to Log.
 */
package com.unity3d.dnl;

public class Common {
    public static String LOG_TAG = "DNL";
}
