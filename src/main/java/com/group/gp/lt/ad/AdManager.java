/*
 * Offers a static front for showing ads: it checks each placement's rules, then hands an AdSlot to
 * the singleton manager in the manager package on the main thread. init stores the activity and
 * posts a task that gives every non-Null channel manager one shared status listener, and it loads
 * the config when no Null-type ads exist. show looks up the placement and applies the count limit,
 * the random proportion, channel availability and the Sdk4Unity cooldowns, then routes to
 * interstitial, video or banner. A lazily built main-looper Handler uses message codes to run the
 * loading dialog and its timeouts, config loading and toasts.
 */
package com.group.gp.lt.ad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.fb.sdk.FbSdkApi;
import com.group.gp.log.Logger;
import com.group.gp.lt.ad.callback.AdStateListener;
import com.group.gp.lt.ad.callback.listener.AdStatusListenerImpl;
import com.group.gp.lt.ad.channel.AdChannel;
import com.group.gp.lt.ad.channel.ChannelType;
import com.group.gp.lt.ad.channel.ChannelScheduler;
import com.group.gp.lt.ad.config.AdGroup.AdType;
import com.group.gp.lt.ad.config.AdSlot;
import com.group.gp.lt.ad.config.SiteConfig;
import com.group.gp.lt.ad.diag.TestInfoReporter;
import com.group.gp.lt.ad.loading.LoadingState;
import com.norvofen.Sdk4Unity;

import java.util.Random;

public class AdManager
{
    public static String channelId = "219";

    public static boolean loaded = false;

    /**
     * Set only by the first init call. It is used as the context for the progress dialogs and the
     * toasts, so it must be set before messages 1, 3 or 6 are handled.
     */
    private static Activity currentActivity = null;

    /**
     * Filled in by init. A dialog shown before init would have an empty message and an empty close
     * button label.
     */
    private static String loadingText = "";

    private static String closeText = "";

    private static Runnable initTask = new Runnable()
    {
        @Override
        public void run()
        {
            AdStatusListenerImpl listener = new AdStatusListenerImpl();
            ChannelType[] channelTypes = ChannelType.values();
            for (int i = 0; i < channelTypes.length; i++)
            {
                ChannelType type = channelTypes[i];
                if (type != ChannelType.Null)
                {
                    ChannelScheduler.managerOf(type).setListener(listener);
                }
            }

            // If there are no ads of the Null type, message 4 runs loadConfig.
            if (!com.group.gp.lt.ad.manager.AdManager.getInstance().hasAdsOf(AdType.Null))
            {
                AdManager.getHandler().sendEmptyMessage(4);
            }
        }
    };

    private static ProgressDialog progressDialog = null;

    private static Handler handler = null;

    /**
     * Set before any other work, so a second init call returns at once, even with a different
     * activity.
     */
    private static boolean initialized = false;

    /**
     * Each of these three flags throttles its show method. It is set on entry and cleared by a
     * background thread after 1000 ms, so a repeat call within about a second is dropped with no
     * callback. The flags are volatile because that thread writes them while callers read them.
     */
    private static volatile boolean interstitialShowing = false;

    private static volatile boolean videoShowing = false;

    private static volatile boolean bannerShowing = false;

    /**
     * Read by message 5, together with currentType, to choose which channel manager gets
     * scheduleTimeout.
     */
    private static ChannelType channel = null;

    private static AdType currentType = AdType.Video;

    public static Activity getActivity()
    {
        return currentActivity;
    }

    public static void init(Activity activity)
    {
        if (!AdManager.initialized)
        {
            AdManager.initialized = true;

            Logger.log("initAd");
            currentActivity = activity;
            loadingText = "Loading...";
            closeText = "close";

            TestInfoReporter.reportEnvironment();

            // Posting with a 1 ms delay runs the listener wiring on the main looper after init has
            // returned.
            getHandler().postDelayed(initTask, 1L);
        }
    }

    /**
     * Cancels a pending message 4 so a queued one does not run loadConfig a second time.
     */
    public static void loadConfig()
    {
        getHandler().removeMessages(4);
        com.group.gp.lt.ad.manager.AdManager.getInstance().loadConfig();
    }

