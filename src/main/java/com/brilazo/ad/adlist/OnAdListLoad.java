package com.brilazo.ad.adlist;

/**
 * OnAdListLoad.java : Ad List 加载接口
 */

public interface OnAdListLoad {

    /**
     * Called before a page loads, with the number of rows now shown (0 on the first load).
     */
    void onStartLoad(int childCount);

    void onLoadListFinish(boolean result, int code, String msg);

}
