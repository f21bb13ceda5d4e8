/*
 * Serializable attachment payload with a title, time, person fields and a nested link.
 */
package com.zalnolix.im.entity;

import java.io.Serializable;

public class UbeAttachmentProtocol implements Serializable {
	public String project;
	public String title;
	public Link link;
	public String time;
	public String name;
	public String sex;
	public String pat_status;
	public String order_type;
	
	/**
	 * Inner, not static, so each Link keeps a reference to its outer object.
	 */
	public class Link implements Serializable {
		public String url;
		public String text;
	}

}
