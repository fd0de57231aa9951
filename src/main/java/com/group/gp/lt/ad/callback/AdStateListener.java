package com.group.gp.lt.ad.callback;

/**
 * 广告状态接口
 */
public interface AdStateListener {

    /**
     * Result callbacks for an ad slot; adType is the slot's AdType value.
     */
    void onSuccess(int adType);

    void onFail(int adType);

    void onNoData(int adType);

    void onShown(int adType);

    void onLimit(int adType);
}
