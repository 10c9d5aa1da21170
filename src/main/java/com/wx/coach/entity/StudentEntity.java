/*
 * Student record: identity and contact fields, school, subject, status, reward, an evaluation text
 * with its time, and rating fields, each one a String with a getter and a setter.
 */
package com.wx.coach.entity;

/**
 * 学员
 *
 */
public class StudentEntity {

	/**
	 * id is a String, so compare ids with equals, not ==.
	 */
	private String id;
	/**
	 * name and student_name are separate fields; setting one leaves the other unchanged.
	 */
	private String name;
	private String phone;
	private String address;
	/**
	 * photo_url is kept as a plain string; nothing here checks that it is a URL.
	 */
	private String photo_url;
	private String school;
	private String subject;
	private String status;
	/**
	 * reward and student_rating are text; parse them before any arithmetic, for example
	 * Integer.parseInt(student_rating), which throws on null or non-numeric values.
	 */
	private String reward;
	/**
	 * coash_evaluate goes with evaluate_time, but the two are set separately, and nothing here
	 * checks that a time exists when an evaluation does.
	 */
	private String coash_evaluate;
	private String evaluate_time;
	private String student_name;
	private String student_rating;
	private String witch;

	public StudentEntity() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhoto_url() {
		return photo_url;
	}

	public void setPhoto_url(String photo_url) {
		this.photo_url = photo_url;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getReward() {
		return reward;
	}

	public void setReward(String reward) {
		this.reward = reward;
	}

	public String getCoash_evaluate() {
		return coash_evaluate;
	}

	public void setCoash_evaluate(String coash_evaluate) {
		this.coash_evaluate = coash_evaluate;
	}

	public String getEvaluate_time() {
		return evaluate_time;
	}

	public void setEvaluate_time(String evaluate_time) {
		this.evaluate_time = evaluate_time;
	}

	public String getStudent_name() {
		return student_name;
	}

	public void setStudent_name(String student_name) {
		this.student_name = student_name;
	}

	public String getStudent_rating() {
		return student_rating;
	}

	public void setStudent_rating(String student_rating) {
		this.student_rating = student_rating;
	}

	public String getWitch() {
		return witch;
	}

	public void setWitch(String witch) {
		this.witch = witch;
	}
}
