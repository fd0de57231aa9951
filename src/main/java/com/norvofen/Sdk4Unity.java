/*
 * Static bridge that a Unity game or a Java host calls to run ad and logging services. The first
 * init call stamps start times, records the first launch in shared preferences, initializes the
 * loggers and AdManager, and sends a game-start log entry. The banner, full and video show methods
 * post to showAd on the UI thread, and showAd passes a numeric position and the shared listener to
 * AdManager.show. That listener, built in setHandleName, reports rewarded success either to an
 * HtmlCallback or to a Unity GameObject via UnitySendMessage. The exit dialog stores the activity
 * that closeApp later finishes.
 */
package com.norvofen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.icon.floating.ChannelScheduler;
import com.group.gp.log.Logger;
import com.group.gp.lt.ad.AdManager;
import com.group.gp.lt.ad.callback.AdStateListener;
import com.group.gp.lt.ad.dialog.PhotoPagerDialog;
import com.group.gp.lt.ad.log.AdLogger;
import com.group.gp.lt.ad.log2.LogEntry;
import com.group.gp.lt.ad.log2.LogInitializer;
import com.group.gp.lt.ad.login.LoginReporter;
import com.group.gp.lt.ad.manager.VideoIconController;
import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;


public class Sdk4Unity {

	/**
	 * Shared listener passed to AdManager.show; assigned by setHandleName.
	 */
	public static AdStateListener callback;
	/**
	 * Set only by showExitDialog; closeApp does nothing while it is null.
	 */
	private static Activity unityActivity;
	public static boolean isVip = false;
	public static int first_start_time = -1;
	public static int next_show_time = -1;
	/**
	 * Stays 0 unless init finds no stored login flag, which happens only on the first launch with
	 * this app's preferences.
	 */
	public static long firstLoginTime = 0;
	public static String vipName;
	/**
	 * adStartTime, videoStartTime and rewardAdStartTime are stamped with the current epoch
	 * milliseconds once, by the first init call.
	 */
	public static long  adStartTime = 0L;
	public static long game_startTimeStamp = 0L;

	public static long  videoStartTime = 0L;
	public static long video_next_show_time = 0L;

	public static long ad_init_amount = 2;
	public static long video_init_amount = 2;
	public static long ad_init_delay = 0;
	public static long video_init_delay = 0;

	public static  long rewardAdStartTime = 0;
	/**
	 * Makes the single-argument init run its body once per process; the other init overloads
	 * neither read nor set it.
	 */
	private static boolean isInit = false;

	/**
	 * When non-null, reward success goes to this callback instead of a Unity message; only
	 * initJava sets it.
	 */
	private static HtmlCallback htmlCallback = null;

	private static Context mContext = null;


	/**
	 * Java-host entry point: it stores the callback, then registers the ad listener with an empty
	 * handle name before init, so callback exists before any showAd.
	 */
	public static void initJava(Activity activity,HtmlCallback callback){

		htmlCallback = callback;
		setHandleName(activity, "");
		init(activity);
	}

	public static void init(Activity activity) {

		if (!isInit){
			isInit = true;

			adStartTime = System.currentTimeMillis();

			videoStartTime = System.currentTimeMillis();

			rewardAdStartTime = System.currentTimeMillis();
			// A stored "true" under user_login_key marks that the app has launched before; commit
			// writes it synchronously.
			SharedPreferences sp = activity.getSharedPreferences("user_login_file",Context.MODE_PRIVATE);
			String user_login = sp.getString("user_login_key","");
			if ("".equals(user_login)) {
				sp.edit().putString("user_login_key","true").commit();
				firstLoginTime = System.currentTimeMillis();
			}
			try {

					game_startTimeStamp = System.currentTimeMillis();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
					String startTime = sdf.format(new Date(game_startTimeStamp));
					// The entry carries send type 1 and the start time both as yyyy-MM-dd-HH:mm:ss
					// text and as epoch millis; it is sent only after Logger, AdManager and
					// AdLogger are initialized.
					LogEntry entry = new LogEntry();
					entry.setSendType(1);
					entry.setGameStart(startTime);
					entry.setStartTimeStamp(game_startTimeStamp);

				Logger.init(activity);
				Logger.logDebug("init");
				com.group.gp.lt.ad.AdManager.init(activity);
				AdLogger.init(activity);

				LogInitializer.send(activity,entry);

				LoginReporter.getInstance().report(activity);
			} catch (Exception e) {
				// Failures are only logged; isInit is already true, so a later init call will not
				// retry.
				Logger.logException(e);
			}
		}

	}

