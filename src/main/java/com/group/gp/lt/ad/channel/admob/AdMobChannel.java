/*
 * Wraps the Google Mobile Ads SDK as a single ad channel for three ad types: interstitial,
 * rewarded video and banner. Each init method reads the app id and the unit id for its type from
 * AdConfig2, reports setup failure through finishInit when either is empty, and otherwise builds
 * the SDK object and attaches a listener. The listeners turn SDK events into the AdChannel
 * callbacks for load, open, click, reward and close. Reloads and banner creation go through one
 * main-looper Handler, keyed by message codes that getLoadHandler maps to reloadInterstitial,
 * reloadVideo, reloadBanner, createBannerView and initAd.
 */
package com.group.gp.lt.ad.channel.admob;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.group.gp.log.Logger;
import com.group.gp.lt.ad.AdManager;
import com.group.gp.lt.ad.channel.AdChannel;
import com.group.gp.lt.ad.channel.ChannelScheduler;
import com.group.gp.lt.ad.channel.ChannelType;
import com.group.gp.lt.ad.config.AdGroup;
import com.group.gp.lt.ad.state.AdConfig2;

/**
 * Callers reach the channel only through getInstance, so every ad type shares one set of ids, SDK
 * objects and handler.
 */
public class AdMobChannel extends AdChannel {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AdMobChannel instance = null;
    /**
     * Stays null until getLoadHandler first needs it.
     */
    private Handler loadHandler;


    /**
     * An empty string means the id has not been read yet. Each init method reads its config only
     * while the field is empty, so a later call with a stored id skips setup.
     */
    private String appId = "";
    private String videoUnitId = "";
    private String interstitialUnitId = "";
    private String bannerUnitId = "";
    /**
     * Null until message 4 runs createBannerView; clearBannerReady destroys it and sets it back to
     * null.
     */
    private AdView bannerView = null;


    private static InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;

    private AdMobChannel() {
        loadHandler = null;
    }

    /**
     * The instance is created on the first call and returned unchanged after that.
     */
    public static AdMobChannel getInstance() {
        if (AdMobChannel.instance == null)
            AdMobChannel.instance = new AdMobChannel();
        return AdMobChannel.instance;
    }


