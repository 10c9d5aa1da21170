/*
 * Schedule waiting to be submitted: date text, an int whiches value and an int subject; subject
 * can be set but not read here.
 */
package com.wx.coach.entity;

/**
 * 待提交的排课
 *
 */
public class ScheduleEntity {

	private String dates;
	private int whiches;
	private int subject;

	public ScheduleEntity() {
	}

	public String getDates() {
		return dates;
	}

	public void setDates(String dates) {
		this.dates = dates;
	}

	public int getWhiches() {
		return whiches;
	}

	public void setWhiches(int whiches) {
		this.whiches = whiches;
	}

	public void setSubject(int subject) {
		this.subject = subject;
	}
}
