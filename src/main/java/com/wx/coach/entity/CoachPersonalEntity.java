/*
 * Read-only coach summary: name, school and introduction have getters, but there are no setters or
 * constructor here.
 */
package com.wx.coach.entity;

/**
 * 上月之星：教练
 *
 */
public class CoachPersonalEntity {

	private String name;
	private String school;
	private String introduction;

	public String getName() {
		return name;
	}

	public String getSchool() {
		return school;
	}

	public String getIntroduction() {
		return introduction;
	}
}