	/**
	 * Throttle flag: set on entry and cleared by a background thread after 2 seconds, so repeat
	 * calls within that window are dropped.
	 */
	private static boolean isShowBanner = false;
	public static void showBanner(final Activity activity, final String position) {

		if(!isShowBanner){
			isShowBanner = true;
			new Thread(){
				public void run() {
					try {
						Thread.sleep(2000); //延时2秒
						isShowBanner = false;
					} catch (Exception e) {
						Logger.logException(e);
					}
				};
			}.start();
			// showAd applies its own 2-second guard, so a banner call followed within 2 seconds by
			// showFullAd or showVideo passes that method's flag but is dropped inside showAd.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showAd(activity, position);
				}
			});
		}

	}

	/**
	 * Closing is done by asking AdManager to refresh the banner; the overloads further down do the
	 * same and ignore their extra arguments.
	 */
	public static void closeBannerAd(Activity activity){
		Logger.logDebug("closeBannerAd");
		AdManager.refreshBanner();
	};




	private static boolean isShowAd = false;
	public static void showFullAd(final Activity activity, final String position) {

		if(!isShowAd){
			isShowAd = true;
			new Thread(){
				public void run() {
					try {
						Thread.sleep(2000); //延时2秒
						isShowAd = false;
					} catch (Exception e) {
						Logger.logException(e);
					}
				};
			}.start();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showAd(activity, position);
				}
			});

		}

	}


	private static boolean isShowVideo = false;
	public static void showVideo(final Activity activity, final String position) {
		if(!isShowVideo){
			isShowVideo = true;
			new Thread(){
				public void run() {
					try {
						Thread.sleep(2000); //延时2秒
						isShowVideo = false;
					} catch (Exception e) {
						Logger.logException(e);
					}
				};
			}.start();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showAd(activity, position);
				}
			});

		}

	}

	private static boolean isShowAllAd = false;
	/**
	 * Shared gate for the throttled show paths; position must parse as a decimal int, otherwise
	 * Integer.parseInt throws NumberFormatException out of this method.
	 */
	public static void showAd(final Activity activity, final String position) {
		if(!isShowAllAd){
			isShowAllAd = true;
			new Thread(){
				public void run() {
					try {
						Thread.sleep(2000); //延时2秒
						isShowAllAd = false;
					} catch (Exception e) {
						Logger.logException(e);
					}
				};
			}.start();
			Logger.logDebug("showAd() ---> " + position);
			AdManager.show(Integer.parseInt(position), callback);
		}

	}

	public static void startGameLevels(int a,int b){
		
	}

	public static void endGameLevels(int a,int b){
		
	}
	public static void quitGameLevels(int a,int b){
		
	}
	public static void consumeGoods(String a,int b,String c){
		
	}
	public static void buyGoods(String a,int b,String c){
		
	}
	public static void homePage(){

	}
	public static void playLevelTime(int lv,int stage,int lv_time){

	}
	public static void gameRelive(){

	}
	public static void roleChange(){

	}

	public static void startGameLevels(int lv,int stage,String msg){

	}

	public static void closeBannerAd(Activity activity,String name){
		Logger.logDebug("closeBannerAd");
		AdManager.refreshBanner();
	};

	public static void closeBannerAd(Activity activity,String name,String name2){
		Logger.logDebug("closeBannerAd");
		AdManager.refreshBanner();
	};

	public static void closeBannerAd(Activity activity,String name,String name2,String name3){
		Logger.logDebug("closeBannerAd");
		AdManager.refreshBanner();
	};

	private Sdk4Unity(){}
	private Sdk4Unity(Context context){}
	private Sdk4Unity(String abc){}

	/**
	 * These overloads initialize the loggers and ad manager on every call but skip the once-only
	 * guard, the timestamps, the first-login record and the start log.
	 */
	public static void init(Activity activity, String name) {
		try {
			Logger.init(activity);
			Logger.logDebug("init");
			com.group.gp.lt.ad.AdManager.init(activity);
			AdLogger.init(activity);

		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public static void init(Activity activity, String name, String name2) {
		try {
			Logger.init(activity);
			Logger.logDebug("init");
			com.group.gp.lt.ad.AdManager.init(activity);
			AdLogger.init(activity);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
	public static void init(Activity activity, String name, String name2, String name3) {
		try {
			Logger.init(activity);
			Logger.logDebug("init");
			com.group.gp.lt.ad.AdManager.init(activity);
			AdLogger.init(activity);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Unthrottled variants: they call AdManager.show directly on the calling thread and ignore the
	 * extra arguments.
	 */
	public static void showAd(Activity activity, String position, String name) {
		Logger.logDebug("showAd() ---> " + position);
		AdManager.show(Integer.parseInt(position), callback);
	}
	public static void showAd(Activity activity, String position, String name,String name2) {
		Logger.logDebug("showAd() ---> " + position);
		AdManager.show(Integer.parseInt(position), callback);
	}
	public static void showAd(Activity activity, String position, int name) {
		Logger.logDebug("showAd() ---> " + position);
		AdManager.show(Integer.parseInt(position), callback);
	}

	public static void setHandleName(Activity activity, String name, String name2){

	}

	public static void setHandleName(Activity activity, String name, String name2,int name3){

	}

	/**
	 * Only the first string is shown as the toast; the other arguments are ignored.
	 */
	public static void toast(String name, String msg) {
		AdManager.showToast(name);
	}

	public static void toast(String name,String name2, int msg) {
		AdManager.showToast(name);
	}
	public static void toast(String name,String name2, String msg) {
		AdManager.showToast(name);
	}

	public static String handleName = null;
	/**
	 * Must run before any showAd call; until then callback is null and is passed to
	 * AdManager.show as such.
	 */
	public static void setHandleName(Activity activity, String name){
		// handleName is read when the listener fires, so a later setHandleName call redirects
		// results even for ads started under the old listener.
		handleName = name;
		callback = new AdStateListener() {
			@Override
			public void onSuccess(int adType) {
				Logger.logDebug("success ---> " + adType);
				// With the fallback flag set, any success counts; otherwise only adType 1 does.
				// Example: onSuccess(2) without fallback sends nothing.
				if (com.group.gp.lt.ad.manager.AdManager.getInstance().usingAdFallback) {

					if(htmlCallback!=null){
						htmlCallback.onSuccess();
					}else {
						// Unity receives "1" on the handleResult method of the GameObject named
						// handleName.
						UnityPlayer.UnitySendMessage(handleName, "handleResult", "1");
					}

				}else {
					if (adType == 1) {
						if(htmlCallback!=null){
							htmlCallback.onSuccess();
						}else {
							UnityPlayer.UnitySendMessage(handleName, "handleResult", "1");
						}
					}
				}

			}

			@Override
			public void onFail(int adType) {
				Logger.logDebug("fail ---> " + adType);
			}

			@Override
			public void onNoData(int adType) {
				Logger.logDebug("nodata ---> " + adType);
			}

			@Override
			public void onShown(int adType) {
				Logger.logDebug("playing ---> " + adType);
			}

			@Override
			public void onLimit(int adType) {
				Logger.logDebug("OnLimit ---> " + adType);
				// A limit on adType 1 shows a retry toast; other types are only logged.
				if (adType == 1) {
					toast("Please try again later");
				}
			}
		};
	}

	/**
	 * The dialog is built on the calling thread and shown through runOnUiThread; storing activity
	 * here lets closeApp finish it later.
	 */
	public  static  void showExitDialog(final Activity activity, String msg){

		unityActivity = activity;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(msg);
		builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				try {
					// Pending log data is flushed, then the click handler sleeps 1000 to 1999 ms
					// (nextInt(1000) gives 0 to 999) on the UI thread before finishing and
					// exiting.
					AdLogger.flush();
					Random random = new Random();
					Thread.sleep(1000 + random.nextInt(1000));
				} catch (Exception e) {
					e.printStackTrace();
				}
				activity.finish();
				System.exit(0);

			}
		});
		builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				builder.show();
			}
		});
	}

	//更多游戏
	private static String MoreGame(final Activity activity,String msg){
		return "";
	}

	public static void toast(final String msg){

		com.group.gp.lt.ad.AdManager.showToast(msg);
	}

	/**
	 * Shows msg as the sole item of a PhotoPagerDialog on AdManager's current activity; tapping
	 * the item dismisses the dialog.
	 */
	public  static  void showAlertDialog(final String msg){
		com.group.gp.lt.ad.AdManager.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<String> list = new ArrayList<>();
				list.add(msg);
				final PhotoPagerDialog dialog = new PhotoPagerDialog();
				dialog.show(com.group.gp.lt.ad.AdManager.getActivity(),list);
				// 回调点击事件
				dialog.setItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// 点击消失dialog
						dialog.dismiss();
					}
				});
			}
		});
	}

	public static void setVip(){

		isVip = true;

	}

	public static void linkTo(final Activity activity,String preAdtUrl){
		MoreGame(activity,preAdtUrl);
	}

	public static int index;
	public static String userName;

	public static void closeApp(){
		// Posting to the main looper lets this be called from any thread; it exits only if
		// showExitDialog has stored an activity.
		Handler mainThread = new Handler(Looper.getMainLooper()){
		};
		mainThread.post(new Runnable() {
			@Override
			public void run() {
				if (unityActivity == null) return;
				unityActivity.finish();
				System.exit(0);
			}
		});
	}

	public static boolean isSuperVip = false;
	public static int vipLevel = 0;

	public static void showIcon(Context context, int x, int y,int width,int height, boolean adplay){

		// Position and size are passed unchanged to ChannelScheduler.
		ChannelScheduler.showIcon(context,x,y,width,height,adplay);

	}
	public static void hiddenIcon(){
		ChannelScheduler.hideIcon();
	}

	/**
	 * icon显示
	 */
	public static void showVideoIcon(final String normal, final String press, final int scaleX, final int scaleY,final int x,final int y, final boolean adplay){
		Logger.log("showVideoIcon");
		// With no activity registered in AdManager, the call returns without showing anything.
		if(com.group.gp.lt.ad.AdManager.getActivity()==null){
			return;
		}
		com.group.gp.lt.ad.AdManager.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VideoIconController.getInstance(com.group.gp.lt.ad.AdManager.getActivity()).show(normal,press,scaleX,scaleY,x,y,adplay);
			}
		});
	}

	/**
	 * Runs on the calling thread and returns false when no activity exists, otherwise the
	 * controller's hit test for (x, y).
	 */
	public static boolean checkVideoIconClick(float x,float y){
		Logger.log("点击区域:["+x+","+y+"]");
		if(com.group.gp.lt.ad.AdManager.getActivity()==null){
			return false;
		}
		return VideoIconController.getInstance(com.group.gp.lt.ad.AdManager.getActivity()).checkClick(x,y);

	}

	public static void hiddenVideoIcon(){
		Logger.log("hiddenVideoIcon");
		if(com.group.gp.lt.ad.AdManager.getActivity()==null){
			return;
		}
		com.group.gp.lt.ad.AdManager.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VideoIconController.getInstance(com.group.gp.lt.ad.AdManager.getActivity()).hide();
			}
		});
	}

	/**
	 * 是否准备好播放视频
	 */
	public static boolean checkVideoIsReadyToPlay(){
		// Readiness comes from the manager-package AdManager singleton, not from the static
		// com.group.gp.lt.ad.AdManager used by the rest of this class.
		return com.group.gp.lt.ad.manager.AdManager.getInstance().canShowVideo();
	}
}
