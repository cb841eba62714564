/*
 * Shows an interstitial ad from one of three networks, chosen at random by configured weights.
 * init creates each network wrapper, starts it and registers it in a static map under its name().
 * showInterstitial asks getShowOrder for a weighted order and tries each network in turn until one
 * reports ready. All state is static, so init must run before any show or readiness check.
 */
package com.solrolix.game.ad;

import android.app.Activity;
import android.util.Log;

import com.solrolix.game.ad.interstitial.AdmobInterstitial;
import com.solrolix.game.ad.interstitial.AppLovinInterstitial;
import com.solrolix.game.ad.interstitial.IInterstitial;
import com.solrolix.game.ad.interstitial.InMobiInterstitial;

import java.util.HashMap;
import java.util.Random;

public class InterstitialAdManager {
	private static Activity _activity = null;
	
	/**
	 * Keyed by each wrapper's name(); the lookups below assume the keys "inmobi", "admob" and
	 * "applovin".
	 */
	private static HashMap<String, IInterstitial> ADS = new HashMap<String, IInterstitial>();
	
	public static void init( Activity activity, IAdId adid ){
		_activity = activity;
		
		IInterstitial iinterstitial = new AdmobInterstitial();
		iinterstitial.init(_activity, AdmobIDManager.getAdmobInterstitialAdId());
		ADS.put(iinterstitial.name(), iinterstitial);
		
		iinterstitial = new InMobiInterstitial();
		iinterstitial.init(_activity,adid.getInMobiInterstitialAdId());
		ADS.put(iinterstitial.name(), iinterstitial);
		
		iinterstitial = new AppLovinInterstitial();
		iinterstitial.init(_activity, "");
		ADS.put(iinterstitial.name(), iinterstitial);
	}
	
	// Picks the first network by weighted ratio, then orders the remaining two the same way
	private static IInterstitial[] getShowOrder(){
		IInterstitial[] os = new IInterstitial[3];
		
		int inMobiratio = AdRatioManager.getInterstitialRatio("inmobi");
		int admobIratio = AdRatioManager.getInterstitialRatio("admob");
		int applovinIratio = AdRatioManager.getInterstitialRatio("applovin");
		Log.e("dh", inMobiratio+" "+admobIratio+" "+applovinIratio);
		// The sum of the three ratios must be positive, because Random.nextInt rejects a bound of
		// zero or less. Example with inmobi 2, admob 3, applovin 5: v falls in 0..9; 0-1 picks
		// inmobi, 2-4 picks admob and 5-9 picks applovin.
		int v = new Random().nextInt((inMobiratio+admobIratio+applovinIratio));
		Log.e("dh","v1="+v);
		if(v<inMobiratio){
			os[0] = ADS.get("inmobi");
			// Second draw among the two networks left, with the same weighting; for admob 3 and
			// applovin 5, v in 0..2 puts admob second.
			v = new Random().nextInt(admobIratio+applovinIratio);
			Log.e("dh","v2="+v);
			if( v < admobIratio ){
				os[1] = ADS.get("admob");
				os[2] = ADS.get("applovin");
			}else{
				os[1] = ADS.get("applovin");
				os[2] = ADS.get("admob");
			}
			
		}else if (v < inMobiratio+admobIratio){
			os[0] = ADS.get("admob");
			
			v = new Random().nextInt(inMobiratio+applovinIratio);
			Log.e("dh","v2="+v);
			if( v < inMobiratio ){
				os[1] = ADS.get("inmobi");
				os[2] = ADS.get("applovin");
			}else{
				os[1] = ADS.get("applovin");
				os[2] = ADS.get("inmobi");
			}
			
		}else{
			os[0] = ADS.get("applovin");
			
			v = new Random().nextInt(inMobiratio+admobIratio);
			Log.e("dh","v2="+v);
			if( v < inMobiratio ){
				os[1] = ADS.get("inmobi");
				os[2] = ADS.get("admob");
			}else{
				os[1] = ADS.get("admob");
				os[2] = ADS.get("inmobi");
			}
		}
		
		return os;
	}
	
	public static void showInterstitial(){
		IInterstitial[] os = getShowOrder();
		Log.e("dh","o:"+os[0].name()+","+os[1].name()+","+os[2].name());
		// Falls through to the next network only when the previous one was not ready; if none is
		// ready, nothing is shown.
		if(show(os[0])){
			
		}else if(show(os[1])){
			
		}else{
			show(os[2]);
		}
	}
	
	public static boolean isAdReady(){
		// True when any one network has an ad loaded, regardless of the configured ratios.
		return ADS.get("inmobi").isready() ||  ADS.get("admob").isready() || ADS.get("applovin").isready();
	}
	
	/**
	 * Returns whether show() was called, so the caller can move on to the next network.
	 */
	private static boolean show(IInterstitial iinterstitial){
		Log.e("dh","show ad, name="+iinterstitial.name());
		boolean result = false;
		if(iinterstitial.isready()){
			iinterstitial.show();
			result = true;
		}
		return result;
	}
}
