/*
 * Connects Unity Ads to AdChannel as an eagerly created singleton whose one SDK listener serves
 * both rewarded video and interstitials. initVideo reads the game id and comma-separated placement
 * lists from AdConfig2 and initializes UnityAds. showVideo or showAd set currentAdType right
 * before UnityAds.show, and the listener uses it to decide which type a start or finish belongs
 * to. initAd loads nothing; it marks the channel initialized and reports the interstitial as
 * loaded 30 seconds later. canShow checks UnityAds.isReady per placement, and pickPlacement
 * rotates video placements so each ready one is shown once per round.
 */
package com.group.gp.lt.ad.channel.unity;

import com.group.gp.log.Logger;
import com.group.gp.lt.ad.AdManager;
import com.group.gp.lt.ad.channel.AdChannel;
import com.group.gp.lt.ad.channel.ChannelType;
import com.group.gp.lt.ad.config.AdGroup;
import com.group.gp.lt.ad.config.AdGroup.AdType;
import com.group.gp.lt.ad.manager.ErrorCodeMapper;
import com.group.gp.lt.ad.state.AdConfig2;
import com.norvofen.Sdk4Unity;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.List;

public class UnityChannel extends AdChannel {

  /**
   * Static and empty until initVideo reads it; once set, later initVideo calls skip all setup.
   */
  static String appId = "";
  /**
   * Holds the video ids followed by every interstitial id, so showVideo can pick an interstitial
   * placement.
   */
  private List<String> videoPlacements = null;
  //unity插屏
  private List<String> adPlacements = null;
  /**
   * Null until the first show; the listener then treats events as AD, since every branch tests
   * only for Video.
   */
  private AdGroup.AdType currentAdType;
  /**
   * Set only by initAd and required by canShow for AD but not for Video.
   */
  private boolean initialized = false;

  /**
   * Ids already returned by pickPlacement in the current round; null before the first pick.
   */
  private ArrayList<String> shownPlacements = null;
  private static UnityChannel instance = new UnityChannel();

  private UnityChannel() {

  }

  /**
   * 获取实例
   */
  public static UnityChannel getInstance() {
    return instance;
  }

