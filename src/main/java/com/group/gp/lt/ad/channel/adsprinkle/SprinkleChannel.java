package com.group.gp.lt.ad.channel.adsprinkle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.group.gp.log.Logger;
import com.group.gp.lt.ad.AdManager;
import com.group.gp.lt.ad.channel.AdChannel;
import com.group.gp.lt.ad.channel.ChannelType;
import com.group.gp.lt.ad.channel.adsprinkle.manager.BitmapCache;
import com.group.gp.lt.ad.channel.adsprinkle.manager.SprinkleAdManager;
import com.group.gp.lt.ad.channel.adsprinkle.model.SprinkleItem;
import com.group.gp.lt.ad.channel.adsprinkle.listener.SprinkleListener;
import com.group.gp.lt.ad.channel.adsprinkle.util.CacheKeys;
import com.group.gp.lt.ad.config.AdGroup.AdType;
import com.group.gp.lt.ad.state.AdConfig2;

/**
 * Ad channel that serves ads from the Sprinkle manager as banners and full-screen ads. Video is
 * never supported. Access it through getInstance(); the constructor is private.
 */
public class SprinkleChannel extends AdChannel {
	/**
	 * Shared by initBanner and initAd, so only the first of the two calls loadAds. The second call
	 * just reports that an ad has loaded.
	 */
	private boolean adsRequested;
	private static SprinkleChannel instance = null;

	private ImageView bannerButton = null;
	private SprinkleItem bannerItem = null;
	
	private SprinkleChannel(){
		adsRequested = false;
	}
	
	/**
	 * Lazy singleton with no synchronization. Call it from one thread only.
	 */
	public static SprinkleChannel getInstance(){
		if(instance == null){
			instance = new SprinkleChannel();
		}
		return instance;
	}

	/**
	 * init banner
	 * 重写：加载广告
	 */
	@Override
	public void initBanner() {
		super.initBanner();
		
		if(adsRequested){
			onLoadSucceeded(AdType.Banner, "sprinkle");
		}else{
			// Set before loadAds so that a second init call made before the fetch finishes does
			// not start another request.
			adsRequested = true;
			loadAds();
		}
	}
	
	private void loadAds(){
		// The listener maps the manager's "banner" and "full" strings to AdType. Any other type
		// string is ignored.
		SprinkleAdManager.getInstance().init(AdManager.getActivity(), new SprinkleListener() {
			@Override
			public void onAdClosed(String type) {

				if("banner".equals(type)){
					onPlayEnded(AdType.Banner);
				}
				if("full".equals(type)){
					onPlayEnded(AdType.AD);
				}
			}
			@Override
			public void onAdLoaded(String type) {
				
				if("banner".equals(type)){
					onLoadSucceeded(AdType.Banner, "sprinkle");
				}
				if("full".equals(type)){
					onLoadSucceeded(AdType.AD, "sprinkle");
				}
			}
			
			@Override
			public void onAdShown(String type, String name) {
				
				if("banner".equals(type)){
					onPlaySucceeded(AdType.Banner);
					// Stat code 4 is reported when an ad is shown and code 5 when it is clicked,
					// with the ad name as the cache key.
					reportStatByName(4, name, AdType.Banner);
				}
				if("full".equals(type)){
					onPlaySucceeded(AdType.AD);
					reportStatByName(4, name, AdType.AD);
				}
			}
			
			@Override
			public void onAdClicked(String type, String name) {
				
				if("banner".equals(type)){
					reportStatByName(5, name, AdType.Banner);
				}
				if("full".equals(type)){
					reportStatByName(5, name, AdType.AD);
				}
			}
			
			// Both types are marked failed together because the manager has one listener for
			// banners and full-screen ads.
			@Override
			public void onNoAdToShow() {
				markInitFailed(AdType.AD);
				markInitFailed(AdType.Banner);
			}
			
			@Override
			public void onRequestFailed() {
				// A request failure fails both ad types, but the error code is reported only
				// against Banner.
				onLoadFailed(AdType.Banner, "");
				onLoadFailed(AdType.AD, "");
				reportErrorCode(AdType.Banner, "sprinkle", -1234);
			}
		});
	}
	
	@Override
	public void initAd() {
		super.initAd();

		Logger.log("Sprinkle init");

		if(adsRequested){
			onLoadSucceeded(AdType.AD, "sprinkle");
		}else{
			adsRequested = true;
			loadAds();
		}

	}