    private static void showInterstitial(final AdSlot slot)
    {
        // A second request inside the one-second window returns here without telling the slot's
        // listener.
        if (interstitialShowing)
        {
            return;
        }
        interstitialShowing = true;

        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(1000);
                    interstitialShowing = false;
                }
                catch (Exception e)
                {
                    Logger.logException(e);
                }
            }
        }.start();

        // The slot's type tells the manager which kind of ad it is handling. The show call is
        // posted so it always runs on the main thread, whatever thread called show.
        slot.type = AdType.AD;
        getHandler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                com.group.gp.lt.ad.manager.AdManager.getInstance().showInterstitial(slot);
            }
        }, 1L);
    }

    private static void showVideo(final AdSlot slot)
    {
        if (videoShowing)
        {
            return;
        }
        videoShowing = true;

        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(1000);
                    videoShowing = false;
                }
                catch (Exception e)
                {
                    Logger.logException(e);
                }
            }
        }.start();

        slot.type = AdType.Video;
        getHandler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                com.group.gp.lt.ad.manager.AdManager.getInstance().showVideo(slot);
            }
        }, 1L);
    }

    /**
     * Takes the slot through a fixed chain of checks, and the first one that fails ends the call.
     * In order: placement lookup, count limit, proportion roll, channel fallback, then per-type
     * timing. Some failures notify the listener (onFail, onLimit), some report an error code, and
     * some return silently.
     */
    public static void show(int adId, final AdStateListener listener)
    {
        final SiteConfig siteConfig = com.group.gp.lt.ad.manager.AdManager.getInstance().getPlacement(adId);

        Logger.log("show()");
        final AdSlot slot = new AdSlot();
        slot.listener = listener;
        slot.adId = adId;
        slot.rewarded = false;
        slot.channelType = ChannelType.Null;
        
        // With no placement config, a negative adId still falls through to a video. A non-negative
        // adId is reported as error 1, and the listener gets onFail with the AD value.
        if (siteConfig == null)
        {
            if (adId >= 0)
            {
                Logger.logWarning(String.format("\u4f4d\u7f6e%d\u7684\u5e7f\u544a\u4e0d\u80fd\u663e\u793a(\u670d\u52a1\u5668\u63a7\u5236)", adId));
                com.group.gp.lt.ad.manager.AdManager.getInstance().reportError(1, slot.adId, null);
                if (listener != null)
                {
                    listener.onFail(AdType.AD.value);
                }
            }
            else
            {
                showVideo(slot);
            }
            return;
        }

        // A limit of 0 or less means no cap. Once the count for this position reaches a positive
        // limit, the listener gets onLimit instead of an ad.
        if (siteConfig.limit > 0 && com.group.gp.lt.ad.manager.AdManager.getInstance().getPositionCount(adId) >= siteConfig.limit)
        {
            if (listener != null)
            {
                listener.onLimit(siteConfig.adType.value);
            }
            return;
        }

        // An AD placement with a negative siteId marks its slot as rewarded, even though it is
        // shown as an interstitial.
        if (siteConfig.adType == AdType.AD && siteConfig.siteId < 0)
        {
            slot.rewarded = true;
        }

        // 按比例弹插屏广告
        if (siteConfig.adType == AdType.AD && new Random().nextInt(1000) >= siteConfig.prop)
        {
            if (listener != null)
            {
                Logger.logDebug("\u6982\u7387\u63a7\u5236\u4e0d\u663e\u793a");
                listener.onFail(siteConfig.adType.value);
            }
            return;
        }

        // The configured channel is kept only if it can play this ad type and has not failed too
        // often. Otherwise the slot falls back to ChannelType.Null.
        slot.channelType = siteConfig.channelType;
        if (slot.channelType != ChannelType.Null)
        {
            if (!ChannelScheduler.managerOf(slot.channelType).canPlay(siteConfig.adType))
            {
                Logger.logDebug(slot.channelType + " \u6ca1\u6709 " + siteConfig.adType + " \u5e7f\u544a");
                slot.channelType = ChannelType.Null;
            }
            else if (ChannelScheduler.managerOf(slot.channelType).hasFailedTooOften(siteConfig.adType))
            {
                Logger.logDebug(slot.channelType + " \u7684 " + siteConfig.adType + " \u5e7f\u544a\u64ad\u653e\u5931\u8d25\u6b21\u6570\u592a\u591a\uff0c\u5207\u6362\u4e3a\u9ed8\u8ba4\u5e7f\u544a");
                slot.channelType = ChannelType.Null;
            }
        }

        if (siteConfig.adType == AdType.AD)
        {
            // A negative first_start_time or next_show_time turns interstitials off entirely, with
            // no listener call and no error report.
            if (Sdk4Unity.first_start_time < 0 || Sdk4Unity.next_show_time < 0)
            {
                return;
            }

            // This is a grace period for new players. With first_start_time 60, every interstitial
            // within 60,000 ms of firstLoginTime is refused with error 2. The first request after
            // that window clears firstLoginTime, so this check never runs again.
            if (Sdk4Unity.firstLoginTime > 0)
            {
                if (System.currentTimeMillis() - Sdk4Unity.firstLoginTime <= Sdk4Unity.first_start_time * 1000)
                {
                    Logger.log("\u65b0\u73a9\u5bb6\u6e38\u620f\u65f6\u95f4\u672a\u8d85\u8fc7" + Sdk4Unity.first_start_time + "\u79d2\uff0c\u4e0d\u5f39\u5e7f\u544a");

                    com.group.gp.lt.ad.manager.AdManager.getInstance().reportError(2, slot.adId, null);
                    return;
                }

                Sdk4Unity.firstLoginTime = 0;
            }

            // This is the cooldown from adStartTime. With next_show_time 30, a request 20,000 ms
            // after the last start is refused with error 2, and one at 31,000 ms passes.
            if ((System.currentTimeMillis() - Sdk4Unity.adStartTime) <= Sdk4Unity.next_show_time * 1000)
            {
                Logger.log("\u63d2\u5c4f\u5e7f\u544a\u51b7\u5374\u4e2d,\u51b7\u5374\u65f6\u95f4" + Sdk4Unity.next_show_time);
                com.group.gp.lt.ad.manager.AdManager.getInstance().reportError(2, slot.adId, null);
                return;
            }

            // The VIP check comes after the cooldown checks, so a VIP is silent only once the
            // timing allows an ad.
            if (Sdk4Unity.isVip)
            {
                return;
            }
            showInterstitial(slot);
        }
        else if (siteConfig.adType == AdType.Video)
        {
            // This is called before the cooldown check, so it runs for every video request that
            // got this far, including ones refused below.
            FbSdkApi.clickVideoButton(String.valueOf(adId));

            // The 1000L makes the cooldown product long arithmetic. A refused request also shows
            // the user a toast.
            if ((System.currentTimeMillis() - Sdk4Unity.videoStartTime) <= Sdk4Unity.video_next_show_time * 1000L)
            {
                Logger.log("\u89c6\u9891\u5e7f\u544a\u51b7\u5374\u4e2d,\u51b7\u5374\u65f6\u95f4" + Sdk4Unity.video_next_show_time);
                com.group.gp.lt.ad.manager.AdManager.getInstance().reportError(2, slot.adId, null);
                Sdk4Unity.toast("please try later!");
                return;
            }
            else
            {
                showVideo(slot);
            }
        }
        else
        {
            // Any type other than AD or Video is treated as a banner and goes through showBanner,
            // so it skips the throttle-free slot setup used above.
            if (Sdk4Unity.isVip)
            {
                return;
            }
            showBanner(adId, listener);
        }
    }

    /**
     * Public, and shown without any of the placement checks in show. It builds its own slot with
     * no channel preference and uses the same one-second throttle as the other types.
     */
    public static void showBanner(int adId, final AdStateListener listener)
    {
        if (bannerShowing)
        {
            return;
        }
        bannerShowing = true;

        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(1000);
                    bannerShowing = false;
                }
                catch (Exception e)
                {
                    Logger.logException(e);
                }
            }
        }.start();

        final AdSlot slot = new AdSlot();
        slot.listener = listener;
        slot.adId = adId;
        slot.rewarded = false;
        slot.channelType = ChannelType.Null;

        slot.type = AdType.Banner;
        getHandler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                com.group.gp.lt.ad.manager.AdManager.getInstance().showBanner(slot);
            }
        }, 1L);
    }

    /**
     * Only hides the current channel's container when one exists. Nothing here loads a new banner.
     */
    public static void refreshBanner()
    {
        if (AdChannel.currentChannel != null)
        {
            AdChannel.currentChannel.hideContainer();
        }
    }

    public static void onAdLoaded(ChannelType channel, AdType adType)
    {
    }

    public static void onAdStatus(ChannelType channel, AdType adType)
    {

    }

    /**
     * Toast needs a looper thread, so the text travels as message 6 and is shown by the
     * main-thread handler.
     */
    public static void showToast(String text)
    {
        Message msg = new Message();
        msg.what = 6;
        msg.obj = text;

        getHandler().sendMessage(msg);
    }

    /**
     * Built on first use and bound to the main looper. Codes: 1 opens the loading dialog, 2 closes
     * it, 3 swaps in a closable dialog, 4 loads config, 5 reports a timeout, 6 shows a toast.
     */
    private static Handler getHandler()
    {
        if (handler == null)
        {
            handler = new Handler(Looper.getMainLooper())
            {
                @Override
                public void handleMessage(Message msg)
                {
                    switch (msg.what)
                    {
                    case 1:
                    {
                        LoadingState.dialogShowing = true;

                        progressDialog = new ProgressDialog(currentActivity);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage(loadingText);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();

                        // If message 2 has not arrived within 20,000 ms, message 3 replaces the
                        // dialog with one that the user can close.
                        getHandler().sendEmptyMessageDelayed(3, 20000);
                        break;
                    }
                    case 2:
                    {
                        if (progressDialog != null)
                        {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        LoadingState.dialogShowing = false;

                        // Removing pending 3 stops the timeout escalation once loading has
                        // finished, and removing 2 drops duplicate close requests.
                        getHandler().removeMessages(3);
                        getHandler().removeMessages(2);
                        break;
                    }
                        case 3:
                        {
                            if (progressDialog != null)
                            {
                                progressDialog.dismiss();
                            }
                            progressDialog = new ProgressDialog(currentActivity);
                            progressDialog.setMessage(loadingText);
                            progressDialog.setCancelable(false);
                            progressDialog.setCanceledOnTouchOutside(false);
                            // Pressing close dismisses the dialog and sends 5, which records a
                            // timeout and then sends 2 to finish the cleanup.
                            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, closeText, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    progressDialog.dismiss();
                                    getHandler().sendEmptyMessage(5);
                                    progressDialog = null;
                                }
                            });
                            // Every dismissal clears the loading flag and drops any pending close
                            // message, whether it comes from the button or from message 2.
                            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                            {
                                @Override
                                public void onDismiss(DialogInterface dialog)
                                {
                                    getHandler().removeMessages(2);
                                    LoadingState.dialogShowing = false;
                                }
                            });
                            progressDialog.show();
                            // After a further 10,000 ms, message 5 records a timeout and closes
                            // the dialog through message 2.
                            getHandler().sendEmptyMessageDelayed(5, 10000);
                            break;
                        }
                        case 4:
                            // Runs the public loadConfig, which also removes any other queued
                            // message 4.
                            AdManager.loadConfig();
                            break;
                        case 5:
                        {
                            // The timeout is recorded against the stored channel and currentType
                            // before the dialog is closed.
                            ChannelScheduler.managerOf(channel).scheduleTimeout(currentType);
                            getHandler().sendEmptyMessage(2);
                            break;
                        }
                        case 6:
                            Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                            break;
                    }
                    
                    // Handler's own handleMessage is called after the switch for every message
                    // code, including unknown ones.
                    super.handleMessage(msg);
                }
            };
        }

        return handler;
    }
}
