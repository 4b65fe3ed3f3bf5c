package com.brilazo.ad.adlist;

/**
 * OnAdListLoad.java : Ad List 加载接口
 */

public interface OnAdListLoad {

    /**
     * Called with the page number before that page loads.
     */
    void onStartLoad(int page);

    void onLoadListFinish(boolean result, int totalCount, String msg);

}
