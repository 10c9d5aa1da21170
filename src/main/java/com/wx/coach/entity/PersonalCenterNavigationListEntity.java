/*
 * Side-menu entry: a label and a viewId, which PersonalCenterNavigationListAdapter passes to
 * setImageResource as the icon.
 */
package com.wx.coach.entity;

/**
 * 个人中心侧边菜单项
 *
 */
public class PersonalCenterNavigationListEntity {

	private String text;
	private int viewId;

	public PersonalCenterNavigationListEntity() {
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
