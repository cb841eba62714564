/*
 * Caps how many video ads play per calendar day, using two stored preference values: the date of
 * the last play and that day's play count. shouldDisplay compares the stored date with today and
 * the count with the limit. finishDisplay records one more play, and it starts the count again at
 * 1 when the stored date is not today. init must run first, because both methods read preferences
 * through the stored activity.
 */
package com.solrolix.game.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;

import com.wwcd.util.preference.DefaultPreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoLimitManager {
	private static final String PLAY_DAY_KEY = "VIDEO_PLAY_DAY_KEY";
	private static final String PLAY_TIMES_KEY = "VIDEO_PLAY_TIMES_KEY";
	private static final int DEFAULT_LIMIT_COUNT = 5;
	
	static Activity _activity ;
	
	/**
	 * Set to 5 by init; a later setLimit call overrides it until init runs again.
	 */
	static int _limit;
	
	public static void init(Activity activity){
		setLimit(DEFAULT_LIMIT_COUNT);
		_activity = activity; 
	}
	
	public static void setLimit(int limit){
		_limit = limit;
		Log.d("dh","_limit="+_limit);
	}
	
	@SuppressLint("SimpleDateFormat")
	private static String getTodayKey(){
    	// Formats with the device's default time zone, so the day boundary follows local midnight.
    	SimpleDateFormat sf_day = new SimpleDateFormat("yyyy-MM-dd");
    	String str = sf_day.format(new Date());
		return str;
	}
	
	public static boolean shouldDisplay(){	
		String lastPlayDay = DefaultPreferenceUtil.getString(_activity, PLAY_DAY_KEY,"");
		String today = getTodayKey();
		boolean shouldDisplay = true;
		// A stored date other than today means no plays yet today; the stale count is ignored
		// instead of cleared.
		if(lastPlayDay.equals(today)){
			int count = DefaultPreferenceUtil.getInt(_activity, PLAY_TIMES_KEY,0);
			
			// Example with a limit of 5: counts 0 to 4 allow a play, and a count of 5 blocks it
			// until the date changes.
			shouldDisplay = (count < _limit);
			if( shouldDisplay ){
				Log.d("dh","shouldDisplay(true), today = "+today + " play_times = "+count+", limit="+_limit);
			}else{
				Log.d("dh","shouldDisplay(false), today = "+today + " play_times = "+count+", limit="+_limit);
			}
		}else{
			Log.d("dh","shouldDisplay(true), today = "+today + " lastPlayDay = "+lastPlayDay);
		}
		return shouldDisplay;
	}
	
	public static void finishDisplay(){
		String lastPlayDay = DefaultPreferenceUtil.getString(_activity, PLAY_DAY_KEY,"");
		String today = getTodayKey();
		
		int count = 0;
		
		// On a new day the old count is dropped, so the first play of the day stores 1.
		if(lastPlayDay.equals(today)){
			count = DefaultPreferenceUtil.getInt(_activity, PLAY_TIMES_KEY,0);
		}
		
		count += 1;
		
		DefaultPreferenceUtil.setString(_activity, PLAY_DAY_KEY,today);
		DefaultPreferenceUtil.setInt(_activity, PLAY_TIMES_KEY,count);
		Log.d("dh","finishDisplay(), today = "+today + " play_times = "+count);
	}
}