	@Override
	public void initVideo() {
		super.initVideo();
	}


	@Override
	public ChannelType getChannelType() {
		return ChannelType.sprinkle;
	}

	@Override
	public void showAd(int position) {
		super.showAd(position);

		// An exception while showing is logged and swallowed. In that case no play-start or
		// failure callback is sent.
		try{
			reportStatByType(1,AdType.AD, "sprinkle");

			SprinkleAdManager.getInstance().checkFullAds(AdManager.getActivity());
			//缓存
			BitmapCache.getInstance().queueFullItems(null, null);
		}catch(Exception e){
			Logger.logException(e);
		}

	}

	@Override
	public void showBanner(int position) {

		super.showBanner(position);

		reportStatByType(1, AdType.Banner, "sprinkle");
		
		// showBannerAd already marks the item as shown and fires onAdShown. It returns null when
		// nothing is eligible, after resetting the items; the banner on screen then keeps its item.
		SprinkleItem item = SprinkleAdManager.getInstance().showBannerAd(AdManager.getActivity());

		if(item == null){
			markInitFailed(AdType.Banner);
		}else{
			bannerItem = item;
			
			//banner size: 320x50 dp
			float dens = AdManager.getActivity().getResources().getDisplayMetrics().density;
			// Converts dp to pixels. For example, at density 2.0 the banner is 640x100 px.
			int width = (int) (320 * dens);
			int height = (int) (50 * dens);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
			
			//set pos
			int pos = Integer.parseInt(AdConfig2.getConfig("bannerPos", "9"));
			layoutParams.gravity = toGravity(pos);

			// The ImageView is created and attached while it is not in the container. Later calls
			// only swap its bitmap.
			if(bannerButton == null || bannerButton.getParent() == null){
				
				bannerButton = new ImageView(AdManager.getActivity());
				FrameLayout.LayoutParams paramsbtn = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				bannerButton.setLayoutParams(paramsbtn);
				
				//取缓存
				Bitmap bitmap = BitmapCache.getInstance().get(bannerItem.getImageUrl());
				// If the bitmap has been evicted, the view stays unattached until a later call.
				if(bitmap != null){
					bannerButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
				        	// Reads the bannerItem field at click time, so it opens the banner
				        	// that is current when clicked, not the one shown when the listener
				        	// was set.
				        	Uri uri = Uri.parse("market://details?id=" + bannerItem.getPackageName());
				        	Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				        	goToMarket.setPackage("com.android.vending");
				        	AdManager.getActivity().startActivity(goToMarket);
				        	
				        	String adName = CacheKeys.fromUrl(bannerItem.getImageUrl());
				            reportStatByName(5, adName, AdType.Banner);
						}
					});
					
					bannerItem.setShowState(1);
					bannerButton.setImageBitmap(bitmap);
					ensureContainer().addView(bannerButton, layoutParams);
					// The shown bitmap is removed from the cache so the next prefetch downloads a
					// different banner.
					BitmapCache.getInstance().remove(bannerItem.getImageUrl());
				}

				//缓存
				BitmapCache.getInstance().queueBannerItems(null, null);
			}else{
				
				Bitmap bitmap = BitmapCache.getInstance().get(bannerItem.getImageUrl());
				if(bitmap != null){
					bannerItem.setShowState(1);
					bannerButton.setImageBitmap(bitmap);
					BitmapCache.getInstance().remove(bannerItem.getImageUrl());
				}
				
				BitmapCache.getInstance().queueBannerItems(null, null);
			}
			
		}

	}

	@Override
	public void showVideo(int position) {

		super.showVideo(position);
	}


	@Override
	public boolean canPlay(AdType type) {

		boolean isSupport = false;

		switch(type){
		case AD:
		case Banner:
			isSupport = true;
			break;
		case Video:
			isSupport = false;
			break;
		}

		return isSupport;
	}


	@Override
	public boolean canShow(AdType adType) {
		
		boolean yes = false;
		switch(adType){
		case AD:
			// Ads that have failed too often are skipped before any preparation work is done.
			if(!hasFailedTooOften(adType)){
				yes = SprinkleAdManager.getInstance().prepareFullAds(AdManager.getActivity());
			}
			break;
		case Banner:
			if(!hasFailedTooOften(adType)){
				yes = SprinkleAdManager.getInstance().prepareBannerAds(AdManager.getActivity());
			}
			break;
		case Video:
			yes = false;
			break;
		}

		return yes;
	}

}
