/*
 * Connects the Mintegral SDK to the AdChannel framework as a lazily created singleton that serves
 * one rewarded-video unit and one interstitial unit. initVideo and initAd each call initSdk first,
 * then read their unit id from AdConfig2 while the field is still empty, build the SDK handler,
 * attach a listener and start the first load. The listeners turn SDK callbacks into the base class
 * hooks (onLoadSucceeded, onAdShown, onPlayEnded and so on), all tagged "mintegral". After a
 * close, a message on a main-looper Handler starts a reload. That reload runs at once only when
 * ChannelScheduler lists no channels for the type, and otherwise retries every 10 seconds.
 */
package com.group.gp.lt.ad.channel.mintegral;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.group.gp.log.Logger;
import com.group.gp.lt.ad.AdManager;
import com.group.gp.lt.ad.channel.AdChannel;
import com.group.gp.lt.ad.channel.ChannelScheduler;
import com.group.gp.lt.ad.channel.ChannelType;
import com.group.gp.lt.ad.config.AdGroup.AdType;
import com.group.gp.lt.ad.state.AdConfig2;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.InterstitialListener;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGInterstitialHandler;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;

import java.util.HashMap;
import java.util.Map;

public class MintegralChannel extends AdChannel {

  /**
   * Created on the first getInstance call and reused afterwards.
   */
  private static MintegralChannel instance = null;
  /**
   * An empty string here and in the three fields below means "not read yet"; config is read only
   * while a field is empty, so a value once found is kept for later init calls.
   */
  private String adUnitId = "";
  private String videoUnitId = "";
  private String appId = "";
  private String appKey = "";
  private MTGRewardVideoHandler videoHandler;
  private MTGInterstitialHandler interstitialHandler;

  private MintegralChannel() {
  }

  /**
   * 获取实例
   */
  public static MintegralChannel getInstance() {
    if (instance == null) {
      instance = new MintegralChannel();
    }

    return instance;
  }

  /**
   * Runs at the start of both initVideo and initAd, so the SDK init is repeated on each call, but
   * the app id and key are fetched from AdConfig2 only once.
   */
  public void initSdk() {
    MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
    if ("".equals(appId)) {
      appId = AdConfig2.getConfig("mintegralAppId", "");
    }

    if ("".equals(appKey)) {
      appKey = AdConfig2.getConfig("mintegralAppKey", "");
    }

    Map<String, String> preIdMap = sdk.getMTGConfigurationMap(appId, appKey);
    sdk.init(preIdMap, AdManager.getActivity().getApplication());
  }

