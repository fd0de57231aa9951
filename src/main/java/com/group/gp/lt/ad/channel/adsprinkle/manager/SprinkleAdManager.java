package com.group.gp.lt.ad.channel.adsprinkle.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;

import com.group.gp.log.Logger;
import com.group.gp.lt.ad.channel.adsprinkle.model.SprinkleItem;
import com.group.gp.lt.ad.channel.adsprinkle.listener.SprinkleListener;
import com.group.gp.lt.ad.channel.adsprinkle.api.SprinkleApi;
import com.group.gp.lt.ad.channel.adsprinkle.util.CacheKeys;
import com.group.gp.lt.ad.channel.adsprinkle.ui.SprinkleAdActivity;
import com.group.gp.lt.ad.state.PackageUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 *  Sprinkle 广告管理器
 * 
 */
public class SprinkleAdManager {
	
	/**
	 * Lazy singleton with no synchronization. It is shared by the channel and BitmapCache.
	 */
	public static SprinkleAdManager instance = null;
	private Context context = null;
	private SprinkleListener listener = null;
	
	private ArrayList<SprinkleItem> fullItems = null;
	private ArrayList<SprinkleItem> bannerItems = null;
	
	private SprinkleAdManager(){
		
	}
	
	public static SprinkleAdManager getInstance(){
		
		if(instance == null){
			instance = new SprinkleAdManager();
		}
		
		return instance;
	}
	
	/**
	 * 判断今天是否显示过
	 * @return true已显示过
	 */
	public boolean isShownToday(String cacheKey) {

        // The key includes the local date, so the shown flag resets every calendar day. Old keys
        // are never deleted.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        String dateKey = "is_today_show_" + df.format(new Date()) + "_" + cacheKey; // 每天都有一个不同的key

        // init() must run first, because these methods use the stored context, which is null until
        // then.
        SharedPreferences preferences = context.getSharedPreferences("is_today_show_file", Context.MODE_PRIVATE);

        return preferences.getBoolean(dateKey, false); // 默认没显示过
    }
    
    /**
     * 标记今日已显示
     */
    public void markShownToday(String cacheKey){
    	
        SharedPreferences preferences = context.getSharedPreferences("is_today_show_file", Context.MODE_PRIVATE);

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        String today = df.format(new Date());
        String dateKey = "is_today_show_" + today + "_" + cacheKey; // 每天都有一个不同的key

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(dateKey, true);
        editor.commit();
    }
    
    /**
     * 清除当天显示过
     */
    public void clearShownToday(String cacheKey){
    	
    	SharedPreferences preferences = context.getSharedPreferences("is_today_show_file", Context.MODE_PRIVATE);

    	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

    	String today = df.format(new Date());
    	String dateKey = "is_today_show_" + today + "_" + cacheKey; // 每天都有一个不同的key

    	SharedPreferences.Editor editor = preferences.edit();
    	editor.remove(dateKey);
    	editor.commit();
    }
	
	/**
	 * 重置所有全屏广告显示状态，即全部转为未显示状态
	 * @return true 有重置
	 */
	public boolean resetFullAds(Context context){
		
		boolean hasReset = false;
		// size() >= 0 is always true, so only the null check matters.
		if(fullItems != null && fullItems.size() >= 0){
			for (SprinkleItem item : fullItems) {

				// Installed apps are pinned to shown (state 1) so they are never picked.
				// Uninstalled ones get their daily flag cleared and go back to unshown.
				if(PackageUtil.isPackageInstalled(context, item.getPackageName())){
					item.setShowState(1);
				}else{
					// Counts only an item that was shown, by state or by today's flag.
					hasReset |= item.getShowState() != 0 || isShownToday(CacheKeys.fromUrl(item.getImageUrl()));
					clearShownToday(CacheKeys.fromUrl(item.getImageUrl()));
					item.setShowState(0);
				}
			}
		}
		
		return hasReset;
	}
	
