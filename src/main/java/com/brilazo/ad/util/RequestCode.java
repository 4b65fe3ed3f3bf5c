/*
 * Holds two integer request codes, 101 and 102, which the inline comments tie to reading files and
 * taking photos.
 */
package com.brilazo.ad.util;

public class RequestCode {
    public static final int REQUEST_CODE_ASK_PERMISSIONS_READ_EXTERNAL_STORAGE = 101;//读取文件
    public static final int REQUEST_CODE_ASK_PERMISSIONS_GAMERA = 102;//拍照
}
