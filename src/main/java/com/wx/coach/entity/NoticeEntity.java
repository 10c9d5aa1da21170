/*
 * Message holder with content and time as strings, each with a getter and a setter.
 */
package com.wx.coach.entity;

/**
 * 消息
 *
 */
public class NoticeEntity {

	private String content;
	private String time;

	public NoticeEntity() {
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
