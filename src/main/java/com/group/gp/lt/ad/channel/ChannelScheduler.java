/*
 * Keeps one ordered queue of ad channels per ad type and starts them one at a time:
 * initNextChannel takes the queue's head, removes it and calls that channel's init method for the
 * type. One full-screen and one video channel, chosen by resolveInitNames from the configured item
 * order, are held back until a set number of seconds after Sdk4Unity.adStartTime. While a
 * held-back full-screen init waits, fullScreenReady blocks the AD queue. An empty Video queue
 * triggers initSdk. All state is static and shared by every caller.
 */
package com.group.gp.lt.ad.channel;

import android.os.Handler;

import com.group.gp.log.Logger;
import com.group.gp.lt.ad.channel.facebook.FacebookAdChannel;
import com.group.gp.lt.ad.config.AdGroup;
import com.group.gp.lt.ad.config.AdGroup.AdType;
import com.group.gp.lt.ad.config.AdItem;
import com.group.gp.lt.ad.manager.AdManager;
import com.group.gp.lt.ad.manager.SdkInitializer;
import com.norvofen.Sdk4Unity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChannelScheduler {
	
	/**
	 * Insertion order is start order: index 0 is the channel initNextChannel starts next for that
	 * type.
	 */
	public static HashMap<AdType,List<ChannelType>> channelsByType = new HashMap<AdType, List<ChannelType>>();; //Video Ad Banner
	
	/**
	 * Name of the AD channel whose start initNextChannel holds back; cleared when none should be
	 * held back.
	 */
	private static String fullScreenAdName = "";      //对应的全屏广告初始化的名字
	
	private static String videoAdName = "";
	
	/**
	 * This flag and adSdkStarted make startVideoAndBanner and initSdk act only on their first
	 * call.
	 */
	public static boolean videoBannerStarted = false; //视频以及banner广告是否已经开始初始化
	
	private static boolean adSdkStarted = false;       //是否已经开始初始化第一个广告sdk
    
    /**
     * 全屏广告是否已经创建好的标志
     */
    private static boolean fullScreenReady = true;  //第一次默认为true
	
	/**
	 * Null channels and repeats are dropped, so adding admob twice for Video leaves one entry.
	 */
	public static void addChannel(AdType type, ChannelType channelType){
	    if(channelType!=ChannelType.Null){
            if(!channelsByType.containsKey(type)){
                channelsByType.put(type, new ArrayList<ChannelType>());
            }

            if(!channelsByType.get(type).contains(channelType)){
                channelsByType.get(type).add(channelType);
            }
        }
	}

    /**
     * Callers reach this only after firstChannel returned a non-Null channel for the type, so the
     * list exists.
     */
    private static void removeChannel(AdType type,ChannelType channelType){
            channelsByType.get(type).remove(channelType);
    }
	
	 /**
	  * Reads the head without removing it; a missing or empty list both give Null.
	  */
	 private static ChannelType firstChannel(AdType type){
		 if(!channelsByType.containsKey(type))
		 	return ChannelType.Null;
		 
		 if(channelsByType.get(type).size()==0)
			 return ChannelType.Null;
		 
		 return channelsByType.get(type).get(0);
	 }
	 
	 /**
	  * 确定全屏可视频广告的初始化方法
	  */
	 private static void resolveInitNames(){
		 // Example: ad_init_amount 2 and items admob, facebook, unity, vungle. Item 1 is facebook,
		 // so if facebook is installed the held-back name is ads[2] unity, otherwise ads[3]
		 // vungle. With no facebook in the first two items it is ads[2].
		 AdGroup ad = AdManager.getInstance().getAdGroups().get(AdType.AD);
		 AdGroup video = AdManager.getInstance().getAdGroups().get(AdType.Video);


       
        ArrayList<AdItem> ads = ad.getItems();
        ArrayList<AdItem> videos = video.getItems();
        
        /**
         * 全屏广告的初始化
         */
        if(Sdk4Unity.ad_init_amount>=ads.size())
        	fullScreenAdName = "";
        else{
			try {
				boolean fbAdded = false;
				for(int i = 0;i<Sdk4Unity.ad_init_amount;i++){
					if(ads.get(i).getChannelType().GetName().equals("facebook")){
						fbAdded = true;
						if(!FacebookAdChannel.getInstance().facebookInstalled){
							if(ads.size()>Sdk4Unity.ad_init_amount+1){
								fullScreenAdName = ads.get((int)Sdk4Unity.ad_init_amount+1).getChannelType().GetName();
								Logger.log("延时的全屏名称"+fullScreenAdName);
							}else
								fullScreenAdName = "";
						}else{
							fullScreenAdName = ads.get((int)Sdk4Unity.ad_init_amount).getChannelType().GetName();
							Logger.log("延时的全屏名称"+fullScreenAdName);
						}
					}

				}
				// Without a facebook entry among the first items, the item right after them is
				// held back.
				if(!fbAdded)
					fullScreenAdName = ads.get((int)Sdk4Unity.ad_init_amount).getChannelType().GetName();
			}catch (Exception e){
				// Any exception here leaves no AD channel held back.
				Logger.logException(e);
				fullScreenAdName = "";
			}
		}
        
        /**
         * 视频广告的初始化
         */
        if(Sdk4Unity.video_init_amount>=videos.size())
        	videoAdName = "";
        else{
			// Same rule as the AD block, using video_init_amount on the video items.
			try {
				boolean fbAdded = false;
				for(int i = 0;i<Sdk4Unity.video_init_amount;i++){
					if(videos.get(i).getChannelType().GetName().equals("facebook")){
						fbAdded = true;
						if(!FacebookAdChannel.getInstance().facebookInstalled){
							if(videos.size()>Sdk4Unity.video_init_amount+1){
								videoAdName = videos.get((int)Sdk4Unity.video_init_amount+1).getChannelType().GetName();
								Logger.log("延时的视频名称"+videoAdName);
							}else
								videoAdName = "";
						}else{
							videoAdName = videos.get((int)Sdk4Unity.video_init_amount).getChannelType().GetName();
							Logger.log("延时的视频名称"+videoAdName);
						}
					}
				}
				if(!fbAdded)
					videoAdName = videos.get((int)Sdk4Unity.video_init_amount).getChannelType().GetName();
			}catch (Exception e){
				Logger.logException(e);
				videoAdName = "";
			}

		}

	}
	
	

    /**
     * Resolve the delayed names before the first initNextChannel, which compares against them.
     */
    public static void initAdChannels(){
    	ChannelScheduler.resolveInitNames();
    	ChannelScheduler.initNextChannel(AdType.AD);
    }

	/**
	 * 显示Video和Banner广告
	 */
	public static void startVideoAndBanner(){
		// Video is queued before Banner on the UI thread, so Video's first channel starts first.
		if(!videoBannerStarted) {
			videoBannerStarted = true;
			com.group.gp.lt.ad.AdManager.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ChannelScheduler.initNextChannel(AdType.Video);
					ChannelScheduler.initNextChannel(AdType.Banner);
				}
			});
		}
	}

	/**
	 * 开始拉取网络数据并初始化广告sdk
	 */
	public static void initSdk(){
		if(!adSdkStarted) {
			adSdkStarted = true;
			com.group.gp.lt.ad.AdManager.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AdManager.getInstance().fetchNetData(com.group.gp.lt.ad.AdManager.getActivity());
					SdkInitializer.getInstance().init(com.group.gp.lt.ad.AdManager.getActivity());
				}
			});
		}
	}


	public static void initNextChannel(final AdType adType){
    	final ChannelType channelType = ChannelScheduler.firstChannel(adType);
    	// Only an empty Video queue starts the SDK; empty AD and Banner queues just return.
    	if(channelType==ChannelType.Null) {
			if (adType == AdType.Video)
				ChannelScheduler.initSdk();
			return;
		}
    	
    	Logger.logWarning("Begin : "+channelType);
    	
        // During a full-screen wait the head stays queued, and the switch below also skips it.
        if(adType==AdType.AD){
            /***
             * 全屏广告链表中同一时间只有一个广告
             */
            if(fullScreenReady)
                removeChannel(adType, channelType);
        }else
            removeChannel(adType, channelType);
        
        switch(adType){
			case AD:{
				if(fullScreenReady){
					 if(managerOf(channelType).getChannelType().GetName().equals(fullScreenAdName)){
						 // With ad_init_delay 10 and adStartTime 4000 ms ago, delay is 10000 -
						 // 4000 = 6000 ms. If that time has already passed, delay is at most 0,
						 // the flag stays true and the task is posted with no wait.
						 long delay = 1000L*Sdk4Unity.ad_init_delay-(System.currentTimeMillis()-Sdk4Unity.adStartTime);
						 
						 if(delay>0)
							 fullScreenReady = false;
						 Logger.log("全屏延时时间"+delay);
						 // new Handler() binds to the calling thread's Looper, so this thread must
						 // have one.
						 new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								// The flag is cleared before initAd so the next AD call can remove
								// and start channels again.
								fullScreenReady = true;
								Logger.log("全屏延时初始化");
								managerOf(channelType).initAd();
							}
						}, delay);
					}else
						managerOf(channelType).initAd();
				}
				break;
			}case Video:{
					// Video holds back its channel the same way but never blocks its queue.
					if(managerOf(channelType).getChannelType().GetName().equals(videoAdName)){
						 long delay = 1000L*Sdk4Unity.video_init_delay-(System.currentTimeMillis()-Sdk4Unity.adStartTime);
						 
						 Logger.log("视频延时时间"+delay);
						 new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								Logger.log("视频延时初始化");
								managerOf(channelType).initVideo();
							}
						}, delay);
					}else
						managerOf(channelType).initVideo();
				break;
			}case Banner:{
				// Banner channels are never held back.
				managerOf(channelType).initBanner();
				break;
			}
		}
    }
    
    public static AdChannel managerOf(ChannelType type){
    	return type.Manager();
    }

}
