/*
 * Holds the fields of one ad log record, set one by one, and turns them into the JSON object that
 * AdLogStore appends to its pending list.
 */
package com.group.gp.lt.ad.log;

import org.json.JSONObject;

/**
 * 日志内容类
 */

public class AdLogEntry {

    private String adCompany;
    private String adType;
    private String adPosition;
    private int sendType;
    /**
     * Defaults to empty so the image key is always written, while string fields left null are
     * dropped, because org.json's put removes a key given null.
     */
    private String image = "";

    public void setImage(String image) {
        this.image = image;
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

    public JSONObject toJson() {
        JSONObject object = null;

        try {
            object = new JSONObject();

            object.put("send_type", this.sendType);
            object.put("ad_company", this.adCompany);
            object.put("ad_type", this.adType);
            object.put("ad_position", this.adPosition);
            object.put("image", this.image);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure, toJson returns null rather than a partly filled object.
            object = null;
        }

        return object;
    }
}
