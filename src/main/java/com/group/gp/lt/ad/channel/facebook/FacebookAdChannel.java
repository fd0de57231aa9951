/*
 * Serves Facebook interstitial, rewarded video and banner ads as an eagerly created singleton
 * channel, passing SDK callbacks to the AdChannel reporting hooks. Interstitial and video are
 * offered only when one of three listed apps is installed. Each init method reads its placement id
 * from AdConfig2 and redoes its setup only while that id is empty. Loads, retries and banner
 * creation run as numbered messages on a main-looper handler. Failed loads with four listed error
 * codes retry after a minute while the fail count is low, and interstitial and video retries wait
 * in 10-second steps while the scheduler lists channels for their type. Each show method ignores
 * calls for two seconds after an accepted one.
 */
package com.group.gp.lt.ad.channel.facebook;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.group.gp.log.Logger;
import com.group.gp.lt.ad.AdManager;
import com.group.gp.lt.ad.channel.AdChannel;
import com.group.gp.lt.ad.channel.ChannelScheduler;
import com.group.gp.lt.ad.channel.ChannelType;
import com.group.gp.lt.ad.config.AdGroup.AdType;
import com.group.gp.lt.ad.state.AdConfig2;
import com.group.gp.lt.ad.state.PackageUtil;

public class FacebookAdChannel extends AdChannel {
	/**
	 * Set only by the constructor; it gates interstitial and video in canPlay, initAd and
	 * initVideo, while banners ignore it.
	 */
	public boolean facebookInstalled = false;
    /**
     * Created when the class initializes, so the constructor's package checks use whatever
     * activity AdManager returns at that moment.
     */
    private static FacebookAdChannel instance = new FacebookAdChannel();
	private InterstitialAd interstitialAd;
	private RewardedVideoAd rewardedAd;
	private AdView bannerView;

	private FacebookAdChannel() {
		// Any one of the three packages is enough.
		if (PackageUtil.isPackageInstalled(AdManager.getActivity(), "com.facebook.katana")
				|| PackageUtil.isPackageInstalled(AdManager.getActivity(), "com.instagram.android")
				|| PackageUtil.isPackageInstalled(AdManager.getActivity(), "com.facebook.orca"))
			facebookInstalled = true;

	}

	public static FacebookAdChannel getInstance() {
		return instance;
	}

	@Override
	public boolean canPlay(AdType adType) {
		switch (adType) {
		case AD:
			return facebookInstalled;
		case Banner:
			return true;
		case Video:
			return facebookInstalled;
		}
		return false;
	}

	@Override
	public boolean canShow(AdType adType) {
		switch (adType) {
		case AD:
			// adDismissed is false from display until dismissal, so an interstitial on screen
			// blocks another; an empty placement id means initAd never got past its checks.
			return adDismissed && !"".equals(placementId) && !hasFailedTooOften(adType) && interstitialAd != null && interstitialAd.isAdLoaded();
		case Banner:
			// A banner needs only a configured id; the view itself is built in showBanner.
			return !"".equals(bannerPlacementId) && !hasFailedTooOften(adType);
		case Video:
			return !"".equals(rewardedPlacementId) && !hasFailedTooOften(adType) && rewardedAd != null && rewardedAd.isAdLoaded();
		}
		return false;
	}

	/**
	 * Empty until initAd reads fbPlacementId; initAd redoes its setup only while this stays empty.
	 */
	String placementId = "";

	/**
	 * Each flag is set by its show method and cleared by a background thread two seconds later.
	 */
	private boolean adCooldown = false;
	private boolean videoCooldown = false;
	private boolean bannerCooldown = false;
	