	/**
	 * 重置所有Banner广告显示状态，即全部转为未显示状态
	 * @return true 有重置
	 */
	public boolean resetBannerAds(Context context){
		
		boolean hasReset = false;
		if(bannerItems != null && bannerItems.size() >= 0){
			for (SprinkleItem item : bannerItems) {

				if(PackageUtil.isPackageInstalled(context, item.getPackageName())){
					item.setShowState(1);
				}else{
					clearShownToday(CacheKeys.fromUrl(item.getImageUrl()));
					item.setShowState(0);
					hasReset = true;
				}
			}
		}
		
		return hasReset;
	}
	
	
	private boolean showFullAd(Context context, ArrayList<SprinkleItem> items) {
		
		if(items != null && items.size() >= 0){

			for(SprinkleItem item : items){
				
				// A full-screen ad is eligible only if its app is not installed, it is unshown,
				// its image is cached, and it has not been shown today.
				if(!PackageUtil.isPackageInstalled(context, item.getPackageName()) && item.getShowState() == 0){
					// 判断图片下载完毕,
					String imageHref = item.getImageUrl();
					Bitmap bitmap = BitmapCache.getInstance().get(imageHref);
					if (bitmap != null) {
						// 生成cacheKey
						String cacheKey = CacheKeys.fromUrl(imageHref);
						if (!isShownToday(cacheKey)) {
							// Marked before the activity starts, so a failed launch still uses up
							// today's slot for this ad.
							markShownToday(cacheKey);
							item.setShowState(1);
							if(listener != null)
								listener.onAdShown("full", cacheKey);
							// show
							SprinkleAdActivity.adItem = item;
							SprinkleAdActivity.adListener = listener;
							Intent intent = new Intent(this.context, SprinkleAdActivity.class);
							// Uses the stored context, not the parameter. If that context is not
							// an Activity, the launch may need FLAG_ACTIVITY_NEW_TASK.
							this.context.startActivity(intent);
							return true;
						}
					}
				}
				
			}
		}
		
		return false;
	}
	
	/**
	 * Recursion ends because, after a reset, showFullAd either shows an ad or resetFullAds finds
	 * nothing new: it counts only items that were shown, so a second reset in a row returns false.
	 */
	public void checkFullAds(Context context) {
		if (showFullAd(context, fullItems)) {
		}else{
			//reset
			boolean hasReset = resetFullAds(context);
			if(hasReset){
				//recheck
				checkFullAds(context);
			}else{
				//not show
				if(listener != null){
					listener.onNoAdToShow();
				}
			}
		}
	}
	
	
	
	/**
	 * 显示Banner广告
	 */
	public SprinkleItem showBannerAd(Context context){
		
		if(bannerItems != null && bannerItems.size() >= 0){
			for(SprinkleItem item : bannerItems){
				
				if(!PackageUtil.isPackageInstalled(context, item.getPackageName()) && item.getShowState() == 0){
					// 判断图片下载完毕,
					String imageHref = item.getImageUrl();
					Bitmap bitmap = BitmapCache.getInstance().get(imageHref);
					if (bitmap != null) {
						// 生成cacheKey
						String cacheKey = CacheKeys.fromUrl(imageHref);
						if (!isShownToday(cacheKey)) {
							markShownToday(cacheKey);
							item.setShowState(1);
							if(listener != null)
								listener.onAdShown("banner", cacheKey);
							return item;
						}
					}
				}
				
			}
			
			
			//reset
			for(SprinkleItem item : bannerItems){
				
				if(PackageUtil.isPackageInstalled(context, item.getPackageName())){
					item.setShowState(1);
				}else{
					clearShownToday(CacheKeys.fromUrl(item.getImageUrl()));
					item.setShowState(0);
				}
			}
			
			
			//not show
			if(listener != null){
				listener.onNoAdToShow();
			}
			
		}
		
		return null;
	}
	
	
	public static boolean isLandscape(Context context){
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	/**
	 * 已安装包列表
	 */
	public String getPackageList(Context context) {
		return context.getSharedPreferences("package_list_file", Context.MODE_PRIVATE).getString("package_list_key", "");
	}

	/**
	 * 添加已安装包
	 */
	public void addPackage(Context context, String pkgName){

		SharedPreferences sharedPreferences = context.getSharedPreferences("package_list_file", Context.MODE_PRIVATE);
		String pkgNames = sharedPreferences.getString("package_list_key", "");
		
		// Whole names are compared, so a package whose name is part of an already stored name is
		// still added.
		if(!"".equals(pkgNames)){

			if(("," + pkgNames + ",").contains("," + pkgName + ",")){
				
			}else{
				pkgNames = pkgNames + "," + pkgName;
			}
		}else{
			pkgNames = pkgName;
		}
		
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString("package_list_key",  pkgNames);
		edit.commit();
	}

	public void init(Context context, SprinkleListener listener){
		
		this.context = context;
		this.listener = listener;
		
		new Thread() {
			public void run() {
				
				// Runs on a new thread, so the item lists are assigned off the main thread while
				// the UI may read them.
				requestAds(SprinkleAdManager.this.context, isLandscape(SprinkleAdManager.this.context), getPackageList(SprinkleAdManager.this.context));
			}
		}.start();
	}

	public static boolean isInstalled(Context context, String pkgName) {

		boolean exist = true;

		try {

			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);

			if (info == null)
				exist = false;
		} catch (Exception e) {

			e.printStackTrace();
			exist = false;
		}

		return exist;
	}
	
	
    public void requestAds(Context context, boolean isLandscape, String pkgList)
    {

        try
        {
            JSONObject jsonObject = SprinkleApi.getInstance(context).fetchAds(isLandscape, pkgList);
            Logger.log(jsonObject.toString());
            // A status other than 1, missing "data", a missing "status" key or a failed request
            // reports onRequestFailed.
            if (jsonObject.has("status"))
            {
                int status = jsonObject.getInt("status");
                if (status == 1 && jsonObject.has("data"))
                {

                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    if (dataObj.has("full_screen"))
                    {

                        JSONArray fullAds = dataObj.getJSONArray("full_screen");
                        if (fullAds != null && fullAds.length() > 0)
                        {
                            
							// Parsed per entry, as banners are, so one bad entry drops only itself;
							// the list is built aside and then stored whole for the main thread.
							ArrayList<SprinkleItem> items = new ArrayList<SprinkleItem>();
							for (int i = 0; i < fullAds.length(); i++)
							{
								try{
									JSONObject ad = fullAds.getJSONObject(i);
									SprinkleItem item = new SprinkleItem(ad);
									// Installed apps are left out of the list and recorded in the
									// package list sent with the next request.
									if (!isInstalled(this.context, item.getPackageName()))
									{
										items.add(item);
									}else{
										addPackage(this.context, item.getPackageName());
									}
								}catch(Exception e){
									e.printStackTrace();
								}
							}
							fullItems = items;
							
							//缓存
							BitmapCache.getInstance().queueFullItems(fullItems, listener);
                        }

                    }
					
					
					if(dataObj.has("banner_image")){

						JSONArray bannerAds = dataObj.getJSONArray("banner_image");
						if (bannerAds != null && bannerAds.length() > 0)
						{
							ArrayList<SprinkleItem> items = new ArrayList<SprinkleItem>();
							for (int i = 0; i < bannerAds.length(); i++)
							{
								try{
									JSONObject ad = bannerAds.getJSONObject(i);
									SprinkleItem item = new SprinkleItem(ad);
									if (!isInstalled(this.context, item.getPackageName()))
									{
										items.add(item);
									}else{
										addPackage(this.context, item.getPackageName());
									}
								}catch(Exception e){
									e.printStackTrace();
								}
							}
							bannerItems = items;
							
							//缓存
							BitmapCache.getInstance().queueBannerItems(bannerItems, listener);
						}

					}

				}else{
					//获取广告失败
					if(listener != null){
						listener.onRequestFailed();
					}
                }
			}else if(listener != null){
				listener.onRequestFailed();
			}
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if(listener != null){
                listener.onRequestFailed();
            }
        }

    
    }


