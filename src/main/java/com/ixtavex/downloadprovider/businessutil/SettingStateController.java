/*
 * Keeps app settings in one private SharedPreferences file through a single shared instance.
 * Callers fetch the instance, call setContext, then read or write typed values by key; each
 * accessor reopens the file from the stored context. Reads fall back to fixed defaults when a key
 * is absent, and writes use commit, so they finish before the setter returns.
 */
package com.ixtavex.downloadprovider.businessutil;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingStateController {

	/**
	 * Created lazily in getInstance and never replaced, so all callers share one stored context.
	 */
	private static SettingStateController mInstance = null;
	private Context mContext;
	
    private static final String SETTINGSTATE_NAME = "settingstate";
    
    private static final String TAG = "SettingStateController";
    
    private static final String NAME_STATE_SOUND = "sound_onoff";
    private static final boolean DEFAULT_STATE_SOUND = true; 
    
	private SettingStateController(){}
	
	public static SettingStateController getInstance(){
		
		// The lock on the constant TAG string keeps two threads from each creating an instance.
		synchronized (TAG) {
			if(mInstance == null){
				mInstance = new SettingStateController();
			}
		}
		return mInstance;
	}
	/**
	 * A null argument is ignored, so an earlier context stays; any accessor called before a
	 * non-null context is set throws NullPointerException.
	 */
	public void setContext(Context context){
		
		if(context != null){
			mContext = context;
		}
		
	}

	public boolean isSoundOn(){
		
		// Every accessor opens the same file, so keys share one namespace.
		SharedPreferences sp = mContext.getSharedPreferences(SETTINGSTATE_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(NAME_STATE_SOUND, DEFAULT_STATE_SOUND);
	}
	/**
	 * Writes the same key isSoundOn reads, so setBoolean with "sound_onoff" has the same effect.
	 */
	public void setSound(boolean b){
		SharedPreferences sp = mContext.getSharedPreferences(SETTINGSTATE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(NAME_STATE_SOUND, b);
		editor.commit();
	}
	//for all boolean,default false
	public boolean getBoolean(String name) {
		SharedPreferences sp = mContext.getSharedPreferences(SETTINGSTATE_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(name, false);
	}
	public boolean getBoolean(String name, boolean defValue) {
		SharedPreferences sp = mContext.getSharedPreferences(SETTINGSTATE_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(name, defValue);
	}
	
	/**
	 * The boxed b is unboxed for putBoolean, so a null b throws NullPointerException.
	 */
	public void setBoolean(String name, Boolean b){
		SharedPreferences sp = mContext.getSharedPreferences(SETTINGSTATE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(name, b);
		editor.commit();
	}
	
	/**
	 * Returns -1 for a missing key, so a stored -1 cannot be told apart from no value.
	 */
	public int getInt(String name){
		SharedPreferences sp = mContext.getSharedPreferences(SETTINGSTATE_NAME, Context.MODE_PRIVATE);
		return sp.getInt(name, -1);
	}
	public void setInt(String name,int value){
		
		SharedPreferences sp = mContext.getSharedPreferences(SETTINGSTATE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(name,value);
		editor.commit();
	}
	
	public String getString(String name){
		SharedPreferences sp = mContext.getSharedPreferences(SETTINGSTATE_NAME, Context.MODE_PRIVATE);
		return sp.getString(name, null);
	}
	public void setString(String name,String value){
		
		SharedPreferences sp = mContext.getSharedPreferences(SETTINGSTATE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(name,value);
		editor.commit();
	}

}
