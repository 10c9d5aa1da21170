/*
 * Home grid cell holding a label text and an int viewId, which stays 0 until setViewId is called.
 */
package com.wx.coach.entity;

/**
 * 好驾校，好教练：首页格子
 *
 */
public class GoodDrivingSchoolCoachEntity {

	private String text;
	private int viewId;

	public GoodDrivingSchoolCoachEntity() {
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getViewId() {
		return viewId;
	}

	public void setViewId(int viewId) {
		this.viewId = viewId;
	}
}
