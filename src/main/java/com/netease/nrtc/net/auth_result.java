/*
 * Parses the comma-separated key=value text of a login callback into a code, two file names and a
 * path, and prints a short summary for logs.
 */
package com.netease.nrtc.net;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class auth_result
{
	public int code;
	public String audioFileName ;
	public String videoFileName ;
	public String filePath ;
	
	static public auth_result unflatten(String in) {
		if( TextUtils.isEmpty(in))
			return null;
		// Example: code=0,filePath=/a gives code 0 and filePath /a, with the other fields left
		// null; a repeated key keeps its last value.
		String[] kvs = in.split(",");
		
		Map<String, String> map = new HashMap<String, String>(); 
		for (String kv : kvs) {
			if( TextUtils.isEmpty(kv))
				continue;
			String[] s = kv.split("=");
			// A part with two or more = signs is skipped. A bare key, or key= (split drops
			// trailing empty strings), maps to a single space, which makes parseInt throw
			// NumberFormatException for code.
			if (s.length == 2) {
				  map.put(s[0], s[1]);  
			  } else if (s.length == 1) {
				  map.put(s[0], " ");
			  }
		}
		
		// Input made only of commas leaves the map empty, so null is returned, as it is for null
		// or empty input.
		if(map.size() >0 ) {
			auth_result config = new auth_result();
			if( map.containsKey("code"))
				config.code = Integer.parseInt(map.get("code"));
			if( map.containsKey("audioFileName"))
				config.audioFileName = map.get("audioFileName");
			if( map.containsKey("videoFileName"))
				config.videoFileName = map.get("videoFileName");
			if( map.containsKey("filePath"))
				config.filePath = map.get("filePath");
			return config;
		} 
		return null;
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("code:").append(code).append(",");
		sb.append("audio:").append(this.audioFileName).append(",");
		sb.append("video:").append(this.videoFileName).append(".");
		return sb.toString();
	}

}
