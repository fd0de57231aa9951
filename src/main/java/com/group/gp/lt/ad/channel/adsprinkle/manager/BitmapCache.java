package com.group.gp.lt.ad.channel.adsprinkle.manager;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.LruCache;

import com.group.gp.lt.ad.AdManager;
import com.group.gp.lt.ad.channel.adsprinkle.model.SprinkleItem;
import com.group.gp.lt.ad.channel.adsprinkle.listener.SprinkleListener;
import com.group.gp.lt.ad.channel.adsprinkle.util.ImageLoader;

import java.util.ArrayList;

/**
	bitmap缓存管理
 */
public class BitmapCache {

	/**
	 * Static, but it is only assigned in the constructor, so use getInstance() before touching it
	 * directly.
	 */
	public static LruCache<String, Bitmap> cache;
	private static BitmapCache instance = null;
	private ArrayList<SprinkleItem> fullItems = null;
	private ArrayList<SprinkleItem> bannerItems = null;
	private SprinkleListener listener = null;
	
	private BitmapCache(){
 
		// Max VM memory in kilobytes, as LruCache takes an int in its constructor.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;

		cache = new LruCache<String, Bitmap>(cacheSize) {

			// 必须复写的方法，该方法返回每个条目的KB量
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return sizeOfBitmap(key, value);
			}

			protected int sizeOfBitmap(String key, Bitmap value) {
				// The cache size will be measured in kilobytes rather than
				// number of items.
				return value.getRowBytes() * value.getHeight() / 1024;
			}
		};
	}

	public static BitmapCache getInstance(){

		if(instance == null){
			instance = new BitmapCache();
		}

		return instance;
	}

	public void put(final String href, final Bitmap bitmap){

		// An existing entry wins, so a re-download for the same URL does not replace the cached
		// bitmap.
		if(get(href) == null){
			cache.put(href, bitmap);
		}
	}

	public Bitmap get(final String href){
		return cache.get(href);
	}

	public void remove(final String href){
		cache.remove(href);
	}
	
	/**
	 * 排列任务 
	 */
	public synchronized void queueFullItems(ArrayList<SprinkleItem> items, SprinkleListener listener) {

			// Only the first non-null list and listener are kept. Calls with null just re-trigger
			// a download.
			if (this.fullItems == null) {
				this.fullItems = items;
			}
			
			//update listener
			if(this.listener == null){
				this.listener = listener;
			}
			
			// Message 1 means full-screen and 2 means banner. Both are handled on the main looper,
			// which starts a worker thread.
			getHandler().sendEmptyMessage(1);
	}
	
	
	/**
	 * 取第一个未显示的下载缓存图片
	 * 步骤： 
	 * check old, 
	 * recheck, 
	 * 循环排除，下载新图
	 */
	private void cacheFullImage() {
		
		boolean allShow = true;
		// Throws NullPointerException if the queue was triggered before any list was stored. The
		// worker thread dies with it.
		for(SprinkleItem item : fullItems){
			if(item.getShowState() == 0){
				allShow = false;
				break;
			}
		}
		if(allShow){
			// Passes AdManager's activity, not a stored context, so this depends on that activity
			// existing.
			SprinkleAdManager.getInstance().resetFullAds(AdManager.getActivity());
		}
		
		for(SprinkleItem item : fullItems){
			
			if (!SprinkleAdManager.isInstalled(AdManager.getActivity(), item.getPackageName()) 
					&& item.getShowState() == 0 //已显示过的暂时不缓存
					) {
				// 未安装

				Bitmap bitmap = BitmapCache.getInstance().get(item.getImageUrl());
				if (bitmap != null) {
					continue;
				}
				// 没bitmap, 下载bitmap
				bitmap = ImageLoader.loadBitmap(item.getImageUrl());
				if (bitmap != null) {
					if (listener != null) {
						listener.onAdLoaded("full");
					}
					BitmapCache.getInstance().put(item.getImageUrl(), bitmap);
					// Downloads at most one new image per queue call. Items that already have
					// cached images are skipped.
					break;
				}
			}
		}
		
		return;
	}
	
	/**
	 * 排列任务 
	 */
	public synchronized void queueBannerItems(ArrayList<SprinkleItem> banners, SprinkleListener listener) {

			if (this.bannerItems == null) {
				this.bannerItems = banners;
			}
			
			//update listener
			if(this.listener == null){
				this.listener = listener;
			}
			
			getHandler().sendEmptyMessage(2);
	}
	
	/**
	 * 取第一个未显示的下载缓存图片
	 * 步骤： 
	 * check old, 
	 * recheck, 
	 * 循环排除，下载新图
	 */
	public void cacheBannerImage() {
		
		boolean allShow = true;
		for(SprinkleItem item : bannerItems){
			if(item.getShowState() == 0){
				allShow = false;
				break;
			}
		}
		if(allShow){
			SprinkleAdManager.getInstance().resetBannerAds(AdManager.getActivity());
		}
		
		for(SprinkleItem item : bannerItems){
			
			if (!SprinkleAdManager.isInstalled(AdManager.getActivity(), item.getPackageName()) 
					&& item.getShowState() == 0 //已显示过的暂时不缓存
					) {
				// 未安装

				Bitmap bitmap = BitmapCache.getInstance().get(item.getImageUrl());
				if (bitmap != null) {
					continue;
				}
				// 没bitmap, 下载bitmap
				bitmap = ImageLoader.loadBitmap(item.getImageUrl());
				if (bitmap != null) {
					if (listener != null) {
						listener.onAdLoaded("banner");
					}
					BitmapCache.getInstance().put(item.getImageUrl(), bitmap);
					break;
				}
			}
		}
		
		return;
	}

	private Handler handler = null;
	
	private Handler getHandler(){
		
		if(handler == null){
			// Created lazily on the main looper, so it works no matter which thread first calls
			// queue.
			handler = new Handler(Looper.getMainLooper()){
				
				@Override
				public void handleMessage(Message msg) {
					
					switch (msg.what) {
					case 1:
						new Thread() {
							public void run() {
								cacheFullImage();
							}
						}.start();
						break;
					case 2:
						new Thread() {
							public void run() {
								cacheBannerImage();
							}
						}.start();
						break;
					}
					
					super.handleMessage(msg);
				}
			};
		}
		
		return handler;
	}

}
