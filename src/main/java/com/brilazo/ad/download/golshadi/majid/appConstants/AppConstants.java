/*
 * Holds string key names for the download length, token and percent values.
 */
package com.brilazo.ad.download.golshadi.majid.appConstants;

/**
 * AppConstants.java : 定义的常量
 */

public class AppConstants {
    public static final String DOWNLOAD_LENGHT = "downloadLength";
    public static final String TOKEN = "token";


    public static final String PERCENT = "PERCENT";
}