	@Override
	public void initVideo() {
		super.initVideo();
		// After a successful setup later calls do nothing; on an early return the id stays empty,
		// so the next call tries again.
		if("".equals(rewardedPlacementId))
		{
			if(!facebookInstalled)
			{
                Logger.logDebug("[InitVideo]Facebook 没有安装客户端");
				finishInit(AdType.Video, false);
				return;
			}
			
			this.rewardedPlacementId = AdConfig2.getConfig("fbVideoId", "");
			Logger.logDebug("Facebook 开始初始化:" + rewardedPlacementId);
			
			if("".equals(rewardedPlacementId))
			{
				Logger.logDebug("[InitVideo]Facebook 插屏没有配置ad_config");
				finishInit(AdType.Video, false);
				return;
			}
			
			rewardedAd = new RewardedVideoAd(AdManager.getActivity(), rewardedPlacementId);
			
		 	rewardedAd.setAdListener(new RewardedVideoAdListener() {
				
            	@Override
                public void onError(Ad ad, AdError error) {
                	Logger.logDebug("onError:" +error.getErrorMessage());
                	// No fill marks the video type as failed, and other errors count as load
                	// failures; either way the code is reported below.
                	if(AdError.NO_FILL.getErrorCode() == error.getErrorCode())
                		markInitFailed(AdType.Video);
                	else
                		onLoadFailed(AdType.Video, "" + error.getErrorCode());
                	reportErrorCode(AdType.Video, "facebook", error.getErrorCode());
                	
                	// For these four codes only, a retry through retryRewarded is posted a minute
                	// later while failCount is below 3.
                	if(error.getErrorCode() == 1000
                			|| error.getErrorCode() == 1001
                			|| error.getErrorCode() == 2000
                			|| error.getErrorCode() == 2001){
                		if(getState(AdType.Video).failCount < 3){
                			getLoadHandler().sendEmptyMessageDelayed(4, 60000);
                		}
                	}
                }
            	
            	@Override
            	public void onAdLoaded(Ad ad) {
            		Logger.logDebug("onAdLoaded:" + ad.getPlacementId());
            		onLoadSucceeded(AdType.Video, "facebook");
            	}

            	@Override
            	public void onAdClicked(Ad ad) {
            		Logger.logDebug("onAdClicked:" + ad.getPlacementId());
            		onAdClick(AdType.Video, "facebook");
            	}

            	@Override
            	public void onLoggingImpression(Ad ad) {
            		Logger.logDebug("onInterstitialDisplayed:" + ad.getPlacementId());
            		// Opening and showing are reported from the impression callback.
            		onPlayOpened(AdType.Video);
					onAdShown(AdType.Video, "facebook");
            	}

				@Override
				public void onRewardedVideoCompleted() {
					onAdDismissed(AdType.Video, "facebook");
					onPlaySucceeded(AdType.Video);
				}

				@Override
				public void onRewardedVideoClosed() {
					onPlayEnded(AdType.Video);
					// Message 4 routes the next load through the channel-count check in
					// retryRewarded.
					getLoadHandler().sendEmptyMessage(4);
				}
        	});
        	
        	rewardedAd.loadAd();
		}
	}

	@Override
	public void initAd() {
		super.initAd();
		if ("".equals(placementId)) {
			if (!facebookInstalled) {
				Logger.logDebug("[InitAd]Facebook 没有安装客户端");
				finishInit(AdType.AD, false);
				return;
			}
			placementId = AdConfig2.getConfig("fbPlacementId", "");
			Logger.logDebug("Facebook 开始初始化:" + placementId);	
			if ("".equals(placementId)) {
				Logger.logDebug("[InitAd]Facebook 插屏没有配置ad_config");
				finishInit(AdType.AD, false);
				return;
			}

			interstitialAd = new InterstitialAd(AdManager.getActivity(), placementId);

			interstitialAd.setAdListener(
					new InterstitialAdListener() {
						@Override
						public void onInterstitialDisplayed(Ad ad) {
							// Cleared here and set again on dismissal; canShow and showAd both
							// require it to be true.
							adDismissed = false;
                            Logger.logDebug("onInterstitialDisplayed:" + ad.getPlacementId());
                            onPlayOpened(AdType.AD);
                            onAdShown(AdType.AD, "facebook");
						}

						@Override
						public void onInterstitialDismissed(Ad ad) {
							Logger.logDebug("onInterstitialDismissed:" + ad.getPlacementId());
                            adDismissed = true;
                            onPlaySucceeded(AdType.AD);
                            onPlayEnded(AdType.AD);
                            getLoadHandler().sendEmptyMessage(1);
						}

						@Override
						public void onError(Ad ad, AdError error) {
							Logger.logDebug("onError:" + ad.getPlacementId() + " , " + error.getErrorCode() + " , " + error.getErrorMessage());
                        	if(AdError.NO_FILL.getErrorCode() == error.getErrorCode())
                        		markInitFailed(AdType.AD);
                        	else
                        		onLoadFailed(AdType.AD, "" + error.getErrorCode());
                        	reportErrorCode(AdType.AD, "facebook", error.getErrorCode());
                        	
                        	if(error.getErrorCode() == 1000
                        			|| error.getErrorCode() == 1001
                        			|| error.getErrorCode() == 2000
                        			|| error.getErrorCode() == 2001){
                        		// failCount is read after the hooks above have run: counts 0, 1
                        		// and 2 post a retry a minute later, and at exactly 2 the
                        		// scheduler also starts video and banner.
                        		AdState state = getState(AdType.AD);
								if(state.failCount < 3){
                        			getLoadHandler().sendEmptyMessageDelayed(1, 60000);
                        		}
                        		
                        		if(state.failCount == 2){
                        			ChannelScheduler.startVideoAndBanner();
                        		}
                        	} else {
                        		// Any other error code starts video and banner at once, with no
                        		// retry.
                        		ChannelScheduler.startVideoAndBanner();
                        	}
						}

						@Override
						public void onAdLoaded(Ad ad) {
							Logger.logDebug("onAdLoaded:" + ad.getPlacementId());
	                        onLoadSucceeded(AdType.AD, "facebook");
						}

						@Override
						public void onAdClicked(Ad ad) {
							Logger.logDebug("onAdClicked:" + ad.getPlacementId());
	                        onAdClick(AdType.AD, "facebook");
						}

						@Override
						public void onLoggingImpression(Ad ad) {
							// Only logged; the impression is reported from
							// onInterstitialDisplayed.
							Logger.logDebug("onLoggingImpression:" + ad.getPlacementId());
						}
					});

			interstitialAd.loadAd();
		}
	}