  @Override
  public void initAd() {
    super.initAd();

    // Set before the delay, so canShow(AD) can be true as soon as a placement is ready, before the
    // 30-second callback.
    initialized = true;
    // 30秒后标记插屏已加载
    AdManager.getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The sleep runs on a new thread so the UI thread is not blocked for 30,000 ms;
        // onLoadSucceeded is therefore called from that background thread, and an interrupt only
        // logs.
        new Thread() {
          @Override
          public void run() {
            try {
              Thread.sleep(30 * 1000);
              onLoadSucceeded(AdType.AD, "unity");
            } catch (Exception e) {
              Logger.logException(e);
            }
          }
        }.start();
      }
    });
  }

  @Override
  public void initVideo() {
    super.initVideo();
    if ("".equals(appId)) {
      appId = AdConfig2.getConfig("unityId", "");

      if ("".equals(appId)) {
        // Falls back to a second config key when the first is empty.
        appId = AdConfig2.getConfig("unityIdG", "");
      }

      Logger.logWarning("Unity Intialize : " + appId);

      if ("".equals(appId)) {
        Logger.logDebug("[InitAd]Unity 视频没有配置ad_config");
        finishInit(AdType.Video, false);
      } else {
        videoPlacements = new ArrayList<>();

        String adPlacement = AdConfig2.getConfig("unityReferenceID", "");
        String videoPlacement = AdConfig2.getConfig("unityPlacementId", "");

        try {
          if (!"".equals(videoPlacement)) {
            // For example, "a, b" splits into "a" and " b", which are trimmed to "a" and "b"; a
            // single id is added without trimming.
            if (videoPlacement.contains(",")) {
              String[] videoArray = videoPlacement.split(",");
              for (String video : videoArray) {
                videoPlacements.add(video.trim());
              }
            } else {
              videoPlacements.add(videoPlacement);
            }
          }
        } catch (Exception e) {
          Logger.logException(e);
          Logger.logWarning("Unity ReferenceID 配置错误");
        }

        try {
          if (!"".equals(adPlacement)) {

            // The list stays null when no interstitial ids are configured, which makes showAd do
            // nothing and canShow(AD) false.
            this.adPlacements = new ArrayList<>();

            if (adPlacement.contains(",")) {
              String[] ids = adPlacement.split(",");

              for (String s : ids) {
                videoPlacements.add(s.trim());
                this.adPlacements.add(s.trim());
              }
            } else {
              videoPlacements.add(adPlacement);
              this.adPlacements.add(adPlacement);
            }
          }
        } catch (Exception e) {
          Logger.logException(e);
          Logger.logWarning("Unity ReferenceID 配置错误");
        }

        //初始化视频
        UnityAds.initialize(AdManager.getActivity(), appId, new IUnityAdsListener() {
          @Override
          public void onUnityAdsStart(String s) {
            Logger.log("Unity onUnityAdsStart=" + s);
            if (currentAdType == AdGroup.AdType.Video) {
              onPlayOpened(AdType.Video);
              onAdShown(AdType.Video, "unity");
            } else {
              onPlayOpened(AdType.AD);
              onAdShown(AdType.AD, "unity");
            }
          }

          @Override
          public void onUnityAdsReady(String s) {
            Logger.log("Unity onUnityAdsReady=" + s);
            // Every ready placement, interstitial ones included, is reported as a Video load
            // success.
            onLoadSucceeded(AdType.Video, "unity");
          }

          @Override
          public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            Logger.log("Unity onUnityAdsFinish=" + finishState);

            // The timestamps are set for any finish state, including SKIPPED and ERROR.
            if (currentAdType == AdGroup.AdType.AD) {
              Logger.log("Unity插屏视频播放成功，设置广告时间");
              Sdk4Unity.adStartTime = System.currentTimeMillis();
            } else if (currentAdType == AdGroup.AdType.Video) {
              Logger.log("Unity视频播放成功，设置广告时间");
              Sdk4Unity.videoStartTime = System.currentTimeMillis();
            }

            switch (finishState) {
              // A skipped video is reported as skipped, and a skipped interstitial is handled the
              // same way as a completed one.
              case SKIPPED:
                if (currentAdType == AdGroup.AdType.Video) {
                  onPlaySkipped(AdType.Video);
                } else {
                  onAdDismissed(AdType.AD, "unity");
                  onPlaySucceeded(AdType.AD);
                }
                break;
              case COMPLETED:
                if (currentAdType == AdGroup.AdType.Video) {
                  onAdDismissed(AdType.Video, "unity");
                  onPlaySucceeded(AdType.Video);
                } else {
                  onAdDismissed(AdType.AD, "unity");
                  onPlaySucceeded(AdType.AD);
                }
                break;
              case ERROR:
                // An ERROR finish is reported as a Video load failure with the text "ERROR",
                // whatever type was playing.
                onLoadFailed(AdType.Video, finishState.name());
                break;
              default:
                break;
            }

            // This runs for every finish state, for the type that was playing, as in
            // onUnityAdsStart.
            onPlayEnded(currentAdType == AdGroup.AdType.Video ? AdType.Video : AdType.AD);
          }

          @Override
          public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

            // The SDK error enum is mapped to a numeric code for reporting, while the enum name
            // goes to onLoadFailed.
            int errorCode = ErrorCodeMapper.getInstance().toErrorCode(unityAdsError);
            Logger.log("Unity onUnityAdsError=" + s
                + "errorCode :" + errorCode);

            onLoadFailed(AdType.Video, unityAdsError.name());
            reportErrorCode(AdType.Video, "unity", errorCode);
          }
        });
      }
    }
  }

  @Override
  public ChannelType getChannelType() {
    return ChannelType.unity;
  }

  @Override
  public void showAd(final int position) {
    super.showAd(position);
    currentAdType = AdType.AD;

    reportStatByType(1, AdType.AD, "unity");
    // Shows the first ready interstitial placement in config order; if none is ready nothing is
    // shown, though the stat was already reported.
    if (adPlacements != null && adPlacements.size() > 0) {
      for (String s : adPlacements) {
        if (UnityAds.isReady(s)) {
          UnityAds.show(AdManager.getActivity(), s);
          break;
        }
      }
    }
  }

  @Override
  public void showVideo(int position) {
    super.showVideo(position);
    currentAdType = AdType.Video;
    try {
      if (videoPlacements != null && videoPlacements.size() > 0) {
        // An empty result means no placement is ready, and show is skipped.
        String placementId = pickPlacement();
        if (!"".equals(placementId)) {
          Logger.log("Unity PLACEMENT_ID=" + placementId);
          UnityAds.show(AdManager.getActivity(), placementId);
        }
      }
    } catch (Exception e) {
      Logger.logException(e);
    }
  }

  // 优先选择本轮未展示过且已就绪的广告位，全部展示过后重新开始一轮
  private String pickPlacement() {
    // A new round starts on the first call or once every placement has been shown. With [A,B,C]
    // all ready, calls return A, B, C, then the list resets and A comes again. If an id is listed
    // twice, the sizes never match and the round does not reset.
    if (shownPlacements == null || shownPlacements.size() == videoPlacements.size()) {
      shownPlacements = new ArrayList<>();
    }

    for( String id: videoPlacements){
      if(shownPlacements.contains(id)){
        continue;
      }else if( UnityAds.isReady(id)){
        shownPlacements.add(id);
        return id;
      }
    }

    // Reached when every unshown placement is not ready: returns the first ready one even if
    // already shown; for example, with shown [A] and only A ready, it returns A.
    for( String id: videoPlacements){
      if(UnityAds.isReady(id)){
        if(!shownPlacements.contains(id)){
          shownPlacements.add(id);
        }

        return id;
      }
    }

    return "";
  }

  @Override
  public boolean canPlay(AdType type) {
    // Both types always report true.
    switch (type) {
      case Video:
        return true;
      case AD:
        return true;
    }

    return false;
  }

  @Override
  public boolean canShow(AdType type) {
    switch (type) {
      case AD:
        // An interstitial needs the game id, initAd having run, a failure count below the limit
        // and at least one ready placement; a video needs the same except initAd.
        boolean adConfigured = !"".equals(appId)
            && initialized
            && !hasFailedTooOften(type);

        if (adConfigured && adPlacements != null && adPlacements.size() > 0) {
          for (String s : adPlacements) {
            if (UnityAds.isReady(s)) {
              return true;
            }
          }
        }
        break;
      case Video:
        boolean videoConfigured = !"".equals(appId) &&
                !hasFailedTooOften(type);

        if (videoConfigured && videoPlacements != null && videoPlacements.size() > 0) {
          for (String s : videoPlacements) {
            if (UnityAds.isReady(s)) {
              return true;
            }
          }
        }
        break;
    }

    return false;
  }
}
