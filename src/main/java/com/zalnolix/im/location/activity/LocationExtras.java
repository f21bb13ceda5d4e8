/*
 * Shared constants for location messages: a default zoom level, extra key names, and the two
 * halves of a static map image URL.
 */
package com.zalnolix.im.location.activity;

/**
 * 位置消息相关的常量类
 * 
 */
public interface LocationExtras {
	// 通用 extras
	int DEFAULT_ZOOM_LEVEL = 15;
	String LATITUDE = "latitude";
	String LONGITUDE = "longitude";
	String ZOOM_LEVEL = "zoom_level";
	String CALLBACK = "callback";
	String ADDRESS = "address";
	String IMG_URL = "img_url";
	/**
	 * This half ends just after the markers label, and the second half begins with the remaining
	 * query parameters.
	 */
	String STATIC_MAP_URL_1 = "http://maps.google.cn/maps/api/staticmap?size=200x100&zoom=13&markers=color:red|label:YourPosition|";
	String STATIC_MAP_URL_2 = "&maptype=roadmap&sensor=false&format=jpg";
}