	@Override
	public ChannelType getChannelType() {
		return ChannelType.facebook;
	}

	@Override
	public void initBanner() {
		super.initBanner();
		if ("".equals(bannerPlacementId)) {
			bannerPlacementId = AdConfig2.getConfig("facebookBanner", "");
			Logger.logDebug("Facebook 横幅开始初始化 :" + bannerPlacementId);
			if ("".equals(bannerPlacementId)) {
				Logger.logDebug("[InitBanner]Facebook 插屏没有配置ad_config");
				finishInit(AdType.Banner, false);
				return;
			}
			// Posts message 3, so createBanner runs on the main looper.
			getLoadHandler().sendEmptyMessage(3);
		}
	}
    
    private void createBanner(){
    	DisplayMetrics metrics = AdManager.getActivity().getResources().getDisplayMetrics(); 
		float density = metrics.density;  
		// 320 by 50 dp converted to pixels: at density 3.0 this gives 960 by 150.
		FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams((int)(320*density), (int)(50*density));
		// A non-numeric bannerPos value makes parseInt throw.
		adParams.gravity = toGravity(Integer.parseInt(AdConfig2.getConfig("bannerPos", "9")));
		// createBanner only builds and attaches the view; loading comes from message 2, which
		// showBanner posts.
		bannerView = new AdView(AdManager.getActivity(), bannerPlacementId, AdSize.BANNER_HEIGHT_50);
		bannerView.setAdListener(new AdListener() {
			
			@Override
			public void onError(Ad ad, AdError error) {
				Logger.logDebug(getChannelType().GetName() + " Banner onError : " + ad.getPlacementId() + " , " + error.getErrorCode() +  " , " + error.getErrorMessage());
				onLoadFailed(AdType.Banner, error.getErrorMessage());
				reportErrorCode(AdType.Banner, "facebook", error.getErrorCode());
				if(error.getErrorCode() == 1000
						|| error.getErrorCode() == 1001
						|| error.getErrorCode() == 2000
						|| error.getErrorCode() == 2001){
					// For the four listed codes only, a reload through message 2 is posted a
					// minute later while failCount is below 3.
					if(getState(AdType.Banner).failCount < 3){
						getLoadHandler().sendEmptyMessageDelayed(2, 60000);
					}
				}
			}
			
			@Override
			public void onAdLoaded(Ad ad) {
				Logger.logDebug(getChannelType().GetName() + " Banner onAdLoaded : " + ad.getPlacementId());
				onLoadSucceeded(AdType.Banner, "facebook");
				// A loaded banner is reported as loaded, shown and played at once.
				onAdShown(AdType.Banner, "facebook");
				onPlaySucceeded(AdType.Banner);
			}
			
			@Override
			public void onAdClicked(Ad ad) {
				onAdClick(AdType.Banner, "facebook");
				Logger.logDebug(getChannelType().GetName() + " Banner onAdClicked : " + ad.getPlacementId());
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				Logger.logDebug(getChannelType().GetName() + " Banner onLoggingImpression : " + ad.getPlacementId());
			}
		});
		ensureContainer().addView(bannerView, adParams);
    }

	@Override
	public void showAd(int areaId) {
		super.showAd(areaId);
		// Ignores repeated calls for two seconds
		if (!adCooldown) {
			adCooldown = true;
			new Thread(){
				public void run(){
					try {
						Thread.sleep(2000);
						adCooldown = false;
					} catch(Exception e){
						Logger.logException(e);
					}
				}
			}.start();
			// The stat is reported only outside the cooldown; inside it the call has no effect at
			// all.
			this.reportStatByType(1, AdType.AD, "facebook");
			Logger.log("" + adDismissed);
			try {
				// adDismissed stops a second show while one is on screen; exceptions from the SDK
				// are logged, not rethrown.
				if (adDismissed && interstitialAd != null && interstitialAd.isAdLoaded()) {
					interstitialAd.show();
				}
			} catch(Exception e){
				Logger.logException(e);
			}
		}
	}

