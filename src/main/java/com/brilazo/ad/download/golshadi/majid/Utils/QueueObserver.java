package com.brilazo.ad.download.golshadi.majid.Utils;

/**
 * QueueObserver.java : Queue 通知接口
 */

public interface QueueObserver {
    /**
     * Implementations are notified through this one method with an int.
     */
    void wakeUp(int i);
}
