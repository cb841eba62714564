/*
 * Wraps one interstitial ad unit from the ads library and keeps it loaded. init creates the ad,
 * registers this object as its listener and starts the first load. The load callbacks set the
 * ready flag. After a close or a failed load the ad reloads at once, so a fresh ad is requested
 * after every show.
 */
package com.solrolix.game.ad.interstitial;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobInterstitial extends AdListener implements IInterstitial{
	private Activity _activity;
	private InterstitialAd _ads;
	/**
	 * Static, so it is shared by every instance even though each instance holds its own ad object.
	 */
	private static boolean _isready = false;
	
	@Override
	public String name() {
		return "admob";
	}

	@Override
	public void init(Activity activity, String id) {
		_activity = activity;
		_ads = new InterstitialAd(_activity);
		
		_ads.setAdUnitId(id);
		_ads.setAdListener(this);
		loadAd();
	}

	@Override
	public boolean isready() {
		return (_ads!=null && _isready); 
	}

	@Override
	public void show() {
		if( _ads == null ) return;
		// The ad is shown on the UI thread, because callers such as the manager may run on another
		// thread.
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_ads.show();
			}
		});
		
	}

	@Override
	public void onAdLoaded() {
		Log.d("dh","admob, onAdLoaded");
		_isready = true;
	}
	
	@Override 
	public void onAdClosed() { 
		Log.d("dh","admob, onAdClosed");
		_isready = false;
		loadAd();
	}

	@Override
	public void loadAd() {
		Log.d("dh","admob, loadAd");
		if( _ads != null){
			_ads.loadAd(new AdRequest.Builder().build());
		}
	}
	
	@Override 
	public void onAdFailedToLoad(int error) { 
		Log.d("dh","admob, onAdFailedToLoad,error="+error);
		loadAd();
	}
}
