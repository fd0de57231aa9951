/*
 * Holds one ad group's settings, filled from a JSON object by parseJson: id, pop strategy, ad
 * type, price, channel names, per-position display weights and weighted channel items. Integer
 * codes from the JSON are turned into enums by Parse and setStrategy. While the items are parsed,
 * each item's channel type is registered with ChannelScheduler under the group's ad type, and
 * groups whose ad_type is 2 also copy two show flags into AdManager. isPositionShown draws against
 * the stored weight for a position.
 */
package com.group.gp.lt.ad.config;

import com.group.gp.log.Logger;
import com.group.gp.lt.ad.channel.ChannelScheduler;
import com.group.gp.lt.ad.manager.AdManager;
import com.group.gp.lt.ad.state.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdGroup {
	
	private int id;
	private PopStrategy strategy;
	private AdType adType;
	private float price;

	private ArrayList<AdItem> items;
	private ArrayList<String> channelNames;

	/**
	 * Maps a position to its display weight in parts per thousand, filled from position_detail.
	 */
	private HashMap<Integer, Integer> positionWeights = new HashMap<Integer, Integer>();
	
	private boolean displayEnabled = true;
	
	public enum AdType {
		Null(-1), AD(0), Video(1), Banner(2);
		public int value = 0;
		AdType(int val) {
			value = val;
		}
		
		/**
		 * The config codes are shifted from the enum values: code 1 gives AD (value 0), 2 gives
		 * Video (value 1), 3 gives Banner (value 2), and any other code gives Null.
		 */
		public static AdType Parse(int type) {
			if (type == 1) {
				return AD;
			} else if (type == 2) {
				return Video;
			} else if (type == 3) {
				return Banner;
			} else {
				return Null;
			}
		}
	}

	public enum PopStrategy {
		概率, 顺序, 切换, 优先

	}

	public AdGroup() {
		channelNames = null;
	}

	public void setId(int id) {
		this.id = id;
	}

	public PopStrategy getStrategy() {
		return strategy;
	}

	/**
	 * Codes 1 to 4 map to the four strategies in declaration order. Any other code leaves the
	 * strategy unchanged, which is null on a new group.
	 */
	private void setStrategy(int strategy) {
		if (strategy == 1) {
			this.strategy = PopStrategy.概率;
		} else if (strategy == 2) {
			this.strategy = PopStrategy.顺序;
		} else if (strategy == 3) {
			this.strategy = PopStrategy.切换;
		} else if (strategy == 4) {
			this.strategy = PopStrategy.优先;
		}
	}

	public AdType getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = AdType.Parse(adType);
	}

	public void setChannelNames(ArrayList<String> channels) {
		// Copies the given names into a new list, so later changes to the caller's list are not
		// seen here.
		channelNames = new ArrayList<String>();
		channelNames.addAll(channels);
	}
	
	public void setDisplay(int enabled) {
		displayEnabled = enabled > 0;
	}
	
	public ArrayList<AdItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<AdItem> items) {
		this.items = items;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public void parseJson(JSONObject data) {
		try {
			setId(JsonUtil.getIntFromString(data, "id", 0));
			setStrategy(JsonUtil.getIntFromString(data, "pop_type", 0));
			setAdType(JsonUtil.getIntFromString(data, "ad_type", 0));
			setPrice(JsonUtil.getFloat(data, "ad_price", 0));

			// Code 2 parses to Video, so the two show flags are read only for video groups.
			if (JsonUtil.getIntFromString(data, "ad_type", 0) == 2){
				if(data.has("fb_is_show")){
					AdManager.getInstance().facebookEnabled = data.getInt("fb_is_show");
				}
				
				if(data.has("admob_is_show")){
					AdManager.getInstance().admobEnabled = data.getInt("admob_is_show");
				}
			}
			
			if (data.has("channel_id")) {
				String channels = data.getString("channel_id");
				if (!"".equals(channels)) {
					// The value is split on '|'; for example, "a|b" gives [a, b].
					String[] channelArr = channels.split("\\|");
					if (channelArr != null && channelArr.length != 0) {
						ArrayList<String> channelList = new ArrayList<String>();
						for (int i = 0; i < channelArr.length; ++i) {
							channelList.add(channelArr[i]);
						}
						setChannelNames(channelList);
					}

				}
			}
			
			setDisplay(JsonUtil.getIntFromString(data, "display", 1));
			
			//设置展示frequency
			try {
				// This block has its own catch, so a bad position_detail is logged and parsing
				// continues with channels and items.
				if (data.has("position_detail")) {
					JSONArray positionArray = data
							.getJSONArray("position_detail");
					if (positionArray != null && positionArray.length() != 0) {
						for (int i = 0; i < positionArray.length(); ++i) {
							String pos = positionArray.get(i)
									.toString();
							if (!"".equals(pos)) {
								// Each entry has the form key_weight. For example, "3_250" stores
								// weight 250 for position 3. An entry with a non-numeric part is
								// skipped, and a repeated key keeps the last weight.
								String[] subStrs = pos.split("_");
								if (subStrs != null && subStrs.length > 1) {
									int key = 0;
									int weight = 0;
									try {
										key = Integer.parseInt(subStrs[0]);
										weight = Integer
												.parseInt(subStrs[1]);
									} catch (Exception e) {
										Logger.logException(e);

										continue;
									}

									positionWeights.put(key, weight);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				Logger.logException(e);
			}

			// 获取AD详情
			if (data.has("ad_detail")) {
				JSONArray subitems = data.getJSONArray("ad_detail");
				if (subitems != null && subitems.length() > 0) {
					ArrayList<AdItem> res = new ArrayList<AdItem>();
					for (int i = 0; i < subitems.length(); ++i) {
						String value = subitems.getString(i);
						if (value.contains("_")) {
							AdItem item = new AdItem();
							// The item is added before its parts are checked, so an entry with
							// fewer than three parts still yields an item with default fields and
							// no channel registration.
							res.add(item);
							String[] items = value.split("_");
							if(items.length >= 3){
								item.setChannelName(items[0]);
								// A non-numeric weight or limit throws to the outer catch, which
								// skips setItems, so no items are stored from this call.
								item.setWeight(Integer.parseInt(items[1]));
								item.setLimit(Integer.parseInt(items[2]));
								
								if(getAdType() == AdType.Video){
									ChannelScheduler.addChannel(AdType.Video, item.getChannelType());
								} else if(getAdType() == AdType.AD){
									ChannelScheduler.addChannel(AdType.AD, item.getChannelType());
								}else if(getAdType() == AdType.Banner){
									ChannelScheduler.addChannel(AdType.Banner, item.getChannelType());
								}
							}
						}
					}
					// Items are replaced only when ad_detail is present and non-empty.
					setItems(res);
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	// weight is per mille: shown when it exceeds a random value in [0, 1000)
	public boolean isPositionShown(int position) {
		boolean ret = false;
		
		if(positionWeights.containsKey(Integer.valueOf(position))){
			// For example, weight 250 returns true for 250 of the 1000 possible draws (0 to 249),
			// a 25% chance. A weight of 1000 or more always passes, and 0 or less never does.
			int r = new Random().nextInt(1000);
			int weight = positionWeights.get(Integer.valueOf(position));
			ret = weight > r;
		}
		
		return ret;
	}
}