    @Override
    public void initVideo() {
        super.initVideo();
        // The same block appears in initAd and initBanner, so whichever init runs first reads the
        // app id and initializes MobileAds.
        if ("".equals(appId)) {
            appId = AdConfig2.getConfig("admobId", "");
            MobileAds.initialize(AdManager.getActivity(), appId);
        }
        // Checked again after the read, because the config can also return an empty app id.
        if ("".equals(appId)) {
            Logger.logDebug("[InitAd]AdMob 插屏没有配置ad_config");
            finishInit(AdGroup.AdType.Video, false);
            return;
        }

        // Video setup runs only while no video unit id is stored, so repeated initVideo calls do
        // not create a second listener or load.
        if ("".equals(videoUnitId)) {
            videoUnitId = AdConfig2.getConfig("admobVideo", "");
            if ("".equals(videoUnitId)) {
                Logger.logDebug("[InitAd]AdMob 视频没有配置ad_config");
                finishInit(AdGroup.AdType.Video, false);
                return;
            }
            Logger.logDebug("AdMob 视频开始初始化 :" + videoUnitId);

            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(AdManager.getActivity());
            // The listener is attached before loadAd, so the first load result reaches it.
            rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    Logger.logDebug("AdMobVideo onRewardedVideoAdLoaded");
                    onLoadSucceeded(AdGroup.AdType.Video, "admob");
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    Logger.logDebug("AdMobVideo onRewardedVideoAdOpened");
                    onPlayOpened(AdGroup.AdType.Video);
                    onAdShown(AdGroup.AdType.Video, "admob");

                }

                @Override
                public void onRewardedVideoStarted() {
                    Logger.logDebug("AdMobVideo onRewardedVideoStarted");
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    Logger.logDebug("AdMobVideo onRewardedVideoAdClosed");
                    onPlayEnded(AdGroup.AdType.Video);
                    // Closing the video sends message 2 with no delay, so reloadVideo fetches the
                    // next video right away.
                    getLoadHandler().sendEmptyMessage(2);
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    Logger.logDebug("AdMobVideo onRewarded :" + rewardItem.getType() + " , " + rewardItem.getAmount());

                    // Only a granted reward reports play success and dismissal; closing the video
                    // early calls just onPlayEnded.
                    onPlaySucceeded(AdGroup.AdType.Video);
                    onAdDismissed(AdGroup.AdType.Video, "admob");
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    Logger.logDebug("AdMobVideo onRewardedVideoAdLeftApplication");
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {
                    Logger.logDebug("AdMobVideo onRewardedVideoAdFailedToLoad : " + i);
                    // Code 3 marks video init as failed, and every other code counts as a load
                    // failure. Every code is reported afterwards.
                    if (i == 3) {
                        markInitFailed(AdGroup.AdType.Video);
                    } else {
                        onLoadFailed(AdGroup.AdType.Video, "" + i);
                    }
                    reportErrorCode(AdGroup.AdType.Video, "admob", i);
                    // For codes 0, 2 and 3, a reload is queued 60 s later while failCount is below
                    // 3. failCount is read after the failure callbacks above run, so values 0, 1
                    // and 2 retry and 3 stops.
                    if (i == 2 || i == 0 || i == 3) {
                        AdChannel.AdState state = getState(AdGroup.AdType.Video);
                        if (state.failCount < 3) getLoadHandler().sendEmptyMessageDelayed(2, 60000);
                    }
                }

                @Override
                public void onRewardedVideoCompleted() {
                    Logger.logDebug("AdMobVideo onRewardedVideoCompleted");
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            rewardedVideoAd.loadAd(videoUnitId, adRequest);
        }

    }

    @Override
    public void initAd() {
        super.initAd();
        if ("".equals(appId)) {
            appId = AdConfig2.getConfig("admobId", "");
            MobileAds.initialize(AdManager.getActivity(), appId);
        }
        if ("".equals(appId)) {
            Logger.logDebug("[InitAd]AdMob 插屏没有配置ad_config");
            finishInit(AdGroup.AdType.AD, false);
            return;
        }
        // Interstitial setup runs once per stored unit id, the same way as video.
        if ("".equals(interstitialUnitId)) {
            interstitialUnitId = AdConfig2.getConfig("admobAd", "");
            Logger.logDebug("AdMob 插屏开始初始化 :" + interstitialUnitId);
            if ("".equals(interstitialUnitId)) {
                Logger.logDebug("[InitAd]AdMob 插屏没有配置ad_config");
                finishInit(AdGroup.AdType.AD, false);
                return;
            }
            interstitialAd = new InterstitialAd(AdManager.getActivity());
            interstitialAd.setAdUnitId(interstitialUnitId);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Logger.logDebug(getChannelType().GetName() + " : onAdClosed");
                    // The reload is queued before success is reported, so the next interstitial
                    // starts loading as soon as this one closes.
                    getLoadHandler().sendEmptyMessage(1);
                    onPlaySucceeded(AdGroup.AdType.AD);
                    onPlayEnded(AdGroup.AdType.AD);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Logger.logDebug(getChannelType().GetName() + " : onAdFailedToLoad : " + i);
                    onLoadFailed(AdGroup.AdType.AD, "" + i);
                    // Code 1 reports the app id and unit id joined by a comma; any other code
                    // reports only the number.
                    if (i == 1) {
                        reportErrorDetail(AdGroup.AdType.AD, "admob", i, appId + ","
                                + interstitialUnitId);
                    } else {
                        reportErrorCode(AdGroup.AdType.AD, "admob", i);
                    }

                    // For codes 0, 2 and 3, the reload is retried every 60 s while failCount is
                    // below 3. At failCount 2 the scheduler also starts video and banner; any
                    // other code starts them at once with no retry.
                    if (i == 2 || i == 0 || i == 3) {
                        AdChannel.AdState state = getState(AdGroup.AdType.AD);
                        if (state.failCount < 3) getLoadHandler().sendEmptyMessageDelayed(1, 60000);
                        if (state.failCount == 2) ChannelScheduler.startVideoAndBanner();
                    } else {
                        ChannelScheduler.startVideoAndBanner();
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    Logger.logDebug(getChannelType().GetName() + " : onAdLeftApplication");
                    // Leaving the app is reported as a click, and onAdClicked reports one as well.
                    onAdClick(AdGroup.AdType.AD, "admob");
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    Logger.logDebug(getChannelType().GetName() + " : onAdLoaded");
                    super.onAdLoaded();
                    onLoadSucceeded(AdGroup.AdType.AD, "admob");
                }

                @Override
                public void onAdOpened() {
                    Logger.logDebug(getChannelType().GetName() + " : onAdOpened");
                    super.onAdOpened();

                    onPlayOpened(AdGroup.AdType.AD);
                    onAdShown(AdGroup.AdType.AD, "admob");
                }

                @Override
                public void onAdClicked() {
                    onAdClick(AdGroup.AdType.AD, "admob");

                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }

    }

    @Override
    public void initBanner() {
        super.initBanner();
        if ("".equals(appId)) {
            appId = AdConfig2.getConfig("admobId", "");
            MobileAds.initialize(AdManager.getActivity(), appId);
        }
        if ("".equals(appId)) {
            Logger.logDebug("[InitAd]AdMob 插屏没有配置ad_config");
            finishInit(AdGroup.AdType.Banner, false);
            return;
        }
        if ("".equals(bannerUnitId)) {
            bannerUnitId = AdConfig2.getConfig("admobBanner", "");
            Logger.logDebug("AdMob Banner开始初始化 :" + bannerUnitId);
            if ("".equals(bannerUnitId)) {
                Logger.logDebug("[InitAd]AdMob 插屏没有配置ad_config");
                finishInit(AdGroup.AdType.Banner, false);
                return;
            } else getLoadHandler().sendEmptyMessage(4);
        }
    }


    /**
     * Builds the banner AdView, attaches its listener and adds it to the container at 320×50 dp.
     * It does not load an ad; reloadBanner does that through message 3.
     */
    private void createBannerView() {
        bannerView = new AdView(AdManager.getActivity());
        bannerView.setAdUnitId(bannerUnitId);

        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                onAdClick(AdGroup.AdType.Banner, "admob");
            }

            @Override
            public void onAdClosed() {
                Logger.logDebug(getChannelType().GetName() + " Banner onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Logger.logDebug(getChannelType().GetName() + " Banner onAdFailedToLoad : " + i);
                onLoadFailed(AdGroup.AdType.Banner, "" + i);
                reportErrorCode(AdGroup.AdType.Banner, "admob", i);

                if (i == 2 || i == 0 || i == 3) {
                    AdChannel.AdState state = getState(AdGroup.AdType.Banner);
                    // Banner retries use message 3 after 30 s, with the same codes and failCount
                    // limit as the other types.
                    if (state.failCount < 3) getLoadHandler().sendEmptyMessageDelayed(3, 30000);
                }
            }

            @Override
            public void onAdLeftApplication() {
                Logger.logDebug(getChannelType().GetName() + " Banner onAdLeftApplication");
            }

            @Override
            public void onAdOpened() {
                Logger.logDebug(getChannelType().GetName() + " Banner onAdOpened");
                // Opening a banner counts as both a show and a click.
                onAdShown(AdGroup.AdType.Banner, "admob");
                onAdClick(AdGroup.AdType.Banner, "admob");
            }

            @Override
            public void onAdLoaded() {
                Logger.logDebug(getChannelType().GetName() + " Banner onAdLoaded");
                // A loaded banner is already in the container, so loading also counts as a
                // successful play.
                onLoadSucceeded(AdGroup.AdType.Banner, "admob");
                onPlaySucceeded(AdGroup.AdType.Banner);
            }
        });
        // The 320×50 dp size is turned into pixels. For example, density 2.0 gives 640×100 px and
        // 1.5 gives 480×75 px.
        float density = AdManager.getActivity().getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams((int) (320 * density), (int) (50 * density));
        // bannerPos defaults to "9" and goes through toGravity. A value that is not a number makes
        // parseInt throw NumberFormatException.
        adParams.gravity = toGravity(Integer.parseInt(AdConfig2.getConfig("bannerPos", "9")));
        bannerView.setAdSize(AdSize.BANNER);
        ensureContainer().addView(bannerView, adParams);
    }


