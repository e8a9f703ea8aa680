/*
 * Sends a Flurry event named eventType with the parameters stored under that key in
 * DailyLearnApp.eventParams.
 */
package com.mitevan.dailylearn.model;

import com.mitevan.dailylearn.DailyLearnApp;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryManager {
	
	public static void logEvent(String eventType){
		try{
			Map<String,String> params = new HashMap<String,String>();
			// If the lookup returns null, putAll throws NullPointerException, which is caught, so
			// no event is logged.
			params.putAll((Map) DailyLearnApp.eventParams.get(eventType));
			if(params!=null){
				FlurryAgent.logEvent(eventType, params);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
