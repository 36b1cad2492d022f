/*
 * Keeps one configuration string under the key user-conf in the app's default SharedPreferences.
 * saveConf writes it unless the context is null or the string is empty, and loadConf returns it,
 * or an empty string when the context is null, the key is absent or reading throws.
 */
package com.zm.ccupdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class EvleTixUpdateConf {
	private final String USER_CONF = "user-conf";

	public void saveConf(Context ctx, String conf) {
		if (ctx == null||TextUtils.isEmpty(conf))
			return;
		try{
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
			if(sp!=null){
				SharedPreferences.Editor edit = sp.edit();
				if(edit!=null){
					edit.putString(USER_CONF, conf);
					// commit writes synchronously before saveConf returns.
					edit.commit();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return;
	}

	public String loadConf(Context ctx) {
		String conf = "";

		if (ctx == null)
			return conf;
		try{
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
			if(sp!=null){
				conf = sp.getString(USER_CONF, "");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		

		return conf;
	}
}
