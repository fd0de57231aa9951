/*
 * Base class for one ad network channel: it tracks load state for each ad type (AD, Video, Banner)
 * and turns the network's callbacks into listener calls, stats and log entries. Subclasses start
 * loads through initAd, initVideo or initBanner and report back through protected hooks such as
 * onLoadSucceeded, onLoadFailed, onPlayOpened and onPlayEnded. Each load result passes through
 * finishInit, which settles that type's AdState once and hands over to ChannelScheduler. Timeouts
 * and container changes run as messages on one main-looper Handler per channel. A static
 * full-screen FrameLayout is shared by all channels for banners, and currentChannel marks which
 * channel owns it.
 */
package com.group.gp.lt.ad.channel;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.fb.sdk.FbSdkApi;
import com.group.gp.log.Logger;
import com.group.gp.lt.ad.callback.AdStatusListener;
import com.group.gp.lt.ad.config.AdGroup.AdType;
import com.group.gp.lt.ad.diag.TestInfoReporter;
import com.group.gp.lt.ad.log.AdLogEntry;
import com.group.gp.lt.ad.log.AdLogger;
import com.group.gp.lt.ad.log2.LogEntry;
import com.group.gp.lt.ad.log2.LogInitializer;
import com.group.gp.lt.ad.manager.AdManager;
import com.group.gp.lt.ad.manager.ErrorCodeMapper;
import com.norvofen.Sdk4Unity;

import java.util.HashMap;

public abstract class AdChannel {
    /**
     * Holds one AdState per AdType, created on first use by getState. Nothing in this class clears
     * the map, so a type's flags and failCount last for the channel's life.
     */
    private HashMap<AdType, AdState> stateMap = new HashMap<>();
    /**
     * May be null. Every callback checks it first, so events before setListener still reach the
     * stats and logs but not a listener.
     */
    private AdStatusListener listener;
    /**
     * Shared by all channels: onPlayOpened sets it true and onPlayEnded sets it false, so it
     * reflects the last open or close from any channel.
     */
    public static boolean adShowing=false;
    /**
     * The channel whose banner owns adContainer. showBanner sets it and release clears it.
     */
    public static AdChannel currentChannel=null;
    /**
     * Created lazily by ensureContainer and shared by every channel. The handler's show, hide and
     * destroy messages only act once it exists.
     */
    private static FrameLayout adContainer = null;
    private static ChannelType lastChannelType = ChannelType.Null;
    /**
     * Last positions passed to showAd, showVideo and showBanner. getPosition reads them for
     * listener calls and stat entries, and onLoadSucceeded reuses them to retry a pending show.
     */
    protected int adPosition;
    protected int videoPosition;
    protected int bannerPosition;
    /**
     * Set true after a banner load succeeds. It is cleared when the container is destroyed or when
     * another channel takes the container over.
     */
    private boolean bannerReady=false;

