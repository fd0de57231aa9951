package com.group.gp.lt.ad.callback;

/**
 * 广告状态接口
 */
public interface AdStateListener {

    /**
     * Index-keyed state callbacks for an ad slot.
     */
    void onReady(int index);

    void onLoading(int index);

    void onError(int index);

    void onShown(int index);

    void onDismissed(int index);
}