	@Override
	public void showVideo(int areaId) {
		super.showVideo(areaId);
		if (videoCooldown) {
			// A call during the cooldown is reported as a failure of this channel.
			AdManager.onAdStatus(ChannelType.facebook, AdType.Video);
			return;
		}else {
			videoCooldown = true;
			new Thread(){
				public void run(){
					try {
						Thread.sleep(2000);
						videoCooldown = false;
					} catch(Exception e){
						Logger.logException(e);
					}
				}
			}.start();
			this.reportStatByType(1, AdType.Video, "facebook");
			// When the video is not loaded, nothing more is reported after the stat.
			if(rewardedAd != null && rewardedAd.isAdLoaded()){
				try {
					rewardedAd.show();
				} catch(Exception e){
					Logger.logException(e);
				}
			}
		}
	}

	@Override
	public void showBanner(int areaId) {
		super.showBanner(areaId);
		if (!bannerCooldown) {
			bannerCooldown = true;
			new Thread(){
				public void run(){
					try {
						Thread.sleep(2000);
						bannerCooldown = false;
					} catch(Exception e){
						Logger.logException(e);
					}
				}
			}.start();
			this.reportStatByType(1, AdType.Banner, "facebook");
			// Before init, initBanner reads the id and builds the view; after clearBannerReady, the
			// view is built again, unless a build is already queued.
			if(bannerView == null && !getLoadHandler().hasMessages(3)){
				if("".equals(bannerPlacementId)) initBanner(); else getLoadHandler().sendEmptyMessage(3);
			}
			// The load is posted 10 ms later, so a build posted just above runs first on the same
			// looper.
			getLoadHandler().sendEmptyMessageDelayed(2, 10);
		}
	}

	@Override
	public void clearBannerReady() {
		super.clearBannerReady();
		// Nulling the view lets the next showBanner build a fresh one from the stored id.
		if(bannerView != null){
			bannerView.destroy();
			bannerView = null;
		}
	}

	private String rewardedPlacementId = "";

	/**
	 * Starts true, so the first interstitial may show.
	 */
	private boolean adDismissed = true;

	private String bannerPlacementId = "";
	
	private Handler loadHandler = null;

	private void retryInterstitial() {
		try{
			// While the scheduler lists any AD channel, this re-posts itself every 10 seconds
			// instead of loading; with a count of 2 it waits, and it loads only when the count
			// reads 0. If reading the count throws, it loads directly.
			int channelCount = ChannelScheduler.channelsByType.get(AdType.AD).size();
			if(channelCount == 0){
				if(interstitialAd != null){
					interstitialAd.loadAd();
				}
			}else{
				getLoadHandler().sendEmptyMessageDelayed(1, 10 * 1000);
			}
		}catch (Exception e){
			Logger.logException(e);
			if(interstitialAd != null){
				interstitialAd.loadAd();
			}
		}
	}
	
	private void retryRewarded() {
		try{
			// Same wait-or-load rule as retryInterstitial, for the video type and message 4.
			int channelCount = ChannelScheduler.channelsByType.get(AdType.Video).size();
			if(channelCount == 0){
				if(rewardedAd != null){
					rewardedAd.loadAd();
				}
			}else{
				getLoadHandler().sendEmptyMessageDelayed(4, 10 * 1000);
			}
		}catch (Exception e){
			e.printStackTrace();
			if(rewardedAd != null){
				rewardedAd.loadAd();
			}
		}
	}
	
	private void retryBanner() {
		try{
			// If no view exists yet this call throws, and the exception is only logged.
			bannerView.loadAd();
		}catch (Exception e){
			Logger.logException(e);
		}
	}
	
	// Main-thread handler: 1 retries the interstitial, 2 reloads the banner, 3 creates the banner, 4 retries the video, 5 initializes the interstitial
	private Handler getLoadHandler(){
		if(loadHandler == null){
			// Bound to the main looper, so every message runs on the UI thread whichever thread
			// posts it.
			loadHandler = new Handler(Looper.getMainLooper()){
				public void dispatchMessage(Message msg){
					switch (msg.what) {
					case 1:
						retryInterstitial();
						break;
					case 2:
						retryBanner();
						break;
					case 3:
						createBanner();
						break;
					case 4:
						retryRewarded();
						break;
					case 5:
						// Reruns initAd, which does nothing once a placement id is stored.
						initAd();
						break;
					}
					super.dispatchMessage(msg);
				}
			};
		}
		return loadHandler;
	}
}