	/**
	 * 是否可以播放全屏广告，若都显示过了就先重置
	 * @return true 至少有一个未安装应用的图片已缓存
	 */
	public boolean prepareFullAds(Context context) {
		
		if(fullItems == null || fullItems.size() == 0)
			return false;
		
		boolean allShow = true;
		for(SprinkleItem item : fullItems){
			if(item.getShowState() == 0){
				allShow = false;
				break;
			}
		}
		if(allShow){
			// The reset only happens when every item is shown, so ads rotate before any repeats.
			resetFullAds(context);
		}
		
		boolean isPrepared = false;
		for (SprinkleItem item : fullItems) {
			if(!PackageUtil.isPackageInstalled(context, item.getPackageName())){
				
				Bitmap bitmap = BitmapCache.getInstance().get(item.getImageUrl());
				if(bitmap != null){
					isPrepared = true;
					break;
				}
			}
		}
		
		if(!isPrepared){
			//没有可显示的图片，排队下载
			BitmapCache.getInstance().queueFullItems(null, null);
		}
		
		return isPrepared;
	}
	
	/**
	 * 是否可以播放Banner广告，若都显示过了就先重置
	 * @return true 至少有一个未安装应用的图片已缓存
	 */
	public boolean prepareBannerAds(Context context) {
		
		if(bannerItems == null || bannerItems.size() == 0)
			return false;

		boolean allShow = true;
		for(SprinkleItem item : bannerItems){
			if(item.getShowState() == 0){
				allShow = false;
				break;
			}
		}
		if(allShow){
			resetBannerAds(context);
		}
		
		boolean isPrepared = false;
		for (SprinkleItem item : bannerItems) {
			if(!PackageUtil.isPackageInstalled(context, item.getPackageName())){
				
				Bitmap bitmap = BitmapCache.getInstance().get(item.getImageUrl());
				if(bitmap != null){
					isPrepared = true;
					break;
				}
			}
		}
		
		if(!isPrepared){
			//没有可显示的图片，排队下载
			BitmapCache.getInstance().queueBannerItems(null, null);
		}
		
		return isPrepared;
	}

}
