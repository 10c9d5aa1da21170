/*
 * Dialog option for one time slot: a name, a subject and a check flag.
 */
package com.wx.coach.entity;

/**
 * 排课对话框：上午、下午、晚上
 *
 */
public class SchedulDialogEntity {

	private String name;
	private String subject;
	/**
	 * false by default, so a new option starts unchecked.
	 */
	private boolean check;

	public SchedulDialogEntity() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
