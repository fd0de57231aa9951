/*
 * Serves AppLovin interstitial, rewarded video and banner ads as one singleton channel, passing
 * each SDK callback to the AdChannel reporting hooks. The init methods create the SDK objects once
 * and post numbered messages to a main-looper handler. That handler runs the loads and builds the
 * banner view, so SDK and view work happens on the UI thread. The show methods report a stat, then
 * show only what the SDK says is ready, and closing an interstitial or video posts a fresh load.
 * The SDK is initialized once, by whichever init method runs first.
 */
package com.group.gp.lt.ad.channel.applovin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.group.gp.log.Logger;
import com.group.gp.lt.ad.AdManager;
import com.group.gp.lt.ad.channel.AdChannel;
import com.group.gp.lt.ad.channel.ChannelType;
import com.group.gp.lt.ad.config.AdGroup.AdType;
import com.group.gp.lt.ad.state.AdConfig2;

import java.util.Map;

public class AppLovinAdChannel extends AdChannel {
	
    /**
     * Created on the first getInstance call and never reset here.
     */
    private static AppLovinAdChannel instance = null;
    
    /**
     * Built lazily by getLoadHandler; messages 1 to 4 are dispatched there.
     */
    private Handler loadHandler = null;

	/**
	 * Set before the SDK call in initSdk, so the three init methods together trigger
	 * initialization only once.
	 */
	private boolean sdkInitialized = false;

	// Ad type reported by the interstitial callbacks
	private AdType adType = AdType.AD;

	private AppLovinAdChannel(){
		
	}
	
	// Main-thread handler: 1 loads the interstitial, 2 preloads the video, 3 reloads the banner, 4 creates the banner
	private Handler getLoadHandler(){
		// Built on first use and bound to the main looper, so every posted message runs on the UI
		// thread whichever thread posts it.
		if(loadHandler == null){
			loadHandler = new Handler(Looper.getMainLooper()){
				public void dispatchMessage(Message msg){
					switch (msg.what) {
					case 1:
						loadInterstitial();
						break;

					case 2:
						preloadVideo();
						break;
						
					case 3:
						reloadBanner();
						break;
				
					case 4:
						createBanner();
						break;
					}
					// The switch acts first; the default dispatch still runs afterwards.
					super.dispatchMessage(msg);
				}
			};
		}
		return loadHandler;
	}

	@Override
	public ChannelType getChannelType() {
		return ChannelType.applovin;
	}

	@Override
	public boolean canPlay(AdType adType) {
		switch (adType) {
		case AD:
			return true;
		case Video:
			return true;
		case Banner:
			return true;
		}
		return false;
	}

	@Override
	public boolean canShow(AdType adType) {
		switch (adType) {
		case AD:
			// An interstitial or video counts as ready when its SDK object exists and reports an
			// ad ready; hasFailedTooOften vetoes all three types.
			return !hasFailedTooOften(adType) && interstitialDialog != null && interstitialDialog.isAdReadyToDisplay();
		case Video:
			return !hasFailedTooOften(adType) && rewardedAd != null && rewardedAd.isAdReadyToDisplay();
		case Banner:
			// A banner needs no built view here, because showBanner builds one on demand.
			return !hasFailedTooOften(adType);
		}
		return false;
	}
	
    public static AppLovinAdChannel getInstance() 
    {
        if (instance == null) 
        {
            instance = new AppLovinAdChannel();
        }
        return instance;
    }
	
    private void initSdk()
    {
    	if(!sdkInitialized)
    	{
    		sdkInitialized = true;
    		AppLovinSdk.initializeSdk(AdManager.getActivity());
    	}
    }

	/**
	 * Last ad delivered by loadInterstitial; showAd renders this exact ad in the dialog.
	 */
	private AppLovinAd loadedAd;
	AppLovinAdView bannerView;

