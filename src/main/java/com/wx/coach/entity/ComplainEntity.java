/*
 * Plain holder for one complaint: date, student, comment, complaint text and the student's rating,
 * all strings with matching getters and setters.
 */
package com.wx.coach.entity;

/**
 * 投诉历史
 *
 */
public class ComplainEntity {

	private String date;
	private String student;
	private String comment;
	private String complain;
	/**
	 * A String, not a number; parse it before comparing or averaging ratings.
	 */
	private String student_rating;

	public ComplainEntity() {
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getStudent() {
		return student;
	}

	public void setStudent(String student) {
		this.student = student;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getComplain() {
		return complain;
	}

	public void setComplain(String complain) {
		this.complain = complain;
	}

	public String getStudent_rating() {
		return student_rating;
	}

	public void setStudent_rating(String student_rating) {
		this.student_rating = student_rating;
	}
}
