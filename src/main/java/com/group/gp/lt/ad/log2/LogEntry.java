/*
 * Holds one ad timing event and serializes it to JSON. send_type is always written; each other
 * field is written only when set, meaning non-null and non-empty for strings and greater than zero
 * for times.
 */
package com.group.gp.lt.ad.log2;

import java.util.HashMap;

import org.json.JSONObject;

public class LogEntry {

    public static HashMap<String, Long> timestamps = new HashMap<String, Long>();
    public static HashMap<String, String> extras = new HashMap<String, String>();
    /**
     * Always written, so an unset value appears as 0.
     */
    private int sendType;
    private String adCompany;
    private String adType;
    private String adPosition;
    private String gameStart;

    /**
     * Zero means unset, and toJson omits any time that is not positive.
     */
    private long initStartTime = 0;
    private long initEndTime = 0;
    private long presentTime = 0;

    public void setPresentTime(long presentTime) {
        this.presentTime = presentTime;
    }

    public void setInitEndTime(long initEndTime) {
        this.initEndTime = initEndTime;
    }

    public void setInitStartTime(long initStartTime) {
        this.initStartTime = initStartTime;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public void setAdCompany(String adCompany) {
        this.adCompany = adCompany;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setAdPosition(String adPosition) {
        this.adPosition = adPosition;
    }

    public void setGameStart(String gameStart) {
        this.gameStart = gameStart;
    }

    public void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    /**
     * Like the other times, it is left out of the JSON unless it is positive.
     */
    private long startTimeStamp;

    /**
     * Builds a new object on each call and returns null if any put throws, so callers must handle
     * null. With only sendType 2 and adType "video" set, the result is
     * {"send_type":2,"ad_type":"video"}.
     */
    public JSONObject toJson() {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("send_type", sendType);
            if (adCompany != null && !"".equals(adCompany)) {
                obj.put("ad_company", adCompany);
            }
            if (adType != null && !"".equals(adType)) {
                obj.put("ad_type", adType);
            }
            if (adPosition != null && !"".equals(adPosition)) {
                obj.put("ad_position", adPosition);
            }
            if (gameStart != null && !"".equals(gameStart)) {
                obj.put("game_start", gameStart);
            }
            if (startTimeStamp > 0) {
                obj.put("ad_startTimeStamp", startTimeStamp);
            }
            if (initStartTime > 0) {
                obj.put("ad_initStartTime", initStartTime);
            }
            if (initEndTime > 0) {
                obj.put("ad_initEndTime", initEndTime);
            }
            if (presentTime > 0) {
                obj.put("ad_presentTime", presentTime);
            }
        } catch (Exception e) {
            obj = null;
            e.printStackTrace();
        }

        return obj;
    }

}