	@Override
	public void initAd() {
		super.initAd();
		initSdk();
		
		// Guarded by the dialog field, so repeated initAd calls neither rebuild the dialog nor
		// register the listeners again.
		if(interstitialDialog == null)
		{
			interstitialDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(AdManager.getActivity()),
					AdManager.getActivity());
			
			getLoadHandler().sendEmptyMessage(1);
			
			interstitialDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
				@Override
				public void adDisplayed(AppLovinAd ad) {
					// The shown event reports onPlayOpened and the hidden event reports
					// onPlaySucceeded then onPlayEnded; the order of these hooks is kept as it stands.
					onPlayOpened(adType);
					onAdShown(adType, "applovin");
				}

				@Override
				public void adHidden(AppLovinAd ad) {
					// Closing an interstitial queues the next load before the play hooks report.
					getLoadHandler().sendEmptyMessage(1);
					onPlaySucceeded(adType);
					onPlayEnded(adType);
				}
			});
			
			interstitialDialog.setAdClickListener(new AppLovinAdClickListener() {
				@Override
				public void adClicked(AppLovinAd ad) {
					onAdClick(adType, "applovin");
				}
			});
		}
	}
	
	private void loadInterstitial(){
		// Each call asks the shared ad service for a new interstitial and replaces loadedAd on
		// success; a failure passes the numeric error code as text.
		AppLovinSdk.getInstance(AdManager.getActivity()).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL,
				new AppLovinAdLoadListener() {

					@Override
					public void adReceived(AppLovinAd ad) {
						loadedAd = ad;
						onLoadSucceeded(adType, "applovin");
					}

					@Override
					public void failedToReceiveAd(int errorCode) {
						onLoadFailed(adType, "" + errorCode);
					}
				});
	}

	@Override
	public void showAd(int areaId) {
		super.showAd(areaId);
		adType = AdType.AD;
		this.reportStatByType(1, AdType.AD, "applovin");
		// When no ad is ready nothing is shown, but the stat above has already been reported.
		if(interstitialDialog != null && interstitialDialog.isAdReadyToDisplay())
			interstitialDialog.showAndRender(loadedAd);
	}

	@Override
	public void initBanner() {
		super.initBanner();
		initSdk();
		// Only an initBanner call with no view yet posts the build; message 4 then runs
		// createBanner on the main looper.
		if(bannerView == null){
			getLoadHandler().sendEmptyMessage(4);
		}
	}
	
	private void createBanner(){
		bannerView = new AppLovinAdView(AppLovinAdSize.BANNER, AdManager.getActivity());
		bannerView.setAdLoadListener(new AppLovinAdLoadListener() {

			@Override
			public void adReceived(AppLovinAd ad) {
				onLoadSucceeded(AdType.Banner, "applovin");
				// A received banner ad counts as both a load and a successful play.
				onPlaySucceeded(AdType.Banner);
			}

			@Override
			public void failedToReceiveAd(int errorCode) {
				onLoadFailed(AdType.Banner, "" + errorCode);
			}
		});
		
		bannerView.setAdDisplayListener(new AppLovinAdDisplayListener() {

			@Override
			public void adDisplayed(AppLovinAd ad) {
			}

			@Override
			public void adHidden(AppLovinAd ad) {
				Logger.logDebug(getChannelType().GetName() + "Banner onAdClosed");
			}
			
		});
		
		bannerView.setAdClickListener(new AppLovinAdClickListener() {

			@Override
			public void adClicked(AppLovinAd ad) {
				// Banner impressions are reported on click, together with the click itself.
				onAdShown(AdType.Banner, "applovin");
				onAdClick(AdType.Banner, "applovin");
			}
		});
		
		bannerView.loadNextAd();
		
		DisplayMetrics metrics = AdManager.getActivity().getResources().getDisplayMetrics(); 
		float density = metrics.density;  
		// Size is 320 by 50 density-independent pixels; at density 2.0 that is 640 by 100 pixels,
		// and the cast drops any fraction.
		FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams((int)(320*density), (int)(50*density));
		// Position comes from the bannerPos config through toGravity; a non-numeric value makes
		// parseInt throw.
		adParams.gravity = toGravity(Integer.parseInt(AdConfig2.getConfig("bannerPos", "9")));
		ensureContainer().addView(bannerView, adParams);
	}

	@Override
	public void showBanner(int areaId) {
		super.showBanner(areaId);
		this.reportStatByType(1, AdType.Banner, "applovin");
		// A build that initBanner already queued is not queued twice; once banner init is done,
		// the view is built again without initializing anew.
		if(bannerView == null && !getLoadHandler().hasMessages(4)){
			if(getState(AdType.Banner).initDone) getLoadHandler().sendEmptyMessage(4); else initBanner();
		}
		// The reload is posted 10 ms later, so a build posted just above runs first on the same
		// looper and reloadBanner finds the view.
		getLoadHandler().sendEmptyMessageDelayed(3, 10);
	}
	
	private void reloadBanner(){
		// Does nothing when the banner was cleared and not rebuilt.
		if(bannerView != null){
			bannerView.loadNextAd();
		}
	}
	
	@Override
	public void clearBannerReady() {
		super.clearBannerReady();
		if(bannerView != null){
			// Setting the field to null lets the next showBanner build a fresh view.
			bannerView.destroy();
			bannerView = null;
		}
	}

    AppLovinInterstitialAdDialog interstitialDialog;
    
    private void preloadVideo(){
		rewardedAd.preload(new AppLovinAdLoadListener() {
			
			@Override
			public void adReceived(AppLovinAd ad) {
				Logger.logDebug("adReceived");
				onLoadSucceeded(AdType.Video, "applovin");
			}
			
			@Override
			public void failedToReceiveAd(int errorCode) {
				// Retries one minute later while failCount is below 3, as read before onLoadFailed
				// runs: counts 0, 1 and 2 post a retry, and from 3 on retries stop.
				if(getState(AdType.Video).failCount < 3){
					getLoadHandler().sendEmptyMessageDelayed(2, 60000);
				}
				onLoadFailed(AdType.Video, "" + errorCode);
			}
		});
    }

	AppLovinIncentivizedInterstitial rewardedAd;

	@Override
	public void initVideo() {
		super.initVideo();
		initSdk();
		
		// Only the first initVideo creates the rewarded object and posts its first preload.
		if (rewardedAd == null) {
			rewardedAd = AppLovinIncentivizedInterstitial.create(AdManager.getActivity());
			getLoadHandler().sendEmptyMessage(2);
		}
	}

	@Override
	public void showVideo(int areaId) {
		super.showVideo(areaId);
		this.reportStatByType(1, AdType.Video, "applovin");
		if (rewardedAd != null && rewardedAd.isAdReadyToDisplay()) {
				rewardedAd.show(AdManager.getActivity(), new AppLovinAdRewardListener() {
					@Override
					public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
						// A verified reward reports play success, dismissal and the impression, in
						// that order.
						onPlaySucceeded(AdType.Video);
						onAdDismissed(AdType.Video, "applovin");
						onAdShown(AdType.Video, "applovin");
					}
					@Override
					public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {
						// Over-quota and failed validation mark the video type as failed; rejected
						// rewards and declines report nothing.
						markInitFailed(AdType.Video);
					}

					@Override
					public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {
					}

					@Override
					public void validationRequestFailed(AppLovinAd appLovinAd, int responseCode) {
						markInitFailed(AdType.Video);
					}

					@Override
					public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
					}
				}, null, new AppLovinAdDisplayListener() {
					@Override
					public void adDisplayed(AppLovinAd appLovinAd) {
						onPlayOpened(AdType.Video);
					}

					@Override
					public void adHidden(AppLovinAd appLovinAd) {
						onPlayEnded(AdType.Video);
						// Closing the video queues the next preload.
						getLoadHandler().sendEmptyMessage(2);
					}
				});
		} else {
			Logger.logDebug("applovin视频还没有加载成功");
			// With no video ready, the channel reports its status to AdManager, counts a load
			// failure and posts a preload 10 ms later.
			AdManager.onAdStatus(ChannelType.applovin, AdType.Video);
			onLoadFailed(AdType.Video, "");
			getLoadHandler().sendEmptyMessageDelayed(2, 10);
		}
	}

}
