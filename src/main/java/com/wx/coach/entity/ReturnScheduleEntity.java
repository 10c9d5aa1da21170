/*
 * One scheduled lesson as a flat record. It holds its own id, date, which, subject and count, the
 * coach's details copied into coach_* fields, and city, district and school ids. Only id, date,
 * which and subject have getters.
 */
package com.wx.coach.entity;

/**
 * 已排的课
 *
 */
public class ReturnScheduleEntity {

	private String id;
	private String date;
	/**
	 * which and subject are strings here, while ScheduleEntity keeps whiches and subject as ints,
	 * so moving values between them needs parsing, for example Integer.parseInt(which).
	 */
	private String which;
	private String subject;
	private String count;
	/**
	 * Coach data is flattened into separate fields instead of a nested PersonalEntity as in
	 * CheckOrderEntity, so each field must be set on its own.
	 */
	private String coach_id;
	private String coach_name;
	private String coach_code;
	private String coach_pid;
	private String coach_phone;
	private String coach_photo_url;
	private String coach_pass_rate;
	private String coach_invitation_code;
	private String city_id;
	private String district_id;
	private String school_id;

	public ReturnScheduleEntity() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getWhich() {
		return which;
	}

	public void setWhich(String which) {
		this.which = which;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setCoach_id(String coach_id) {
		this.coach_id = coach_id;
	}

	public void setCoach_name(String coach_name) {
		this.coach_name = coach_name;
	}

	public void setCoach_code(String coach_code) {
		this.coach_code = coach_code;
	}

	public void setCoach_pid(String coach_pid) {
		this.coach_pid = coach_pid;
	}

	public void setCoach_phone(String coach_phone) {
		this.coach_phone = coach_phone;
	}

	public void setCoach_photo_url(String coach_photo_url) {
		this.coach_photo_url = coach_photo_url;
	}

	public void setCoach_pass_rate(String coach_pass_rate) {
		this.coach_pass_rate = coach_pass_rate;
	}

	public void setCoach_invitation_code(String coach_invitation_code) {
		this.coach_invitation_code = coach_invitation_code;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public void setDistrict_id(String district_id) {
		this.district_id = district_id;
	}

	public void setSchool_id(String school_id) {
		this.school_id = school_id;
	}
}