    /**
     * Adds the container to the activity's content view only on the first call, full screen and
     * transparent so it covers the layout without hiding it. Later calls just make it visible
     * again. It builds and attaches views, so it must run on the main thread.
     */
    protected static FrameLayout ensureContainer() {
        if (adContainer == null) {
            Activity act = com.group.gp.lt.ad.AdManager.getActivity();
            adContainer = new FrameLayout(act.getApplicationContext());
            adContainer.setBackgroundColor(Color.TRANSPARENT);
            act.addContentView(adContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        adContainer.setVisibility(View.VISIBLE);
        return adContainer;
    }

    public abstract boolean canShow(AdType type);

    public abstract ChannelType getChannelType();

    public void setListener(AdStatusListener l) {
        this.listener = l;
    }

    public abstract boolean canPlay(AdType type);

    /**
     * A type can load only while it is neither loading nor finished. Nothing in this class resets
     * initDone, so once finishInit runs for a type, whether it succeeded or failed, canLoad stays
     * false for that type.
     */
    public boolean canLoad(AdType type) {
        AdState ts = getState(type);
        return !(ts.loading || ts.initDone);
    }

    /**
     * Stores the start time under "video_" plus the channel name for onLoadSucceeded's init log,
     * marks Video as loading and posts a 30 s load timeout. If finishInit(Video, …) has not
     * removed that message in time, the handler marks the load timed out and fails it.
     */
    public void initVideo() {
        LogEntry.timestamps.put("video_" + this.getChannelType().GetName(), System.currentTimeMillis());
        getState(AdType.Video).loading = true;
        Message msg = new Message();
        msg.what = MsgId_Video_Load;
        // arg1 carries the value the handler passes to AdType.Parse to find which type timed out.
        msg.arg1 = AdType.Video.value + 1;
        this.getHandler().sendMessageDelayed(msg, TimeOut);
        Logger.logDebug(getChannelType().GetName() + " InitVideo");
    }

    /**
     * Unlike initVideo, this posts no load timeout. It also calls ChannelScheduler.initNextChannel
     * at once instead of waiting for finishInit, which calls it again when the AD load settles.
     */
    public void initAd(){
        Logger.logDebug(getChannelType().GetName() + " InitAd");
        LogEntry.timestamps.put("full_" + this.getChannelType().GetName(), System.currentTimeMillis());
        getState(AdType.AD).loading = true;
        ChannelScheduler.initNextChannel(AdType.AD);
    }

    public void initBanner() {
        Logger.logDebug(getChannelType().GetName() + " InitBanner");
        LogEntry.timestamps.put("banner_" + this.getChannelType().GetName(), System.currentTimeMillis());
        getState(AdType.Banner).loading = true;
        Message msg = new Message();
        msg.what = MsgId_Container_Load;
        msg.arg1 = AdType.Banner.value + 1;
        this.getHandler().sendMessageDelayed(msg, TimeOut);
        // Banner init is finished as a success once the timeout is posted, so finishInit settles
        // loading and removes that timeout. Since finishInit only acts once per type, a later
        // finishInit(Banner, …) from the load changes no state.
        this.finishInit(AdType.Banner, true);
    }

    /**
     * The base version only loads. It records the position and, for any channel not named
     * "sprinkle", starts initAd when canLoad allows. Once the AD has loaded or failed, canLoad is
     * false and this only logs.
     */
    public void showAd(int position) {
        this.adPosition = position;
        Logger.logDebug(getChannelType().GetName() + " ShowAd-" + position);
        if (!"sprinkle".equals(getChannelType().GetName())){
            if (canLoad(AdType.AD)) {
                initAd();
            }
        }
    }

    /**
     * Records this channel as the last one asked for a video, then loads Video once, as showAd
     * does for AD, but without excluding any channel name.
     */
    public void showVideo(int position) {
        lastChannelType = this.getChannelType();
        this.videoPosition = position;
        Logger.logDebug(getChannelType().GetName() + " ShowVideo-" + position);
        if (canLoad(AdType.Video)) {
            initVideo();
        }
    }

    public void showBanner(int position) {
        this.bannerPosition = position;
        Logger.logDebug(getChannelType().GetName() + " ShowBanner-" + position);
        // Only one channel owns the shared banner container. Showing again on the owner makes it
        // visible; showing on another channel asks the old owner to clear it, and its release also
        // sets currentChannel to null before it is replaced here. The container's views went with
        // it, this channel's own among them, so this channel drops its view to build it again.
        if (currentChannel != null) {
            if (currentChannel == this) {
                this.showContainer();
            } else {
                currentChannel.release();
                this.clearBannerReady();
            }
        }
        currentChannel = this;
    }

    /**
     * The hide is posted rather than run at once, so it lands on the main thread after any
     * messages already queued. It sets the shared container to GONE no matter which channel owns
     * it.
     */
    public void hideContainer() {
        this.getHandler().sendEmptyMessage(MsgId_Container_Hide);
    }

    public void clearBannerReady(){
        bannerReady=false;
    }

    /**
     * Destroying empties and hides the shared container and clears this channel's bannerReady
     * flag at once, on the calling main thread, so a view that the next owner adds right after
     * stays; the static owner is cleared too.
     */
    public void release() {
        this.getHandler().dispatchMessage(this.getHandler().obtainMessage(MsgId_Container_Destroy));
        currentChannel = null;
    }

    /**
     * Posted like hideContainer, so it takes effect after any container message already queued,
     * including a hide.
     */
    public void showContainer() {
        this.getHandler().sendEmptyMessage(MsgId_Container_Show);
    }

    /**
     * Posts the AD or Video timeout with no delay. onLoadFailed therefore runs on the next
     * main-loop turn unless onPlayOpened or onLoadSucceeded removes the message first. Banner and
     * other types post nothing.
     */
    public void scheduleTimeout(AdType type) {
        switch (type) {
            case AD:
                this.getHandler().sendEmptyMessage(MsgId_AD_Timeout);
                break;
            case Video:
                this.getHandler().sendEmptyMessage(MsgId_Video_Timeout);
                break;
        }
    }

    /**
     * Three failures count as too many. With failCount at 2 this returns false; a third
     * onLoadFailed makes it 3 and it returns true. markInitFailed sets 100, and only
     * onLoadSucceeded brings the count back to 0.
     */
    public boolean hasFailedTooOften(AdType type) {
        return getState(type).failCount >= 3;
    }

    /**
     * Creates and stores the AdState on the first request, so later calls for the same type return
     * the same object and callers can change its public fields in place.
     */
    public AdState getState(AdType type) {
        AdState state;
        if (this.stateMap.containsKey(type)){
            state = stateMap.get(type);
        }else {
            state = new AdState();
            this.stateMap.put(type, state);
        }
        return state;
    }

    /**
     * Counts the failure first so hasFailedTooOften sees it, then tells the listener with the
     * type's last position, drops any pending show and settles the load as failed. If the type had
     * already settled, finishInit changes nothing, but the count and the listener call still
     * happen.
     */
    protected void onLoadFailed(AdType type, String msg) {
        getState(type).failCount++;
        if (listener != null) {
            listener.onAdFailed(getChannelType(), type, msg, getPosition(type));
        }
        this.clearShowPending(type);
        this.finishInit(type, false);
    }

    /**
     * Stamps the start time for the played type. For AD it sets rewardAdStartTime when AdManager's
     * usingAdFallback is set and adStartTime otherwise; for Video it sets videoStartTime. Banner
     * stamps nothing but still reaches the listener.
     */
    protected void onPlaySucceeded(AdType type){
        if (type == AdType.AD) {
            if (AdManager.getInstance().usingAdFallback){
                Logger.log("激励插屏播放成功，设置广告时间");
                Sdk4Unity.rewardAdStartTime = System.currentTimeMillis();
            } else {
                Logger.log("AD播放成功，设置广告时间");
                Sdk4Unity.adStartTime = System.currentTimeMillis();
            }
        }else if (type == AdType.Video){
            Logger.log("视频播放成功，设置广告时间");
            Sdk4Unity.videoStartTime = System.currentTimeMillis();
        }
        if (listener != null) {
            listener.onAdShowed(getChannelType(), type, getPosition(type));
        }

        this.clearShowPending(type);
    }

    /**
     * The start times are written again here with the same values as in onPlaySucceeded, but the
     * listener gets onAdSkipped, not onAdShowed.
     */
    protected void onPlaySkipped(AdType type){
        if (type == AdType.AD) {
            if (AdManager.getInstance().usingAdFallback){
                Logger.log("激励插屏播放成功，设置广告时间");
                Sdk4Unity.rewardAdStartTime = System.currentTimeMillis();
            } else {
                Logger.log("AD播放成功，设置广告时间");
                Sdk4Unity.adStartTime = System.currentTimeMillis();
            }
        }else if (type == AdType.Video){
            Logger.log("视频播放成功，设置广告时间");
            Sdk4Unity.videoStartTime = System.currentTimeMillis();
        }
        if (listener != null) {
            listener.onAdSkipped(this.getChannelType(), type, this.getPosition(type));
        }
        this.clearShowPending(type);
    }

    /**
     * Clears the shared adShowing flag for whichever type closed, and leaves the pending-show
     * state as it is.
     */
    protected void onPlayEnded(AdType type){
        adShowing=false;
        if (listener != null) {
            listener.onAdClosed(this.getChannelType(), type);
        }
    }
    /**
     * Sets adShowing to true and reports onAdOpened, then cancels the pending AD or Video timeout
     * so it does not fire a load failure later.
     */
    protected void onPlayOpened(AdType type) {
        adShowing=true;
        if (listener != null) {
            listener.onAdOpened(this.getChannelType(), type);
        }
        switch (type) {
            case AD:
                this.getHandler().removeMessages(MsgId_AD_Timeout);
                break;
            case Video:
                this.getHandler().removeMessages(MsgId_Video_Timeout);
                break;
        }
        this.clearShowPending(type);
    }
    /**
     * A skipped video goes to the listener as a failure with the message "skip". It is also
     * recorded as an event named from the channel name, "_Video_" and "skip".
     */
    protected void onVideoSkip(){
        if (listener != null) {
            listener.onAdFailed(this.getChannelType(), AdType.Video, "skip", this.videoPosition);
        }
        AdManager.getInstance().recordEvent(this.getChannelType(), videoPosition, this.getChannelType().GetName() + "_Video_" + "skip");
        this.clearShowPending(AdType.Video);
    }

    /**
     * Logs an error stat with send type 3, then maps the type to "banner", "video" or "full"
     * (empty for any other type) and passes the text code to ErrorCodeMapper.
     */
    protected void reportErrorText(AdType adType, String platformName, String errorCode) {
        reportStatByType(3, adType, platformName);
        String adty = "";
        if (adType == AdType.Banner) {
            adty = "banner";
        }
        if (adType == AdType.Video) {
            adty = "video";
        }
        if (adType == AdType.AD) {
            adty = "full";
        }
        Logger.log("ad_type:" + adty + "    adName:" + platformName + "   errorCode:" + errorCode);
        ErrorCodeMapper.getInstance().report(platformName, adty, errorCode);
    }

    protected void reportErrorDetail(AdType adType, String platformName, int errorCode, String errorMsg) {
        // An errorCode of -1234 is dropped entirely: no stat, no log line and no ErrorCodeMapper
        // report.
        if (errorCode != -1234) {
            reportStatByType(3, adType, platformName);
            String adty = "";
            if (adType == AdType.Banner) {
                adty = "banner";
            }
            if (adType == AdType.Video) {
                adty = "video";
            }
            if (adType == AdType.AD) {
                adty = "full";
            }
            Logger.log("ad_type:" + adty + "    adName:" + platformName + "   errorCode:" + errorCode);
            ErrorCodeMapper.getInstance().report(platformName, adty, errorCode, errorMsg);
        }
    }
    /**
     * Works like reportErrorDetail but has no message, so it uses ErrorCodeMapper's report
     * overload that takes none.
     */
    protected void reportErrorCode(AdType adType, String platformName, int errorCode) {
        if (errorCode != -1234) {
            reportStatByType(3, adType, platformName);
            String adty = "";
            if (adType == AdType.Banner) {
                adty = "banner";
            }
            if (adType == AdType.Video) {
                adty = "video";
            }
            if (adType == AdType.AD) {
                adty = "full";
            }
            Logger.log("ad_type:" + adty + "    adName:" + platformName + "   errorCode:" + errorCode);
            ErrorCodeMapper.getInstance().report(platformName, adty, errorCode);
        }
    }

    /**
     * Unlike reportStatByType, the company field is always "sprinkle" and platformName goes into
     * the image field. The position is the type's last stored one.
     */
    protected void reportStatByName(int event, String platformName, AdType adType) {
        String adty = "";
        if (adType == AdType.Banner) {
            adty = "banner";
        }
        if (adType == AdType.Video) {
            adty = "video";
        }
        if (adType == AdType.AD) {
            adty = "full";
        }
        AdLogEntry entry = new AdLogEntry();
        entry.setSendType(event);
        entry.setAdCompany("sprinkle");
        entry.setAdType(adty);
        entry.setAdPosition("" + getPosition(adType));
        entry.setImage(platformName);
        AdLogger.logEntry(entry);
    }

    /**
     * Settles a successful load in this order: an init-time log entry once per type and platform,
     * the scheduler and AdManager notices, a failCount reset, a send-type-2 stat, finishInit,
     * removal of the play timeout and a retry of any pending show.
     */
    protected void onLoadSucceeded(AdType adType, String platformName) {
        String adty = "";

        if (adType == AdType.Banner) {
            adty = "banner";
        }
        if (adType == AdType.Video) {
            adty = "video";
        }
        if (adType == AdType.AD) {
            adty = "full";
        }

        // LogEntry.extras works as a sent-once set keyed by type, "_" and platformName. The start
        // time is read from LogEntry.timestamps under the same key. initAd, initVideo and
        // initBanner write that key with the channel's name, so the two match only when
        // platformName equals that name.
        if (!LogEntry.extras.containsKey(adty + "_" + platformName) && !getChannelType().GetName().equals("sprinkle")) {
            LogEntry entry = new LogEntry();
            entry.setInitStartTime(LogEntry.timestamps.get(adty + "_" + platformName));
            entry.setInitEndTime(System.currentTimeMillis());
            entry.setAdType(adty);
            entry.setAdCompany(platformName);
            entry.setSendType(2);
            entry.setStartTimeStamp(Sdk4Unity.game_startTimeStamp);
            LogInitializer.send(com.group.gp.lt.ad.AdManager.getActivity(), entry);

            LogEntry.extras.put(adty + "_" + platformName, "0");
        }
        // This runs on every successful load, not only the first one for each platform.
        ChannelScheduler.startVideoAndBanner();
        if (adType == AdType.Banner) {
            this.bannerReady = true;
        }

        // A successful load is reported to AdManager through onAdStatus.
        com.group.gp.lt.ad.AdManager.onAdStatus(getChannelType(), adType);
        // A success wipes out earlier failures, including the 100 set by markInitFailed.
        this.getState(adType).failCount = 0;
        reportStatByType(2, adType, platformName);
        this.finishInit(adType, true);
        // This is read after finishInit, so when showAd or showVideo runs below, canLoad is
        // already false for this type. The base versions then only record the position and log,
        // while a subclass override can play the ad.
        boolean pending = this.isShowPending(adType);
        switch (adType) {
            case AD:
                this.getHandler().removeMessages(MsgId_AD_Timeout);
                if (pending) {
                    this.showAd(this.adPosition);
                }
                break;
            case Video:
                this.getHandler().removeMessages(MsgId_Video_Timeout);
                if (pending) {
                    this.showVideo(this.videoPosition);
                }
                break;
            case Banner:
                break;
        }
        // Cleared after the retry call, so any pendingShow that call sets is dropped as well.
        this.clearShowPending(adType);
    }

    /**
     * Any type other than Banner, Video or AD gives 0.
     */
    private int getPosition(AdType adType){
        int pos = 0;
        if (adType == AdType.Banner) {
            pos = this.bannerPosition;
        }
        if (adType == AdType.Video) {
            pos = this.videoPosition;
        }
        if (adType == AdType.AD) {
            pos = this.adPosition;
        }
        return pos;
    }

    /**
     * Builds one AdLogger entry with the given send type. Callers here pass 2 on load success, 3
     * on errors, 4 when shown, 5 on click and 6 on dismiss.
     */
    protected void reportStatByType(int event, AdType adType, String platformName) {
        String adty = "";
        if (adType == AdType.Banner) {
            adty = "banner";
        }
        if (adType == AdType.Video) {
            adty = "video";
        }
        if (adType == AdType.AD) {
            adty = "full";
        }
        AdLogEntry entry = new AdLogEntry();
        entry.setSendType(event);
        entry.setAdCompany(platformName);
        entry.setAdType(adty);
        entry.setAdPosition("" + getPosition(adType));
        AdLogger.logEntry(entry);
    }

    /**
     * For every channel not named "sprinkle" it sends a send-type-4 LogEntry with the channel name
     * as company. It then posts a test log line with platformName and writes the stat, which uses
     * platformName as company.
     */
    protected void onAdShown(AdType adType, String platformName) {
        String adty = "";
        if (adType == AdType.Banner) {
            adty = "banner";
        }
        if (adType == AdType.Video) {
            adty = "video";
        }
        if (adType == AdType.AD) {
            adty = "full";
        }
        if (!this.getChannelType().GetName().equals("sprinkle")) {
            LogEntry entry = new LogEntry();
            entry.setSendType(4);
            entry.setAdType(adty);
            entry.setAdCompany(this.getChannelType().GetName());
            entry.setPresentTime(System.currentTimeMillis());
            entry.setStartTimeStamp(Sdk4Unity.game_startTimeStamp);
            entry.setAdPosition(String.valueOf(getPosition(adType)));
            LogInitializer.send(com.group.gp.lt.ad.AdManager.getActivity(), entry);
        }
        TestInfoReporter.postTestLog(platformName + ":" + adty + "展示成功",true);
        reportStatByType(4, adType, platformName);
    }

    /**
     * The stat comes first for every type. FbSdkApi gets a click only for Video and AD, with the
     * stored position as a string. A send-type-3 LogEntry follows for channels not named
     * "sprinkle".
     */
    protected void onAdClick(AdType adType, String platformName) {
        reportStatByType(5, adType, platformName);
        String adty = "";
        if (adType == AdType.Banner) {
            adty = "banner";
        }
        if (adType == AdType.Video) {
            adty = "video";
            FbSdkApi.clickVideoAd(String.valueOf(this.getPosition(adType)), "video" ,platformName);
        }
        if (adType == AdType.AD) {
            adty = "full";
            FbSdkApi.clickFullAd(String.valueOf(this.getPosition(adType)), "full" ,platformName);
        }

        if (!this.getChannelType().GetName().equals("sprinkle")) {
            LogEntry entry = new LogEntry();
            entry.setSendType(3);
            entry.setAdType(adty);
            entry.setAdCompany(this.getChannelType().GetName());
            entry.setAdPosition(String.valueOf(getPosition(adType)));
            entry.setPresentTime(System.currentTimeMillis());
            entry.setStartTimeStamp(Sdk4Unity.game_startTimeStamp);
            LogInitializer.send(com.group.gp.lt.ad.AdManager.getActivity(), entry);
        }
    }

    /**
     * Writes only a send-type-6 stat; the listener hears of the close through onPlayEnded.
     */
    protected void onAdDismissed(AdType adType, String platformName) {
        reportStatByType(6, adType, platformName);
    }

    /**
     * Posts the test-log line on every call for channels not named "sprinkle", but changes state
     * only the first time for each type. That first call marks the type done, clears loading,
     * keeps the result, cancels the type's 30 s load timeout and lets ChannelScheduler start the
     * next channel. Any later call only logs.
     */
    protected void finishInit(AdType type, boolean init) {
                AdState ts = getState(type);
        Logger.logDebug(getChannelType().GetName() + " > " + type.name() + " 初始化 " + (init ? "成功" : "失败"));
        if(!getChannelType().GetName().equals("sprinkle")) {
            //收集测试结果
            TestInfoReporter.postTestLog(getChannelType().GetName() + " > " + type.name() + " 初始化 " + (init ? "成功" : "失败"), init);
        }
        if (!ts.initDone) {
            ts.initDone = true;
            ts.loading = false;
            ts.initSuccess = init;
            switch (type) {
                case AD:
                    this.getHandler().removeMessages(MsgId_AD_Load);
                    break;
                case Video:
                    this.getHandler().removeMessages(MsgId_Video_Load);
                    break;
                case Banner:
                    this.getHandler().removeMessages(MsgId_Container_Load);
                    break;
            }
            ChannelScheduler.initNextChannel(type);
        }
    }

    /**
     * These are the message codes for this channel's handler. Load messages are posted with the 30
     * s delay, and the others are posted at once, except destroy, which release dispatches
     * directly.
     */
    private static final int MsgId_Video_Load = 1;
    private static final int MsgId_Container_Hide = 2;
    private static final int MsgId_Container_Show = 3;
    private static final int MsgId_Container_Destroy = 4;
    private static final int MsgId_AD_Timeout = 5;
    private static final int MsgId_Video_Timeout = 6;
    private static final int MsgId_AD_Load = 8;
    private static final int MsgId_Container_Load = 9;
    /**
     * Load timeout in milliseconds: 30000 ms is the 30s named in the timeout events.
     */
    private static final long TimeOut = 30000L;

    private Handler handler = null;

    /**
     * Created on first use and bound to the main looper, so every posted message, the load
     * timeouts included, runs on the main thread in the order it was posted. release skips the
     * queue by calling dispatchMessage.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    AdType type;
                    switch (msg.what) {
                        // A load timeout marks the type as timed out before finishInit settles it
                        // as failed. A load result that arrives later then finds initDone set, and
                        // its finishInit changes no state.
                        case MsgId_AD_Load:
                            type = AdType.Parse(msg.arg1);
                            getState(type).timedOut = true;
                            Logger.logDebug("[Ad]"+getChannelType().GetName() + " > " + type.name() + " 初始化超时");
                            finishInit(type, false);
                            AdManager.getInstance().recordEvent(getChannelType(), adPosition, type.name() + " Init Timeout(30s)");
                            break;
                        // A play timeout counts as an AD load failure and clears the pending show.
                        case MsgId_AD_Timeout:
                            AdChannel.this.onLoadFailed(AdType.AD, "load-time-out");
                            AdChannel.this.clearShowPending(AdType.AD);
                            break;
                        case MsgId_Video_Load:
                            type = AdType.Parse(msg.arg1);
                            getState(type).timedOut = true;
                            Logger.logDebug("[Video]"+getChannelType().GetName() + " > " + type.name() + " 初始化超时");
                            finishInit(type, false);
                            AdManager.getInstance().recordEvent(getChannelType(), videoPosition, type.name() + " Init Timeout(30s)");
                            break;
                        case MsgId_Video_Timeout:
                            AdChannel.this.onLoadFailed(AdType.Video, "load-time-out");
                            AdChannel.this.clearShowPending(AdType.Video);
                            break;
                        case MsgId_Container_Load:
                            type = AdType.Parse(msg.arg1);
                            getState(type).timedOut = true;
                            Logger.logDebug("[Banner]"+getChannelType().GetName() + " > " + type.name() + " 初始化超时");
                            finishInit(type, false);
                            AdManager.getInstance().recordEvent(getChannelType(), bannerPosition, type.name() + " Init Timeout(30s)");
                            break;
                        case MsgId_Container_Show:
                            if (adContainer != null) {
                                adContainer.setVisibility(View.VISIBLE);
                            }
                            break;
                        case MsgId_Container_Hide:
                            if (adContainer != null) {
                                adContainer.setVisibility(View.GONE);
                            }
                            break;
                        case MsgId_Container_Destroy:
                            if (adContainer != null) {
                                adContainer.removeAllViews();
                                adContainer.setVisibility(View.GONE);
                            }
                            clearBannerReady();
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
        }
        return handler;
    }

    /**
     * Marks a type as failed for good as far as hasFailedTooOften goes: a failCount of 100 stays
     * at or above 3 until a successful load resets it.
     */
    protected void markInitFailed(AdType type) {
        getState(type).failCount = 100;
        this.clearShowPending(type);
        this.finishInit(type, false);
    }

    /**
     * pendingShow is a public field of AdState, so anything holding the state can set it. The
     * methods here only read it or clear it.
     */
    private boolean isShowPending(AdType type) {
        return getState(type).pendingShow;
    }

    public void clearShowPending(AdType type) {
        getState(type).pendingShow = false;
    }

    /**
     * Maps positions 1–9 like a 3×3 grid read row by row from the top left: 1 is top-left, 5 is
     * the centre and 9 is bottom-right. 8, and any value outside 1–9 such as 0, falls to the
     * default, bottom centre.
     */
    protected int toGravity(int loc) {
        switch (loc) {
            case 1:
                return Gravity.LEFT | Gravity.TOP;
            case 2:
                return Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            case 3:
                return Gravity.RIGHT | Gravity.TOP;
            case 4:
                return Gravity.LEFT | Gravity.CENTER_VERTICAL;
            case 5:
                return Gravity.CENTER;
            case 6:
                return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            case 7:
                return Gravity.LEFT | Gravity.BOTTOM;
            case 9:
                return Gravity.RIGHT | Gravity.BOTTOM;
            default:
                return Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        }
    }

    /**
     * Holds the load and show flags for one type on one channel. loading and initDone drive
     * canLoad, failCount drives hasFailedTooOften, and within this class timedOut is set only by
     * the handler's load timeouts.
     */
    public class AdState {
        public boolean pendingShow = false;
        public int failCount = 0;
        public boolean initSuccess = false;
        public boolean timedOut = false;
        public boolean initDone = false;
        public boolean loading = false;
    }
}
