/*
 * Plain holder for one helper message: title, two time strings, content.
 */
package com.zalnolix.im.entity;

public class SugarHelpreProtocol {

	public String title;
	public String messageTime;
	public String time;
	public String messageContent;

}