    /**
     * The interstitial loads only when the scheduler's list for AD is empty; otherwise the check
     * runs again 10 s later through message 1. If the lookup throws, the exception is logged and
     * the load runs anyway.
     */
    private void reloadInterstitial() {
        try {
            if (ChannelScheduler.channelsByType.get(AdGroup.AdType.AD).size() == 0) {
                if (interstitialAd != null) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                }
            } else {
                getLoadHandler().sendEmptyMessageDelayed(1, 10000);
            }
        } catch (Exception e) {
            Logger.logException(e);
            if (interstitialAd != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        }
    }

    /**
     * Works like reloadInterstitial, using the Video list, message 2 and the stored video unit id.
     */
    private void reloadVideo() {
        try {
            if (ChannelScheduler.channelsByType.get(AdGroup.AdType.Video).size() == 0) {
                if (rewardedVideoAd != null) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    rewardedVideoAd.loadAd(videoUnitId, adRequest);
                }
            } else {
                getLoadHandler().sendEmptyMessageDelayed(2, 10000);
            }
        } catch (Exception e) {
            Logger.logException(e);
            if (rewardedVideoAd != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                rewardedVideoAd.loadAd(videoUnitId, adRequest);
            }
        }
    }

    /**
     * The stat is reported before the loaded check, so it is counted even when nothing is shown.
     */
    @Override
    public void showVideo(int position) {
        super.showVideo(position);
        reportStatByType(1, AdGroup.AdType.Video, "admob");
        if (rewardedVideoAd.isLoaded())
            rewardedVideoAd.show();
    }

    @Override
    public void showAd(int position) {
        super.showAd(position);
        reportStatByType(1, AdGroup.AdType.AD, "admob");
        if (interstitialAd.isLoaded())
            interstitialAd.show();
    }

    @Override
    public void showBanner(int position) {
        super.showBanner(position);
        reportStatByType(1, AdGroup.AdType.Banner, "admob");
        // Before init, initBanner reads the id and builds the view; after clearBannerReady, the id
        // is set and the view is built again, unless a build is already queued.
        if (bannerView == null && !getLoadHandler().hasMessages(4)) {
            if ("".equals(bannerUnitId)) initBanner(); else getLoadHandler().sendEmptyMessage(4);
        }
        // Message 4, sent with no delay, is handled before this 10 ms message on the same looper,
        // so reloadBanner finds the view already built.
        getLoadHandler().sendEmptyMessageDelayed(3, 10);
    }


    @Override
    public void clearBannerReady() {
        super.clearBannerReady();
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    /**
     * Does nothing when no banner view exists.
     */
    private void reloadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        if (bannerView != null) bannerView.loadAd(adRequest);
    }

    @Override
    public ChannelType getChannelType() {
        return ChannelType.admob;
    }

    @Override
    public boolean canPlay(AdGroup.AdType adType) {
        switch (adType) {
            case AD:
            case Video:
            case Banner:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean canShow(AdGroup.AdType adType) {
        switch (adType) {
            case AD:
                return !"".equals(interstitialUnitId) && !hasFailedTooOften(adType) && interstitialAd != null && interstitialAd.isLoaded();
            case Video:
                return !"".equals(videoUnitId) && !hasFailedTooOften(adType) && rewardedVideoAd != null && rewardedVideoAd.isLoaded();
            case Banner:
                return !"".equals(bannerUnitId) && !hasFailedTooOften(adType);
            default:
                return false;
        }
    }


    /**
     * The handler is bound to the main looper, so every reload and view build runs on the UI
     * thread no matter which thread sent the message.
     */
    private Handler getLoadHandler() {
        if (loadHandler == null) {
            loadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    // Codes 1 to 5 select the work; any other code only falls through to the
                    // default dispatch.
                    switch (msg.what) {
                        case 1:
                            reloadInterstitial();
                            break;
                        case 2:
                            reloadVideo();
                            break;
                        case 3:
                            reloadBanner();
                            break;
                        case 4:
                            createBannerView();
                            break;
                        case 5:
                            initAd();
                            break;
                    }
                    // super.dispatchMessage still runs, so message callbacks and handleMessage
                    // behave as in a plain Handler.
                    super.dispatchMessage(msg);
                }
            };

        }
        return loadHandler;
    }

}