  @Override
  public void initVideo() {
    super.initVideo();
    initSdk();
    // Setup happens only while no video unit id is known; a later initVideo after success only
    // reruns initSdk and keeps the existing handler.
    if ("".equals(videoUnitId)) {
      if ("".equals(videoUnitId)) {
        videoUnitId = AdConfig2.getConfig("mintegralVideoId", "");
      }

      if ("".equals(videoUnitId)) {
        Logger.logDebug("[InitAd]Mintegral 视频没有配置ad_config");
        // With no configured unit, init is reported as failed for Video and no handler is created.
        finishInit(AdType.Video, false);
      } else {
        Logger.logDebug("Mintegral 视频开始初始化 :" + videoUnitId);

        try {
          videoHandler = new MTGRewardVideoHandler(AdManager.getActivity(), videoUnitId);
          videoHandler.setRewardVideoListener(new RewardVideoListener() {
            @Override
            public void onShowFail(String s) {
              Logger.logDebug("onShowFail=" + s);
            }

            @Override
            public void onVideoLoadSuccess(String s) {
              Logger.logDebug("onVideoLoadSuccess:" + s);
              onLoadSucceeded(AdType.Video, "mintegral");
            }

            @Override
            public void onVideoLoadFail(String s) {
              Logger.logDebug("onVideoLoadFail errorMsg:" + s);
              // A load failure both notifies the base class and reports the SDK's error text.
              onLoadFailed(AdType.Video, s);
              reportErrorText(AdType.Video, "mintegral", s);
            }

            @Override
            public void onAdShow() {
              Logger.logDebug("onAdShow");

              //开始播放
              onPlayOpened(AdType.Video);
              onAdShown(AdType.Video, "mintegral");
            }

            @Override
            public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
              Logger.logDebug("onAdClose rewardinfo :RewardName:" + rewardName + "RewardAmout:" + rewardAmount + " isCompleteView：" + isCompleteView);

              // Only a fully watched video counts as a success; it then queues message 4 so
              // retryVideoLoad fetches the next video, while an early close goes to onVideoSkip
              // and queues no reload here.
              if (isCompleteView) {
                onPlayEnded(AdType.Video);
                onAdDismissed(AdType.Video, "mintegral");
                onPlaySucceeded(AdType.Video);
                getLoadHandler().sendEmptyMessage(4);
              } else {
                onVideoSkip();
              }
            }

            @Override
            public void onVideoAdClicked(String s) {
              Logger.logDebug("onVideoAdClicked");
              onAdClick(AdType.Video, "mintegral");
            }
          });
        } catch (Exception e) {
          e.printStackTrace();
        }

        videoHandler.load();
      }
    }
  }

  @Override
  public void initAd() {
    super.initAd();
    initSdk();
    if ("".equals(adUnitId)) {
      adUnitId = AdConfig2.getConfig("mintegralAd", "");

      if ("".equals(adUnitId)) {
        Logger.logDebug("[InitAd]Mintegral 插屏没有配置ad_config");
        finishInit(AdType.AD, false);
      } else {
        // The interstitial handler takes its unit id through a map under the "unit_id" key.
        Map<String, Object> preIdMap = new HashMap<String, Object>();
        preIdMap.put("unit_id", adUnitId);

        interstitialHandler = new MTGInterstitialHandler(AdManager.getActivity(), preIdMap);
        interstitialHandler.setInterstitialListener(new InterstitialListener() {
          @Override
          public void onInterstitialShowSuccess() {
            Logger.logDebug("onInterstitialShowSuccess");

            onPlayOpened(AdType.AD);
            onAdShown(AdType.AD, "mintegral");
          }

          @Override
          public void onInterstitialShowFail(String s) {
            Logger.logDebug("onInterstitialShowFail errorMsg:" + s);
          }

          @Override
          public void onInterstitialLoadSuccess() {
            Logger.logDebug("onInterstitialLoadSuccess");

            onLoadSucceeded(AdType.AD, "mintegral");
          }

          @Override
          public void onInterstitialLoadFail(String s) {
            Logger.logDebug("onInterstitialLoadFail errorMsg:" + s);
            onLoadFailed(AdType.AD, s);
            reportErrorText(AdType.AD, "mintegral", s);
          }

          @Override
          public void onInterstitialClosed() {
            Logger.logDebug("onInterstitialClosed");
            // Message 1 is queued to reload the interstitial after it closes; onPlaySucceeded is
            // called before onPlayEnded here, the reverse of the video close path.
            getLoadHandler().sendEmptyMessage(1);

            onPlaySucceeded(AdType.AD);
            onPlayEnded(AdType.AD);
          }

          @Override
          public void onInterstitialAdClick() {
            Logger.logDebug("onInterstitialAdClick");
            onAdClick(AdType.AD, "mintegral");
          }
        });

        // Starts the first interstitial load; later loads come from retryInterstitialLoad after
        // each close.
        interstitialHandler.preload();
      }
    }
  }

  @Override
  public ChannelType getChannelType() {
    return ChannelType.mintegral;
  }

  @Override
  public boolean canShow(AdType type) {
    // An interstitial needs a created handler and a failure count below the limit, but its
    // readiness is not checked; a video also needs videoHandler.isReady().
    switch (type) {
      case AD:
        return !"".equals("unit_id")
                && !hasFailedTooOften(type)
                && interstitialHandler != null;
      case Video:
        return !"".equals(videoUnitId)
                && !hasFailedTooOften(type)
                && videoHandler != null
                && videoHandler.isReady();
    }

    return false;
  }

  @Override
  public boolean canPlay(AdType type) {
    // This channel answers false for every type.
    return false;
  }

  private void retryInterstitialLoad() {
    try {
      // If the scheduler has no channels listed for AD, preload now; otherwise re-post message 1
      // after 10,000 ms and check again, repeating until the list is empty.
      if (ChannelScheduler.channelsByType.get(AdType.AD).size() == 0) {
        if (interstitialHandler != null) {
          interstitialHandler.preload();
        }
      } else {
        getLoadHandler().sendEmptyMessageDelayed(1, 1000 * 10);
      }
    } catch (Exception e) {
      // If the lookup throws, for instance when no list exists for the type, the error is logged
      // and the preload runs at once.
      Logger.logException(e);
      if (interstitialHandler != null) {
        interstitialHandler.preload();
      }
    }
  }

  /**
   * Same scheme as retryInterstitialLoad, using message 4 and load() for the video unit.
   */
  private void retryVideoLoad() {
    try {
      if (ChannelScheduler.channelsByType.get(AdType.Video).size() == 0) {
        if (videoHandler != null) {
          videoHandler.load();
        }
      } else {
        getLoadHandler().sendEmptyMessageDelayed(4, 1000 * 10);
      }
    } catch (Exception e) {
      e.printStackTrace();
      if (videoHandler != null) {
        videoHandler.load();
      }
    }
  }

  /**
   * Created lazily on the main looper, so retries and re-init run on the UI thread.
   */
  private Handler loadHandler = null;

  // 1: 重试插屏加载, 4: 重试视频加载, 5: 重新初始化插屏
  private Handler getLoadHandler() {
    if (loadHandler == null) {
      // Handles the codes in dispatchMessage and then calls super, so posted Runnables and
      // handleMessage still get their normal dispatch.
      loadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
          switch (msg.what) {
            case 4:
              retryVideoLoad();
              break;
            case 1:
              retryInterstitialLoad();
              break;
            case 5:
              initAd();
              break;
          }

          super.dispatchMessage(msg);
        }
      };
    }

    return loadHandler;
  }

  @Override
  public void showVideo(int position) {
    super.showVideo(position);

    // The show attempt is counted before the readiness check, so it is reported even if nothing is
    // shown.
    reportStatByType(1, AdType.Video, "mintegral");
    if (videoHandler.isReady()) {
      videoHandler.show("1");
    }
  }

  @Override
  public void showAd(int position) {
    super.showAd(position);
    reportStatByType(1, AdType.AD, "mintegral");
    // Nothing is shown when initAd never created the handler, for example without a configured
    // unit.
    if(this.interstitialHandler!=null){
      this.interstitialHandler.show();
    }
  }
}
