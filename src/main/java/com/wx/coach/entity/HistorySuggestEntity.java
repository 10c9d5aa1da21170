/*
 * One suggestion with its reply and time, as shown by HistorySuggestAdapter; a null or empty reply
 * makes that adapter hide the reply label.
 */
package com.wx.coach.entity;

/**
 * 历史建议及回复
 *
 */
public class HistorySuggestEntity {

	private String suggest_content;
	private String reply;
	private String time;
	/**
	 * id can be set but has no getter here.
	 */
	private String id;

	public HistorySuggestEntity() {
	}

	public String getSuggest_content() {
		return suggest_content;
	}

	public void setSuggest_content(String suggest_content) {
		this.suggest_content = suggest_content;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setId(String id) {
		this.id = id;
	}
}
