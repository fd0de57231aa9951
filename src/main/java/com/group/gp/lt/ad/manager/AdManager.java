/*
 * Singleton that picks which ad channel serves each interstitial, video or banner request, and
 * relays the outcome to the request's listener. fetchNetData downloads the ad configuration on a
 * background thread and stores it in SharedPreferences when its status is 1. loadConfig parses the
 * stored copy, or a local fallback, into SDK settings, overrides, placements and per-type
 * AdGroups, then posts message 4 so the channels are initialised. The show methods cache each
 * AdSlot under "type_adId" and post messages to a main-looper Handler, whose message 2 runs
 * dispatchShow, which uses chooseChannel and the daily counters kept in AdConfig2. Play callbacks
 * find the cached slot by the same key and reach its listener through that Handler, so listener
 * calls run on the main thread.
 */
package com.group.gp.lt.ad.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.group.gp.log.Logger;
import com.group.gp.lt.ad.channel.AdChannel;
import com.group.gp.lt.ad.channel.ChannelScheduler;
import com.group.gp.lt.ad.channel.ChannelType;
import com.group.gp.lt.ad.channel.adsprinkle.util.CacheKeys;
import com.group.gp.lt.ad.channel.facebook.FacebookAdChannel;
import com.group.gp.lt.ad.config.AdGroup;
import com.group.gp.lt.ad.config.AdGroup.AdType;
import com.group.gp.lt.ad.config.AdItem;
import com.group.gp.lt.ad.config.AdSlot;
import com.group.gp.lt.ad.config.SiteConfig;
import com.group.gp.lt.ad.config2.AdConfigFetcher;
import com.group.gp.lt.ad.diag.TestInfoReporter;
import com.group.gp.lt.ad.log.AdLogStore;
import com.group.gp.lt.ad.log2.LogSender;
import com.group.gp.lt.ad.state.AdConfig2;
import com.group.gp.lt.ad.state.JsonUtil;
import com.norvofen.Sdk4Unity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {

    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    private static AdManager       instance;
    /**
     * Maps site id to its SiteConfig, filled from the "coverParam" array in loadConfig; a later
     * site with the same id replaces the earlier one.
     */
    private        HashMap<Integer, SiteConfig> placements = new HashMap<>();
    /**
     * Stays null until loadConfig stores its first parsed group, so hasAdsOf reports no ads before
     * then; holds at most one group per AdType.
     */
    private        HashMap<AdType, AdGroup> adGroups   = null;
    public static  AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }
    /**
     * Open show requests keyed "type_adId", for example "Video_5"; a new request with the same key
     * replaces the old one, and play callbacks read slots back from here.
     */
    private        HashMap<String, AdSlot>    requests   = new HashMap<>();
    /**
     * Set by the first loadConfig call; while it is true, later loadConfig calls return at once.
     */
    private        boolean                    requesting = false;
    /**
     * Becomes true once the stored config JSON has a "status" key; the Handler's no-ad case checks
     * it before asking for a config load.
     */
    private        boolean                    dataLoaded = false;
    /**
     * Interstitial cooldown in milliseconds, taken from the AD group's "ad_cd" seconds: "ad_cd" 15
     * gives 15000.
     */
    private        long                       adCdMillis = 0L;
    /**
     * Wall-clock time of the last successful rewarded interstitial, stamped in notifyPlaySuccess.
     */
    private        long                       lastRewardTime = 0;
    /**
     * Created lazily by getHandler; use getHandler rather than reading this field.
     */
    private        Handler                    handler    = null;

    private AdManager() {
    }

    /**
     * Returns null when loadConfig has stored no site with this id.
     */
    public SiteConfig getPlacement(int siteCode) {
        SiteConfig ret = null;
        if (placements.containsKey(siteCode)) {
            ret = placements.get(siteCode);
        }
        return ret;
    }

    public HashMap<AdType, AdGroup> getAdGroups() {
        return adGroups;
    }

    /**
     * Builds the same "type_adId" key that findRequest builds, so a Video slot with adId 5 is
     * stored as "Video_5" and found again by notifyPlayFailed or notifyPlaySuccess with Video and
     * 5; a null slot is ignored.
     */
    private void cacheRequest(AdSlot adSlot) {
        if (adSlot != null) {
            String key = adSlot.type + "_" + adSlot.adId;
            requests.put(key, adSlot);
        }
    }

    /**
     * Returns null when no slot was cached under this type and site, and the Handler then skips
     * the listener call.
     */
    private AdSlot findRequest(AdType adType, int siteCode) {
        String key = adType + "_" + siteCode;
        AdSlot ret = null;
        if (requests.containsKey(key)) {
            ret = requests.get(key);
        }
        return ret;
    }

    /**
     * Keyed by the group's own type, so a second group of the same type replaces the first.
     */
    public void putAdGroup(AdGroup newGroup) {
        if (adGroups == null) adGroups = new HashMap<>();
        adGroups.put(newGroup.getAdType(), newGroup);
    }

    /**
     * 是否有广告数据
     * @param adType 广告类型
     * @return 有或没有
     */
    public boolean hasAdsOf(AdType adType) {
        boolean ret = false;
        try {
            // A null or empty map answers false before the Null check, so AdType.Null asks only
            // whether any group is loaded at all.
            if (adGroups == null || adGroups.isEmpty()) return false;
            if (adType == AdType.Null){
                ret = true;
            }else {
                // A group that exists but has no items counts as having no ads.
                ret = adGroups.containsKey(adType) && adGroups.get(adType).getItems().size() > 0;
            }
        } catch (Exception e) {
            // Any failure during the check is logged and reported as no ads.
            Logger.logException(e);
        }
        return ret;
    }

    /**
     * Until AdConfig2.loaded is true, the request goes to dispatchShow when an AD group has items
     * and to the no-ad reply otherwise; once it is true, no channel is asked to show and the
     * listener only receives onShown through message 8.
     */
    public void showInterstitial(AdSlot adSlot) {
        Logger.logWarning("showAd : " + adSlot.adId + "=>" + adSlot.rewarded);
        // The slot is cached before any branch, so callbacks and the no-ad reply can still find it
        // later.
        cacheRequest(adSlot);
        if (!AdConfig2.loaded) {
            Message msg = new Message();
            msg.obj = adSlot;
            // 有缓存
            if (hasAdsOf(AdType.AD)) {
                // Message 2 makes the Handler run dispatchShow on the main thread; message 1 tells
                // the listener there is no data.
                msg.what = 2;
                this.getHandler().sendMessage(msg);
            } else {
                msg.what = 1;
                this.getHandler().sendMessage(msg);
            }
        } else {
            this.notifyShown(adSlot);
        }
    }

    /**
     * Same flow as showInterstitial, but it checks for a Video group instead of an AD group.
     */
    public void showVideo(AdSlot adSlot) {
        Logger.logWarning("showVideo : " + adSlot.adId + "=>" + adSlot.rewarded);
        cacheRequest(adSlot);
        if (!AdConfig2.loaded) {
            Message msg = new Message();
            msg.obj = adSlot;
            // 如果有缓存
            if (hasAdsOf(AdType.Video)) {
                msg.what = 2;
                this.getHandler().sendMessage(msg);
            } else {
                msg.what = 1;
                this.getHandler().sendMessage(msg);
            }
        } else {
            this.notifyShown(adSlot);
        }
    }

    /**
     * Unlike the other show methods, banners ignore AdConfig2.loaded and always go through the
     * Handler.
     */
    public void showBanner(AdSlot adSlot) {
        Logger.logWarning("showBanner : " + adSlot.adId + "=>" + adSlot.rewarded);
        cacheRequest(adSlot);
        Message msg = new Message();
        msg.obj = adSlot;
        // 如果有缓存
        if (hasAdsOf(AdType.Banner)) {
            msg.what = 2;
            this.getHandler().sendMessage(msg);
        } else {
            msg.what = 1;
            this.getHandler().sendMessage(msg);
        }
    }

    /**
     * Returns true as soon as any video channel is under its daily limit and its scheduler can
     * show; otherwise, if the reward cooldown is over, it looks for an interstitial channel that
     * could stand in. A missing group or any other exception yields false.
     */
    public boolean canShowVideo() {
        try {
            for (AdItem item : adGroups.get(AdType.Video).getItems()) {
                ChannelType channelType = item.getChannelType();
                if (channelType == ChannelType.Null) continue;
                if (countToday(channelType, AdType.Video) < item.getLimit() && ChannelScheduler.managerOf(channelType).canShow(AdType.Video)) {
                    return true;
                }
            }
            // 奖励冷却中？
            if (System.currentTimeMillis() - Sdk4Unity.rewardAdStartTime < Sdk4Unity.next_show_time * 1000) {
                Logger.log("广告冷却中,冷却时间" + Sdk4Unity.next_show_time);
                return false;
            }
            // 没有可用视频时，看插屏能否代替
            for (AdItem item : adGroups.get(AdType.AD).getItems()) {
                ChannelType channelType = item.getChannelType();
                if (channelType == ChannelType.Null)
                    continue;
                if (channelType == ChannelType.admob && admobEnabled == 0)
                    continue;
                if (channelType == ChannelType.facebook && facebookEnabled == 0)
                    continue;
                if (channelType == ChannelType.sprinkle)
                    continue;
                if (countToday(channelType, AdType.AD) < item.getLimit() && ChannelScheduler.managerOf(channelType).canShow(AdType.AD)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    /**
     * Runs on the main thread from message 2 and either shows the slot through one channel or
     * answers with a no-ad or limit message.
     */
    private void dispatchShow(AdSlot adSlot) {
        // Reset on every call so a fallback from an earlier request cannot carry over into this
        // one.
        usingAdFallback = false;
        String callMainThreadMessage = "";
        if (adSlot == null)
            return;
        // The slot's own channelType is passed as the preferred channel; chooseChannel drops that
        // preference when the channel has reached its daily limit.
        ChannelChoice choice = AdManager.getInstance().chooseChannel(adSlot.type,
                adSlot.adId, adSlot.channelType);
        Logger.logDebug(choice.channel.GetName());

        // When true, the slot is in reward cooldown, and the error-4 report with per-channel
        // reasons is skipped in favour of the error-3 report.
        boolean waitingCD  = false;
        ArrayList<String> messages = new ArrayList<>();
        JSONArray     jsons    = new JSONArray();
        // Only an empty choice reaches the cooldown check, the interstitial fallback and the no-ad
        // reporting; any chosen channel goes straight to the position check.
        if (choice.channel == ChannelType.Null) {
            if (adSlot.type == AdType.Video) {
                // 奖励冷却中？
                if (System.currentTimeMillis() - Sdk4Unity.rewardAdStartTime < Sdk4Unity.next_show_time * 1000) {
                    callMainThreadMessage = "广告冷却中,冷却时间" + Sdk4Unity.next_show_time;
                    Logger.log(callMainThreadMessage);
                    waitingCD = true;
                    reportError(3,adSlot.adId,null);
                } else if (hasAdsOf(AdType.AD)) {
                    // 视频没有可用渠道时改用插屏
                    for (AdItem item : adGroups.get(AdType.AD).getItems()) {
                        ChannelType channelType = item.getChannelType();
                        if (channelType == ChannelType.Null)
                            continue;
                        if (channelType == ChannelType.admob && admobEnabled == 0)
                            continue;
                        if (channelType == ChannelType.facebook && facebookEnabled == 0)
                            continue;
                        if (channelType == ChannelType.sprinkle)
                            continue;
                        if (countToday(channelType, AdType.AD) < item.getLimit() && ChannelScheduler.managerOf(channelType).canShow(AdType.AD)) {
                            // The fallback rewrites the slot in place to position 100 and type AD,
                            // then re-caches it under the new key so that later play callbacks
                            // with AD/100 find this request. choice.positionOpen is forced true so
                            // the server position check below is bypassed.
                            adSlot.adId = 100;
                            adSlot.type = AdType.AD;
                            this.cacheRequest(adSlot);
                            choice = new ChannelChoice();
                            choice.channel = item.getChannelType();
                            choice.hasCandidates = false;
                            choice.positionOpen = true;
                            usingAdFallback = true;
                            break;
                        }
                    }
                }
            }
            // 对 无广告 进行log记录
            if (choice.channel == ChannelType.Null) {
                if (!waitingCD) {
                    try {
                        // Any exception here, such as no group for the slot type, is logged, and
                        // the report is still sent with whatever entries were collected.
                        for (AdItem item : adGroups.get(adSlot.type).getItems()) {
                            ChannelType channelType = item.getChannelType();
                            if (channelType == ChannelType.Null) continue;
                            // When the slot asked for a particular channel, only that channel's
                            // items are reported.
                            if (adSlot.channelType != ChannelType.Null && channelType != adSlot.channelType)
                                continue;
                            if (item.getChannelType().GetName().equals("facebook") && !FacebookAdChannel.getInstance().facebookInstalled) {
                                JSONObject json = new JSONObject();
                                json.put("ad_name", item.getChannelType().GetName());
                                json.put("ad_type", adSlot.type);
                                json.put("ad_error", 1);
                                jsons.put(json);
                                continue;
                            }
                            if (countToday(channelType, adSlot.type) >= item.getLimit()) {
                                JSONObject json = new JSONObject();
                                json.put("ad_name", item.getChannelType().GetName());
                                json.put("ad_type", adSlot.type);
                                json.put("ad_error", 2);
                                jsons.put(json);
                                continue;
                            }
                            if (!ChannelScheduler.managerOf(channelType).canShow(adSlot.type)) {
                                JSONObject json = new JSONObject();
                                json.put("ad_name", item.getChannelType().GetName());
                                json.put("ad_type", adSlot.type);
                                json.put("ad_error", 3);
                                jsons.put(json);
                            }
                        }
                        if (adSlot.type == AdType.Video) {
                            for (AdItem item : adGroups.get(AdType.AD).getItems()) {
                                ChannelType channelType = item.getChannelType();
                                if (channelType == ChannelType.Null)
                                    continue;
                                if (channelType == ChannelType.admob && admobEnabled == 0)
                                    continue;
                                if (channelType == ChannelType.facebook) {
                                    if (facebookEnabled == 0) continue;
                                    if (!FacebookAdChannel.getInstance().facebookInstalled) {
                                        JSONObject json=new JSONObject();
                                        json.put("ad_name",item.getChannelType().GetName());
                                        json.put("ad_type","AD");
                                        json.put("ad_error",1);
                                        jsons.put(json);
                                        continue;
                                    }
                                }
                                if (channelType == ChannelType.sprinkle)
                                    continue;
                                if (countToday(channelType, AdType.AD) >= item.getLimit()) {
                                    JSONObject json=new JSONObject();
                                    json.put("ad_name",item.getChannelType().GetName());
                                    json.put("ad_type","AD");
                                    json.put("ad_error",2);
                                    jsons.put(json);
                                    continue;
                                }
                                if (!ChannelScheduler.managerOf(channelType).canShow(AdType.AD)) {
                                    JSONObject json=new JSONObject();
                                    json.put("ad_name",item.getChannelType().GetName());
                                    json.put("ad_type","AD");
                                    json.put("ad_error",3);
                                    jsons.put(json);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    // Error type 4 is sent even when the array is empty, for example when every
                    // item was skipped as Null.
                    this.reportError(4, adSlot.adId, jsons);
                }
                Message msg = new Message();
                msg.obj = adSlot;
                // hasCandidates is true when the group had items but none was picked, which is
                // reported as a limit (onLimit); without a configured group the listener gets
                // onNoData.
                if (choice.hasCandidates) {
                    msg.what = 9;//服务器限制
                    this.getHandler().sendMessage(msg);
                } else {
                    msg.what = 1;//无广告
                    this.getHandler().sendMessage(msg);
                }
                return;
            }
        }

        try {
            // A closed position stops the show with a no-ad reply and error type 1; the fallback
            // path forces positionOpen to true, so it never stops here.
            if (!choice.positionOpen) {
                callMainThreadMessage = adSlot.type + " , 当前位置(渠道)的广告不能显示(服务器控制) , " + adSlot.adId;
                // The message carries the slot, so the handler tells its listener of no ad.
                this.getHandler().sendMessage(this.getHandler().obtainMessage(1, adSlot));
                Logger.logWarning(callMainThreadMessage);
                this.reportError(1, adSlot.adId, null);
                return;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }


        AdManager.getInstance().recordEvent(choice.channel,
                adSlot.adId, adSlot.type == AdType.Video ? "Video" : "Ad");
        AdChannel managerInst = ChannelScheduler.managerOf(choice.channel);
        // Switches on the slot's current type; after the fallback that type has been rewritten to
        // AD.
        switch (adSlot.type) {
            case AD:
                // For an interstitial, onAdLoaded is called only when the slot is rewarded, before
                // the channel is asked to show.
                if(adSlot.rewarded) com.group.gp.lt.ad.AdManager.onAdLoaded(choice.channel, adSlot.type);
                ChannelScheduler.managerOf(choice.channel).showAd(adSlot.adId);
                break;
            case Video:
                if (!usingAdFallback) {
                    com.group.gp.lt.ad.AdManager.onAdLoaded(choice.channel, adSlot.type);
                    managerInst.showVideo(adSlot.adId);
                } else {
                    com.group.gp.lt.ad.AdManager.onAdLoaded(choice.channel, adSlot.type);
                    managerInst.showAd(adSlot.adId);
                }
                break;
            case Banner:
                ChannelScheduler.managerOf(choice.channel).showBanner(adSlot.adId);
                break;
            case Null:
            default:
                break;
        }

    }

    /**
     * Result of chooseChannel: the picked channel (Null when none), whether the position is open,
     * and whether the group had any items at all.
     */
    private class ChannelChoice {
        // 当前位置是否允许展示(服务器控制)
        public boolean positionOpen;
        // 是否配置了渠道
        public boolean hasCandidates = true;
        // 渠道选中
        public ChannelType channel;
    }

    public int facebookEnabled = 0;

    public int admobEnabled = 1;

    // 视频改用插屏展示
    public boolean usingAdFallback = false;

    /**
     *
     * @param errorType 错误类型
     * @param position   位置
     * @param data      错误详细信息
     */
    public void reportError(int errorType,int position,JSONArray data) {
        // Sends error_type, position, optional data and send_time in epoch milliseconds. Types
        // used in this file: 1 position closed, 3 reward cooldown, 4 no usable channel. A
        // JSONException is printed and the partly filled object is still sent.
        JSONObject json=new JSONObject();
        try {
            json.put("error_type",errorType);
            json.put("position",position);
            if(data!=null) json.put("data",data);
            json.put("send_time",System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogSender.getInstance(com.group.gp.lt.ad.AdManager.getActivity()).sendShowAdLog(json);
    }

    /**
     * Parses the config that fetchNetData stored in SharedPreferences. If nothing is stored, it
     * reads local data keyed by the part of cgId after the first underscore: "ab_12" gives "12",
     * and a cgId with no underscore gives "". Any parse error is logged and stops the rest of the
     * parsing.
     */
    public void loadConfig() {
            // The flag is set before parsing, so it stays set even when the method returns early
            // inside the try.
            if (requesting) {
                Logger.logDebug("正在请求数据中，不需要重复请求...");
                return;
            }
            requesting=true;
        try {
            netData = com.group.gp.lt.ad.AdManager.getActivity().getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE).getString(NET_DATA,"");
            if (netData==null || "".equals(netData)) {
                String cgId= AdLogStore.getCgId(com.group.gp.lt.ad.AdManager.getActivity());
                if (cgId == null||cgId.equals("")||!cgId.contains("_")) cgId="";
                else cgId=cgId.split("_")[1];
                netData = CacheKeys.readLocalData(com.group.gp.lt.ad.AdManager.getActivity(),cgId);
                Logger.logWarning("Local Data => " + netData);
            }else {
                Logger.logWarning("SharedPreferences Data => " + netData);
            }
            // With no data at all, it returns with dataLoaded still false.
            if (netData==null || "".equals(netData)) return;
            JSONObject json=new JSONObject(netData);
            if (!json.has("status")) return;
            // dataLoaded depends only on the presence of "status"; its value decides below whether
            // anything is applied.
            dataLoaded = true;
            int status=JsonUtil.getInt(json,"status",0);
            // Only status 1 applies settings; any other status leaves groups, placements and SDK
            // fields unchanged.
            if (status == 1) {
                //sdk 参数
                if (json.has("is_vip"))
                    Sdk4Unity.isVip = json.getInt("is_vip") == 1;
                if (json.has("first_start_time"))
                    Sdk4Unity.first_start_time = json.getInt("first_start_time");
                if (json.has("next_show_time"))
                    Sdk4Unity.next_show_time = json.getInt("next_show_time");
                if (json.has("video_interval_time"))
                    Sdk4Unity.video_next_show_time = json.getInt("video_interval_time");
                if (json.has("ad_init_amount"))
                    Sdk4Unity.ad_init_amount = json.getInt("ad_init_amount");
                if (json.has("video_init_amount"))
                    Sdk4Unity.video_init_amount = json.getInt("video_init_amount");
                if (json.has("ad_init_delay"))
                    Sdk4Unity.ad_init_delay = json.getInt("ad_init_delay");
                if (json.has("video_init_delay"))
                    Sdk4Unity.video_init_delay = json.getInt("video_init_delay");
                // Each entry looks like "id@key=value|key=value": "7@a=1|b=2" adds a→1 and b→2. A
                // key already in overrides, from an earlier entry or call, keeps its old value. An
                // entry without "@" or "=" throws and skips everything after it, including
                // coverParam and data.
                if (json.has("ad_control")) {
                    JSONArray jsonArray = json.getJSONArray("ad_control");
                    String id = "";
                    String key = "";
                    String value = "";
                    AdConfig2.selectedId = -1;
                    // 每项格式为 id@key=value|key=value，先出现的 key 优先
                    for (int i = 0; i < jsonArray.length(); i++) {
                        id = jsonArray.getString(i);
                        id = id.split("@")[1];
                        String[] splits = id.split("\\|");
                        for (int t = 0; t < splits.length; t++) {
                            key = splits[t].split("=")[0].trim();
                            value = splits[t].split("=")[1].trim();
                            if (!AdConfig2.overrides.containsKey(key))
                                AdConfig2.overrides.put(key, value);
                        }
                    }
                    TestInfoReporter.reportMetaKeys();
                }

                // Each object may yield several sites, and each is stored by its siteId.
                if (json.has("coverParam")) {
                    JSONArray array = json.optJSONArray("coverParam");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            List<SiteConfig> sites = SiteConfig.parseSites(array.getJSONObject(i));
                            if (sites != null && sites.size() != 0) {
                                for (int t = 0; t < sites.size(); t++) {
                                    placements.put(sites.get(t).siteId, sites.get(t));
                                }
                            }
                        }
                    }
                }
                // Each object becomes an AdGroup stored by its type, so two objects of the same
                // type leave only the later one.
                JSONArray array = json.optJSONArray("data");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        AdGroup adGroup = new AdGroup();
                        JSONObject tmp = array.getJSONObject(i);
                        Logger.logWarning("parse data:" + tmp.toString());
                        adGroup.parseJson(tmp);
                        this.putAdGroup(adGroup);
                        if (adGroup.getAdType() == AdType.AD) {
                            // "ad_cd" is read as a string and converted from seconds, so "20"
                            // becomes 20000 ms.
                            adCdMillis = JsonUtil.getIntFromString(tmp, "ad_cd", 0) * 1000;
                        }
                    }
                    // Channels are initialised on the main thread only when at least one group was
                    // parsed.
                    this.getHandler().sendEmptyMessage(4);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * File and key shared by fetchNetData, which writes the config, and loadConfig, which reads
     * it.
     */
    private final static String SHARED_NAME="net_data_file";
    private final static String NET_DATA="net_data_key";
    private String netData = "";

    /**
     * Downloads the config on a new thread, trying at most twice until a non-empty answer comes
     * back, and stores it only when its status is 1. It does not parse groups; a later loadConfig
     * reads the stored copy.
     */
    public void fetchNetData(final Context context) {
        try {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // 最多请求两次
                    for (int i = 0; i < 2; i++) {
                        netData = new AdConfigFetcher(context).fetchAdConfig();
                        // A null result also stops the retries, because "".equals(null) is false;
                        // the null check below then returns.
                        if (!"".equals(netData)) {
                            break;
                        }
                    }
                    if (netData==null || "".equals(netData)) return;
                    //检测status==1
                    try {
                        JSONObject json=new JSONObject(netData);
                        int status=JsonUtil.getInt(json,"status",0);
                        if (status != 1) return;
                        Logger.log(netData);
                        SharedPreferences sp = context.getSharedPreferences(SHARED_NAME,Context.MODE_PRIVATE);
                        // commit writes synchronously, which is acceptable here because this runs
                        // on the background thread.
                        sp.edit().putString(NET_DATA,netData).commit();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            };
            thread.start();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }





    /**
     * State for the 优先 strategy: 1 means the next call should try the group's first item, 2 means
     * that item was just chosen and the others get a turn.
     */
    private int lastPriorityState = 1;

    /**
     * 按分组的展示模式选择渠道
     *
     * @param adType   广告类型
     * @param place    广告位id
     * @param preferCh 首选渠道
     */
    public ChannelChoice chooseChannel(AdType adType, int place,
                                       ChannelType preferCh) {
        // Without items for this type, the result stays an empty channel with the position closed
        // and no candidates, which dispatchShow answers with a no-ad message.
        ChannelChoice ret = new ChannelChoice();
        ret.channel = ChannelType.Null;
        ret.positionOpen = false;
        ret.hasCandidates = false;
        if (this.hasAdsOf(adType)) {
            AdGroup adGroup = adGroups.get(adType);
            try {
                // dispatchShow treats a closed position as "blocked by server". If the check
                // throws, the position is treated as open.
                ret.positionOpen = adGroup.isPositionShown(place);
            } catch (Exception e) {
                ret.positionOpen = true;
                Logger.logException(e);
            }
            ArrayList<AdItem> ads = adGroup.getItems();
            // True whenever the group has items, even if none of them passes the filters below.
            ret.hasCandidates = ads.size() > 0;
            ArrayList<AdItem> active = new ArrayList<AdItem>();
            //首选
            if (preferCh != ChannelType.Null) {
                for (AdItem item : ads) {
                    if (item.getChannelType() == preferCh) {
                        //日限量是否超过
                        if (countToday(preferCh, adType) >= item.getLimit()) {
                            //如果超才用其他渠道
                            preferCh = ChannelType.Null;
                        }
                        break;
                    }
                }
            }
            // Each strategy builds active from items whose channel is not Null, matches any
            // preference, is under its daily limit and whose scheduler can show.
            switch (adGroup.getStrategy()) {
                case 概率:
                    // Weighted random pick: with weights A=2 and B=3 the total is 5, so next
                    // values 0–1 pick A and 2–4 pick B.
                    int totalWeight = 0;
                    //算渠道概率和limit
                    for (AdItem item : ads) {
                        ChannelType channelType = item.getChannelType();
                        if (channelType == ChannelType.Null) continue;
                        if (preferCh == ChannelType.Null || channelType == preferCh) {
                            if (countToday(channelType, adType) < item.getLimit()) {
                                if (ChannelScheduler.managerOf(channelType).canShow(adType)) {
                                    totalWeight += item.getWeight();
                                    active.add(item);
                                }
                            }
                        }
                    }
                    // A total weight of 0 leaves the channel empty even when items are active.
                    if (active.size() > 0 && totalWeight > 0) {
                        Random random = new Random();
                        int next = random.nextInt(totalWeight);
                        int lastStartPos = 0;
                        for (AdItem item : active) {
                            lastStartPos += item.getWeight();
                            if (next < lastStartPos) {
                                ret.channel = item.getChannelType();
                                break;
                            }
                        }
                    }
                    break;
                // 顺序 picks the active item with the largest weight, and ties go to the earlier
                // item: weights 1, 5, 5 pick the second item. Since maxValue starts at 0,
                // all-negative weights match nothing.
                case 顺序:
                    for (AdItem item : ads) {
                        ChannelType channelType = item.getChannelType();
                        if (channelType == ChannelType.Null)
                            continue;
                        if (preferCh == ChannelType.Null || channelType == preferCh) {
                            if (countToday(channelType, adType) < item.getLimit()) {
                                if (ChannelScheduler.managerOf(channelType).canShow(adType)) {
                                    active.add(item);
                                }
                            }
                        }
                    }
                    if (active.size() > 0) {
                        ArrayList<AdItem> maxArr = new ArrayList<AdItem>();

                        int maxValue = 0;
                        for (int i = 0; i < active.size(); i++) {
                            AdItem item = active.get(i);
                            maxArr.add(item);
                            maxValue = Math.max(maxValue, item.getWeight());
                        }
                        for (AdItem item : maxArr) {
                            if (maxValue == item.getWeight()) {
                                ret.channel = item.getChannelType();
                                break;
                            }
                        }
                    }
                    break;
                // 切换 leaves sprinkle out of the main pass and uses it only when no other channel
                // qualifies.
                case 切换:
                    // 选优先级最高的渠道，选中后优先级减1，sprinkle 作保底
                    int maxPriority = Integer.MIN_VALUE;
                    for (AdItem item : ads) {
                        ChannelType channelType = item.getChannelType();
                        if (channelType == ChannelType.sprinkle)
                            continue;
                        if (channelType == ChannelType.Null)
                            continue;
                        if (preferCh == ChannelType.Null || channelType == preferCh) {
                            if (countToday(channelType, adType) < item.getLimit()) {
                                if (ChannelScheduler.managerOf(channelType).canShow(adType)) {
                                    maxPriority = Math.max(maxPriority, item.priority);
                                    active.add(item);
                                }
                            }
                        }
                    }
                    if (active.size() > 0) {
                        ArrayList<AdItem> maxArr = new ArrayList<AdItem>();
                        int maxValue = Integer.MIN_VALUE;
                        for (int i = 0; i < active.size(); i++) {
                            AdItem item = active.get(i);
                            // Because maxPriority is the maximum, this keeps only the items tied at
                            // the top priority. Decrementing the chosen item's priority lets the next
                            // tied item win on the following call.
                            if (item.priority >= maxPriority) {
                                maxArr.add(item);
                                maxValue = Math.max(maxValue, item.getWeight());
                            }
                        }
                        // Example: A and B both at priority 3 with equal weight, so A wins and
                        // drops to 2; on the next call only B is at the top and it wins.
                        for (AdItem item : maxArr) {
                            if (maxValue == item.getWeight()) {
                                ret.channel = item.getChannelType();
                                item.priority--;
                                break;
                            }
                        }
                    } else {
                        // 没有可用渠道时用 sprinkle 保底
                        for (AdItem item : ads) {
                            // Sprinkle fallback: the loop does not break, so if several sprinkle
                            // items qualify, the last one wins. Priorities are not changed here.
                            ChannelType channelType = item.getChannelType();
                            if (channelType == ChannelType.sprinkle) {
                                if (channelType == ChannelType.Null)
                                    continue;
                                if (preferCh == ChannelType.Null || channelType == preferCh) {
                                    if (countToday(channelType, adType) < item.getLimit()) {
                                        if (ChannelScheduler.managerOf(channelType).canShow(adType)) {
                                            ret.channel = item.getChannelType();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Like 切换, but the group's first item takes every other turn while it stays
                // eligible.
                case 优先:
                    // 同切换，但第一个渠道与其他渠道交替展示
                    int highestPriority = Integer.MIN_VALUE;
                    int maxWeightInTime = Integer.MIN_VALUE;
                    AdItem priorityItem = null;
                    for (int i = 0; i < ads.size(); i++) {
                        AdItem item = ads.get(i);
                        ChannelType channelType = item.getChannelType();
                        // The first item is remembered even if it is sprinkle, Null or ineligible;
                        // in that case active never contains it and the priority branch is
                        // skipped.
                        if (i == 0) priorityItem = item;
                        if (channelType == ChannelType.sprinkle)
                            continue;
                        if (channelType == ChannelType.Null)
                            continue;
                        if (preferCh == ChannelType.Null || channelType == preferCh) {
                            if (countToday(channelType, adType) < item.getLimit()) {
                                if (ChannelScheduler.managerOf(channelType).canShow(adType)) {
                                    highestPriority = Math.max(highestPriority, item.priority);
                                    active.add(item);
                                }
                            }
                        }
                    }
                    if (active.size() > 0) {
                        ArrayList<AdItem> maxArr = new ArrayList<AdItem>();
                        // When state is 1 and the first item is eligible, it is chosen and its
                        // priority drops by 10000 (5 becomes -9995), so it loses later priority
                        // contests in the else branch.
                        if (lastPriorityState == 1 && active.contains(priorityItem)) {
                            ret.channel = priorityItem.getChannelType();
                            priorityItem.priority -= 10000;
                        } else {
                            // Otherwise the choice works as in 切换: highest priority, then largest
                            // weight, and the winner's priority drops by one.
                            for (int i = 0; i < active.size(); i++) {
                                AdItem item = active.get(i);
                                if (item.priority >= highestPriority) {
                                    maxArr.add(item);
                                    maxWeightInTime = Math.max(maxWeightInTime, item.getWeight());
                                }
                            }
                            for (AdItem item : maxArr) {
                                if (maxWeightInTime == item.getWeight()) {
                                    ret.channel = item.getChannelType();
                                    item.priority--;
                                    break;
                                }
                            }
                        }
                    } else {
                        for (AdItem item : ads) {
                            ChannelType channelType = item.getChannelType();
                            if (channelType == ChannelType.sprinkle) {
                                if (channelType == ChannelType.Null)
                                    continue;
                                if (preferCh == ChannelType.Null || channelType == preferCh) {
                                    if (countToday(channelType, adType) < item.getLimit()) {
                                        if (ChannelScheduler.managerOf(channelType).canShow(adType)) {
                                            ret.channel = item.getChannelType();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Compares channel types, so picking another item with the same channel as the
                    // first item also sets state 2. hasAdsOf guarantees at least one item, so
                    // priorityItem is not null.
                    if (ret.channel == priorityItem.getChannelType()) {
                        lastPriorityState = 2;
                    } else {
                        lastPriorityState = 1;
                    }
                    break;
                default:
                    break;
            }
        }
        return ret;
    }

    /**
     * Counter key is channel name plus "_" plus the AdType name. The day is formatted as
     * yyyy-MM-dd in the device's default time zone. On the first call of a new day the stored date
     * is replaced and the count reset to 0, which is returned. Exceptions give 0.
     */
    public int countToday(ChannelType channelType, AdType adType) {
        int count = 0;
        try {
            String channelName = channelType.GetName();
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            String key = channelName + "_" + adType.name();
            String recordDate = AdConfig2.getString("ad_info_time_" + key, "");
            if (!recordDate.equals(today)) {
                AdConfig2.putString("ad_info_time_" + key, today);
                AdConfig2.putInt("ad_info_" + key, 0);
            } else {
                count = AdConfig2.getInt("ad_info_" + key, 0);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return count;
    }

    /**
     * Reads the count through countToday, which resets it on a new day, stores it plus one, and
     * then bumps the position counter.
     */
    public void recordEvent(ChannelType channelType, AdType adType, int place) {
        try {
            int oldValue = countToday(channelType, adType);
            AdConfig2.putInt("ad_info_" + channelType + "_" + adType.name(), oldValue + 1);
            this.incrementPosition(place);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * 今日广告位次数
     * @param place 广告位id
     */
    public int getPositionCount(int place) {
        // Counts are stored per day under "position_" + place + "_" + date, so each day starts
        // from 0 without any reset step; keys from earlier days are not removed.
        int count = 0;
        try {
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            String key = "position_" + place + "_" + today;
            count = AdConfig2.getInt(key, 0);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return count;
    }

    /**
     * Always returns 0; the new count is only stored, not returned.
     */
    public int incrementPosition(int place) {
        try {
            int oldValue = getPositionCount(place);
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            String key = "position_" + place + "_" + today;
            AdConfig2.putInt(key, oldValue + 1);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return 0;
    }

    public void recordEvent(ChannelType channel, int place, String channelAdKey) {
    }

    /**
     * 播放失败
     */
    public void notifyPlayFailed(AdType adType, int place) {
        // If no slot was cached for this type and place, the message carries null and the Handler
        // skips the listener.
        AdSlot request = this.findRequest(adType, place);
        Message msg = new Message();
        msg.what = 5;
        msg.obj = request;
        this.getHandler().sendMessage(msg);
    }

    /**
     * 播放成功
     */
    public void notifyPlaySuccess(AdType adType, int place) {

        AdSlot request = this.findRequest(adType, place);
        // Only a rewarded interstitial stamps lastRewardTime; videos and unrewarded ads do not.
        if (request != null && request.type == AdType.AD && request.rewarded) {
            this.lastRewardTime = System.currentTimeMillis();
        }
        Message msg = new Message();
        msg.what = 6;
        msg.obj = request;
        this.getHandler().sendMessage(msg);
    }
    //广告显示
    public void notifyShown(AdSlot adSlot) {
        // Used by the show methods once AdConfig2.loaded is true; the listener gets onShown on the
        // main thread.
        Message msg = new Message();
        msg.what = 8;
        msg.obj = adSlot;
        this.getHandler().sendMessage(msg);
    }

    /**
     * Bound to the main looper, so every listener call and dispatchShow run on the UI thread.
     * Codes: 1 no data, 2 dispatch, 4 initialise channels, 5 play failed, 6 play succeeded, 8
     * shown, 9 limit reached.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message message) {
                    // Senders put either an AdSlot or null in obj; message 4 carries null, and
                    // each listener case checks for it.
                    AdSlot req = (AdSlot) message.obj;
                    switch (message.what) {
                        case 1:
                            if (req != null && req.listener != null) {
                                req.listener.onNoData(req.type.value);
                            }
                            // With no data loaded and no groups, a "no ad" result loads the
                            // config.
                            if (!dataLoaded && !hasAdsOf(AdType.Null)){
                                com.group.gp.lt.ad.AdManager.loadConfig();
                            }
                            break;
                        case 2:
                            dispatchShow(req);
                            break;
                        case 4:
                            // Posted by loadConfig after groups are stored, so channels are set up
                            // from the parsed config.
                            ChannelScheduler.initAdChannels();
                            break;
                        case 5:
                            if (req != null && req.listener != null) {
                                Logger.logDebug("播放失败");
                                req.listener.onFail(req.type.value);
                            }
                            break;
                        case 6:
                            if (req != null && req.listener != null) {
                                Logger.logDebug("播放成功");
                                req.listener.onSuccess(req.type.value);
                            }
                            break;
                        case 8:
                            if (req != null && req.listener != null) {
                                req.listener.onShown(req.type.value);
                            }
                            break;
                        case 9:
                            if (req != null && req.listener != null){
                                req.listener.onLimit(req.type.value);
                            }
                            break;
                    }
                    super.handleMessage(message);
                }
            };
        }
        return handler;
    }
}
