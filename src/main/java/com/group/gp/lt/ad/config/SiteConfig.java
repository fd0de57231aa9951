/*
 * Turns one JSON object into a list of site settings. ext_site holds comma-separated site ids, and
 * every resulting SiteConfig shares the type, probability flag, channel, limit and cooldown read
 * from the other ext_ keys.
 */
package com.group.gp.lt.ad.config;

import com.group.gp.lt.ad.channel.ChannelType;
import com.group.gp.lt.ad.config.AdGroup.AdType;
import com.group.gp.lt.ad.state.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SiteConfig {
	public int siteId;
	public AdType adType;
	public int prop = 0; //是否概率性展示
	public ChannelType channelType = ChannelType.Null; //渠道分类
	public int limit;
	public boolean cooldown = false;

	public static List<SiteConfig> parseSites(JSONObject data) {
		List<SiteConfig> ret = new ArrayList<SiteConfig>();
		try {
			//解析site参数
			String siteStr = JsonUtil.getString(data, "ext_site", "");
			List<String> sites = new ArrayList<String>();

			// Entries are not trimmed, so " 5" fails parseInt. An empty ext_site gives one empty
			// entry, which also fails, leaving an empty list.
			if (siteStr.contains(",")) {
				String[] subStrs = siteStr.split(",");
				for (int i = 0; i < subStrs.length; ++i) {
					sites.add(subStrs[i]);
				}
			} else {
				sites.add(siteStr);
			}

			for (int i = 0; i < sites.size(); ++i) {
				SiteConfig site = new SiteConfig();
				try {
					site.siteId = Integer.parseInt(sites.get(i));

					// Type codes go through AdType.Parse, so ext_type 2 means Video.
					site.adType = AdType.Parse(JsonUtil.getIntFromString(data, "ext_type", 0));
					site.prop = JsonUtil.getIntFromString(data, "ext_prop", 0);
					site.limit = JsonUtil.getIntFromString(data, "ext_limit", 0);

					//渠道分类
					String plat = JsonUtil.getString(data, "ext_plat", "");
					if (!"".equalsIgnoreCase(plat)) {
						site.channelType = ChannelType.ParseType(plat);
					}

					//展示过之后是否需要cd一次
					site.cooldown = JsonUtil.getIntFromString(data, "ext_cd", 0) == 1;

					// A site whose id does not parse is dropped without logging, and the other
					// sites are kept.
					ret.add(site);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			// Callers get null, not an empty list, when reading the object itself fails.
			ret = null;
		}

		return ret;
	}
}
