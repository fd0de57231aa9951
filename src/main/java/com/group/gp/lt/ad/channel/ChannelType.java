/*
 * Maps ad channel names from configuration to channel singletons. ParseType turns a config string
 * into a constant, Manager returns that constant's AdChannel, and GetName gives back the config
 * string that the scheduler compares. Constants without their own case in Manager fall back to
 * DefaultChannel.
 */
package com.group.gp.lt.ad.channel;

import com.group.gp.lt.ad.channel.admob.AdMobChannel;
import com.group.gp.lt.ad.channel.adsprinkle.SprinkleChannel;
import com.group.gp.lt.ad.channel.applovin.AppLovinAdChannel;
import com.group.gp.lt.ad.channel.facebook.FacebookAdChannel;
import com.group.gp.lt.ad.channel.mintegral.MintegralChannel;
import com.group.gp.lt.ad.channel.unity.UnityChannel;
import com.group.gp.lt.ad.channel.vungle.VungleAdChannel;

import java.util.Locale;

/**
 * Lower-case constant names let ParseType map config strings through valueOf.
 */
public enum ChannelType {
	/**
	 * The scheduler reads Null as an empty queue, and addChannel refuses it.
	 */
	Null(""),vungle("vungle"),unity("unity"),sprinkle("sprinkle"),
	facebook("facebook"),admob("admob"),adcolony("adcolony"),applovin("applovin"),
	mintegral("mintegral"),mopub("mopub");

	private String _name = "";
	
	/**
	 * Null, adcolony and mopub all reach the default branch and get DefaultChannel.
	 */
	public AdChannel Manager(){
		AdChannel manager;
		switch(this){
			case facebook:
				manager = FacebookAdChannel.getInstance();
				break;
			case admob:
				manager = AdMobChannel.getInstance();
				break;
			case vungle:
				manager = VungleAdChannel.getInstance();
				break;
			case unity:
				manager = UnityChannel.getInstance();
				break;
			case sprinkle:
				manager = SprinkleChannel.getInstance();
				break;
			case mintegral:
				manager = MintegralChannel.getInstance();
				break;
			case applovin:
				manager = AppLovinAdChannel.getInstance();
				break;

			default:
				manager = DefaultChannel.getInstance();
		}
		return manager;
	}
	
	private ChannelType(String value){
		this._name = value;
	}

	/**
	 * Matches the constant's name for every constant but Null.
	 */
	public String GetName(){
		return this._name;
	}
	
	/**
	 * Lower-cases with the root locale before valueOf, so the device's language does not change
	 * the name; unknown or null names yield Null instead of throwing.
	 */
	public static ChannelType ParseType(String typeName){
		try{
			return ChannelType.valueOf(typeName.toLowerCase(Locale.ROOT));
		}
		catch(Exception ex){
			// After the trace is printed, control falls through to return Null.
			ex.printStackTrace();
		}
		 return ChannelType.Null;
	}
	
}
