/*
 * Plays a rewarded-style video ad from one of two networks, ordered at random by configured
 * weights. init creates both network managers with a shared callback and stores them by name.
 * playAd tries the weighted first choice, then the other. isAdReady also applies the daily play
 * limit, and only the "vungle" entry receives activity resume and pause events.
 */
package com.solrolix.game.ad;

import android.app.Activity;
import android.util.Log;

import com.solrolix.game.ad.video.AbstractVideoAd;
import com.solrolix.game.ad.video.ApplovinManager;
import com.solrolix.game.ad.video.VideoAdCallback;
import com.solrolix.game.ad.video.VungleManager;

import java.util.HashMap;
import java.util.Random;

public class VideoAdManager {
	
	private static HashMap<String, AbstractVideoAd> ADS = new HashMap<String, AbstractVideoAd>(); 
	
	public static void init( Activity activity, IAdId adid, VideoAdCallback callback ){
		VungleManager vm = new VungleManager();
		vm.onCreate(activity, adid.getVungleVideoAdId(), callback);
		ADS.put(vm.name(), vm);
		
		ApplovinManager am = new ApplovinManager();
		am.onCreate(activity, "", callback);
		ADS.put(am.name(), am);
	}
	

	private static AbstractVideoAd[] getShowOrder(){
		AbstractVideoAd[] os = new AbstractVideoAd[2];
		
		int vratio = AdRatioManager.getVideoRatio("vungle");
		int aratio = AdRatioManager.getVideoRatio("applovin");
		
		Log.e("dh", vratio+" "+aratio);
		
		// Example with vungle 1 and applovin 3: value falls in 0..3, and only 0 puts vungle first.
		// The sum must be positive for nextInt.
		int value = new Random().nextInt(vratio + aratio);
		Log.e("dh","value="+value);
		
		if( value < vratio ){
			os[0] = ADS.get("vungle");
			os[1] = ADS.get("applovin");
			Log.e("dh","vungle, applovin");
		}else{
			os[1] = ADS.get("vungle");
			os[0] = ADS.get("applovin");
			Log.e("dh","applovin, vungle");
		}
		return os;
	}
	
	/**
	 * Does not consult the daily limit; callers are expected to check isAdReady first. If neither
	 * network is ready, nothing plays.
	 */
	public static void playAd( ){
		AbstractVideoAd[] os = getShowOrder();
		if( os[0].isAdReady() ){
			os[0].showVideoAd();
		}else if(os[1].isAdReady()){
			os[1].showVideoAd();
		}
	}
	
	public static boolean isAdReady(){
		// The daily limit is checked first, so no network is queried once today's quota is used.
		boolean result = VideoLimitManager.shouldDisplay();
		if( !result ) return result;
		result = ADS.get("vungle").isAdReady() || ADS.get("applovin").isAdReady();
		return result;
	}
	
	public static void onResume(){
		ADS.get("vungle").onResume();
	}
	
	public static void onPause(){
		ADS.get("vungle").onPause();
	}
}
