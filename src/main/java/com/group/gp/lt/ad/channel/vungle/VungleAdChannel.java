/*
 * Singleton ad channel that drives the Vungle SDK for interstitial (AD) and rewarded video ads.
 * initVideo reads the app id and placement lists from AdConfig2, initializes VunglePub and, once
 * that succeeds, installs one event listener that turns SDK callbacks into base-class
 * notifications for whichever type `currentType` says is playing. showAd and showVideo set
 * `currentType` and then call playAd. Loading goes through a main-looper Handler: each message 1
 * loads the next placement in turn, once after init and again after every ad end. A background
 * thread polls playability to report video as loaded, and canShow checks playability for each
 * type.
 */
package com.group.gp.lt.ad.channel.vungle;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.group.gp.log.Logger;
import com.group.gp.lt.ad.AdManager;
import com.group.gp.lt.ad.channel.AdChannel;
import com.group.gp.lt.ad.channel.ChannelType;
import com.group.gp.lt.ad.config.AdGroup.AdType;
import com.group.gp.lt.ad.state.AdConfig2;
import com.norvofen.Sdk4Unity;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VungleAdChannel extends AdChannel {

	/**
	 * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
	 */
	private static VungleAdChannel INSTANCE = new VungleAdChannel();

	 /**
	  * An empty value means not configured. initVideo does its setup only while this is empty, so
	  * a failed config read is retried on the next call.
	  */
	 private String vungleAppId = "";
	 /**
	  * Interstitial placements, taken from ReferenceID only. It stays null until ReferenceID is
	  * non-empty.
	  */
	 private List<String> adPlacementIds = null;
	 /**
	  * All placements, rewarded ones first and then interstitial ones; passed to SDK init and used
	  * for video and loading. For example, RewardedReferenceID "R1, R2" and ReferenceID "I1" give
	  * [R1, R2, I1] here and [I1] in adPlacementIds.
	  */
	 private String[] placementIds = null;
	 
	 /**
	  * Set only by initAd; canShow(AD) requires it, but canShow(Video) does not.
	  */
	 private boolean started = false;

	public static VungleAdChannel getInstance() {
		return INSTANCE;
	}

	private VungleAdChannel() {
	}

	/**
	 * Placements already returned by nextPlayablePlacement in the current round.
	 */
	private ArrayList<String> playedIds = null;

	@Override
	public void initAd() {		
		super.initAd();

		started = true;
		// report the interstitial as loaded 30 seconds after start
		AdManager.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// The 30-second sleep runs on a new thread, so the UI thread only starts it and is
				// not blocked.
				new Thread() {
					public void run() {
						try {
							Thread.sleep(30*1000);
							onLoadSucceeded(AdType.AD, "vungle");
						} catch (Exception e) {
							Logger.logException(e);
						}
					}
				}.start();
			}
		});
	}
	
	  /**
	   * Next index into placementIds for loadNextAd. It grows by one on each call and wraps to 0
	   * at the start of the next call.
	   */
	  private int loadIndex = 0;
	 
	 private Handler loadHandler = null;
	 
	 @Override
	 public void initVideo() {
	  super.initVideo();

	  // Everything below runs only while no app id has been stored yet.
	  if ("".equals(vungleAppId)) {
	   //再次提取vungleId
	   vungleAppId = AdConfig2.getConfig("vungleId", "");

	   List<String> videoIds = new ArrayList<String>();

	   String refId = AdConfig2.getConfig("ReferenceID", "");
	   String rewardedRefId = AdConfig2.getConfig("RewardedReferenceID", "");

	   try {
	    // Comma-separated entries are trimmed; a single entry is added as read.
	    if (!"".equals(rewardedRefId)) {
	     if (rewardedRefId.contains(",")) {
	      String[] refIds = rewardedRefId.split(",");
	      for (String id : refIds) {
	       videoIds.add(id.trim());
	      }
	     } else {
	      videoIds.add(rewardedRefId);
	     }

	    }
	   } catch (Exception e) {
	    Logger.logException(e);
	    Logger.logWarning("Vungle ReferenceID 配置错误");
	   }

	   try {

	    if (!"".equals(refId)) {
	     // A new list is created on each pass that finds ReferenceID set.
	     adPlacementIds = new ArrayList<String>();
	     if (refId.contains(",")) {
	      String[] refIds = refId.split(",");
	      for (String id : refIds) {
	       videoIds.add(id.trim());

	       adPlacementIds.add(id.trim());
	      }

	     } else {
	      videoIds.add(refId);

	      adPlacementIds.add(refId);
	     }
	    }
	   } catch (Exception e) {
	    Logger.logException(e);
	    Logger.logWarning("Vungle ReferenceID 配置错误");
	   }

	   // The array is replaced only when placements were found; otherwise it keeps its earlier
	   // value, which is null on the first pass.
	   if (videoIds != null && videoIds.size() > 0) {
	    placementIds = new String[videoIds.size()];
	    for (int i = 0; i < videoIds.size(); i++) {
	     placementIds[i] = videoIds.get(i);
	    }
	   }

	   Logger.logWarning("Vungle-vungleId : " + vungleAppId);
	   // A missing app id or an empty placement list ends video init as failed without calling the
	   // SDK.
	   if ("".equals(vungleAppId)) {
	    Logger.logDebug("[InitVideo]Vungle没有配置ad_config");

	    finishInit(AdType.Video, false);
	   } else if (videoIds.size() == 0) {
	    Logger.logDebug("[InitVideo]Vungle ReferenceID没有配置");

	    finishInit(AdType.Video, false);
	   } else {
	    // Init is asynchronous. clearAndSetEventListeners replaces any earlier listener, so only
	    // this one gets callbacks.
	    VunglePub.getInstance().init(
	      AdManager.getActivity(), vungleAppId, placementIds,
	      new VungleInitListener() {
	       @Override
	       public void onSuccess() {
	        VunglePub.getInstance()
	          .clearAndSetEventListeners(
	            new VungleAdEventListener() {
	             @Override
	             public void onAdEnd(
	               @NonNull String placementId,
	               boolean wasSuccessfulView,
	               boolean wasCallToActionClicked) {
	              // For interstitials, an ended ad counts as played and stamps the shared ad start
	              // time whether or not the view was successful. For video, an unsuccessful view
	              // is reported only as skipped, with no dismiss.
	              if (wasSuccessfulView) {
		               if (currentType == AdType.Video) {
		                onAdDismissed(AdType.Video,"vungle");
		                onPlaySucceeded(AdType.Video);
		               } else {
		                onAdDismissed(AdType.AD,
		                  "vungle");
		                onPlaySucceeded(AdType.AD);
		                Logger.log("Vungle插屏视频播放成功，设置广告时间");
		    			//设置广告时间
		    			Sdk4Unity.adStartTime = System.currentTimeMillis();
		               }
		              } else {
		               if (currentType == AdType.Video) {
		                onPlaySkipped(AdType.Video);
		               } else {
		                onAdDismissed(AdType.AD,
		                  "vungle");
		                onPlaySucceeded(AdType.AD);
		                Logger.log("Vungle插屏视频播放成功，设置广告时间");
		    			//设置广告时间
		    			Sdk4Unity.adStartTime = System.currentTimeMillis();
		               }
		              }
		              
		              if(wasCallToActionClicked){
		            	  onAdClick(currentType == AdType.Video ? AdType.Video : AdType.AD, "vungle");
		              }
	              
	              // Every ad end is reported for the type that was playing and queues loading of
	              // the next placement.
	              onPlayEnded(currentType == AdType.Video ? AdType.Video : AdType.AD);
	              // Queues a load of the next placement so one is ready for the following show.
	              getLoadHandler().sendEmptyMessage(1);
	             }

	             @Override
	             public void onAdStart(
	               @NonNull String placementId) {
	              if (currentType == AdType.Video) {
	               onPlayOpened(AdType.Video);
	               onAdShown(AdType.Video, "vungle");
	              } else {
	               onPlayOpened(AdType.AD);
	               onAdShown(AdType.AD, "vungle");
	              }
	             }

	             @Override
	             public void onUnableToPlayAd(
	               @NonNull String placementId,
	               String reason) {
	              // Reported as a video load failure with its reason text, whatever `currentType`
	              // is.
	              onLoadFailed(AdType.Video, reason);
	              reportErrorText(AdType.Video, "vungle",
	                reason);
	             }

	             @Override
	             public void onAdAvailabilityUpdate(
	               @NonNull String placementId,
	               boolean isAdAvailable) {
	             }
	            });
	       }

	       @Override
	       public void onFailure(Throwable error) {
	        Logger.log("vungle error:" + error.toString());

	        // The failure is reported with a fixed error code, and no listener is set.
	        onLoadFailed(AdType.Video, String.valueOf(error));
	        reportErrorCode(AdType.Video, "vungle", -1234);
	       }
	      });
	    
	    // The first load is queued on the main looper right after init is requested, without
	    // waiting for onSuccess.
	    getLoadHandler().sendEmptyMessage(1);

	    pollAdPlayable();
	   }
	  }
	 }

	 // checks every 5 seconds, at most 21 times, whether any placement is playable
	 private void pollAdPlayable() {
	  new Thread() {
	   public void run() {
	    try {
	     int count = 0;

	     while (true) {
	      // Reports success once, on the first playable placement. A pass counts only after every
	      // placement was checked, so the loop runs 21 passes with 5-second sleeps between them
	      // and then stops without reporting failure.
	      for (String placementId : placementIds) {
	       if (VunglePub.getInstance().isAdPlayable(
	         placementId)) {				
	        onLoadSucceeded(AdType.Video, "vungle");

	        return;
	       }
	      }

	      count++;
	      if(count > 20){
	       return;
	      }

	      sleep(5 * 1000);
	     }
	    } catch (Exception e) {
	     Logger.logException(e);
	    }
	   }
	  }.start();
	 }
	 
		@Override
		public ChannelType getChannelType() {
			return ChannelType.vungle;
		}

		/**
		 * Set by showAd or showVideo just before playAd, and read by the SDK callbacks to pick the
		 * type to report. It is null until the first show.
		 */
		private AdType currentType;
		
		@Override
		public void showAd(int id) {
			super.showAd(id);
			currentType = AdType.AD;
			// Only interstitial placements are tried; if none is playable, nothing plays and no
			// callback follows.
			if (adPlacementIds != null && adPlacementIds.size() > 0) {
				for (String placementId : adPlacementIds) {
					if (VunglePub.getInstance().isAdPlayable(placementId)) {
						// Plays the first playable interstitial placement only.
						VunglePub.getInstance().playAd(placementId,
								VunglePub.getInstance().getGlobalAdConfig());
						break;
					}
				}
			}
		}

		@Override
		public void showVideo(int id) {
			super.showVideo(id);
			currentType = AdType.Video;
			try {
				if (placementIds != null && placementIds.length > 0) {

					// An empty string means nothing is playable, so no play is attempted.
					// Exceptions are logged, not rethrown.
					String placementId = nextPlayablePlacement();
					if (!"".equals(placementId)) {
						Logger.log("Vungle PLACEMENT_ID=" + placementId);

						VunglePub.getInstance().playAd(placementId,
								VunglePub.getInstance().getGlobalAdConfig());
					}
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}


	 // prefers a playable placement not yet played in the current round
	 private String nextPlayablePlacement() {
	  // A new round starts once every placement has been returned. With [A, B, C] all playable,
	  // calls return A, B, C, then the list resets and A comes next.
	  if (playedIds == null
	    || playedIds.size() == placementIds.length) {
	   playedIds = new ArrayList<String>();
	  }

	  for (String id : placementIds) {
	   if (!playedIds.contains(id)) {
	    if (VunglePub.getInstance().isAdPlayable(id)) {
	     playedIds.add(id);

	     return id;
	    }
	   }
	  }

	  // Reached when every playable placement was already used this round. The first playable one
	  // is repeated, so a playable placement is returned whenever one exists.
	  for (String id : placementIds) {
	   if (VunglePub.getInstance().isAdPlayable(id)) {
	    if (!playedIds.contains(id)) {

	     playedIds.add(id);
	    }

	    return id;
	   }

	  }

	  return "";
	 }
	 
		@Override
		public boolean canPlay(AdType ad) {
			//不同平台可以播放的广告类型不同，默认可以播放所有
			boolean ret = false;
			// Returns true for AD and Video and false for Null and Banner.
			switch (ad) {
			case AD:
				ret = true;
				break;
			case Video:
				ret = true;
				break;
			default:
				break;
			}

			return ret;
		}
		
		@Override
		public boolean canShow(AdType ad) {
			boolean ret = false;
			switch (ad) {
			case AD:
				ret = false;
				// Besides an app id and the failure limit, interstitials require that initAd has
				// run and that at least one interstitial placement is playable.
				if (started && !"".equals(vungleAppId)
						&& !hasFailedTooOften(ad)) {
					if (adPlacementIds != null && adPlacementIds.size() > 0) {
						for (String id : adPlacementIds) {
							if (VunglePub.getInstance().isAdPlayable(id)) {
								ret = true;
								break;
							}
						}
					}
				}
				break;
			case Video:
				if (!"".equals(vungleAppId) && !hasFailedTooOften(ad)) {
					if (placementIds != null && placementIds.length > 0) {
						for (String id : placementIds) {
							if (VunglePub.getInstance().isAdPlayable(id)) {
								ret = true;

								return ret;
							}
						}
					}
				}

				ret = false;
				break;

			default:
				break;
			}

			return ret;
		}
		
		// loads the placements one after another, wrapping around
		private void loadNextAd(){
			if (placementIds != null && placementIds.length > 0) {
				// With 3 placements the loads go to index 0, 1, 2, then loadIndex 3 wraps back to
				// 0.
				if(loadIndex >= placementIds.length){
					loadIndex = 0;
				}
				
				AdConfig adconfig=VunglePub.getInstance().getGlobalAdConfig(); 
				    if(null!=adconfig) { 
				    	// Sound is turned on in the global config before each load; the same
				    	// config is passed to playAd.
				    	adconfig.setSoundEnabled(true); 
				    } 
				VunglePub.getInstance().loadAd(placementIds[loadIndex]);
			}
			loadIndex++;
		}

		 private Handler getLoadHandler() {
			  if (loadHandler == null) {
			   // Bound to the main looper, so loadNextAd always runs on the main thread even when
			   // a message is sent from an SDK callback. Messages other than 1 fall through to the
			   // default dispatch.
			   loadHandler = new Handler(Looper.getMainLooper()) {
			    @Override
			    public void dispatchMessage(Message msg) {				
			     switch (msg.what) {
			     case 1:
			      loadNextAd();
			      break;
			     }
			     super.dispatchMessage(msg);
			    }
			   };
			  }

			  return loadHandler;
			 }
}
