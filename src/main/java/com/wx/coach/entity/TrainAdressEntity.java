/*
 * Training-ground photo entry with an id, a title and a url, all strings with getters and setters.
 */
package com.wx.coach.entity;

/**
 * 训练场地照片
 *
 */
public class TrainAdressEntity {

	private String id;
	private String title;
	private String url;

	public TrainAdressEntity() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
