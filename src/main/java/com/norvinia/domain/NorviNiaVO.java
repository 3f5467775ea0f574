/*
 * Shared constants: preference file and key names paired with their default or allowed values, two
 * scroll message codes and a bottom height.
 */
package com.norvinia.domain;

import android.graphics.Color;

public class NorviNiaVO {
	
	public static final String SETTING = "norviniaCfg";
	public static final String FONTSIZE = "size";
	public static final float FONTSIZE_DEFAULT = 16;
	public static final String FONTCOLOR = "color";
	/**
	 * Parsed once, when the class loads, from a fixed hex colour string.
	 */
	public static final int FONTCOLOR_DEFAULT = Color.parseColor("#181816");
	public static final String INITSTATE = "initState";
	/**
	 * The init state is stored as the string "1" or "0", not as a boolean.
	 */
	public static final String INITSTATE_INITED = "1";
	public static final String INITSTATE_UNINIT = "0";
	
	public static final String TOTALSKIPBYTES = "totalSkipBytes";
	public static final String TOATLSKIPCHARS = "totalSkipChars";
	/**
	 * Two distinct codes, 0 and 1, tell scrolling apart from scrolling stopped.
	 */
	public static final int MESSAGE_SCROLLING = 0;
	public static final int MESSAGE_SCROLLSTOP = 1;
	public static final int BOTTOM_HEIGHT = 15;
	public static final String READPOSITION ="readPositionCfg";
	public static final String BACKGROUNDIMAGE ="backgroundImage";
	/**
	 * Background choices are the ints 0 and 1, unlike the view type, which is stored as a string.
	 */
	public static final int BACKGROUNDIMAGE_DAY = 0;
	public static final int BACKGROUNDIMAGE_NIGHT = 1;
	public static final String BOOKPOSITION = "saveBookPositionCfg";
	
	public static final String VIEWTYPE = "viewType";//0:为列表显示；1:为图标显示
	public static final String VIEWTYPE_LSIT = "0";//0:为列表显示
	public static final String VIEWTYPE_ICON ="1";//1:为图标显示
}
