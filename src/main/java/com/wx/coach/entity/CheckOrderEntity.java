/*
 * Holds one day's booking for the order view. It has time-slot texts for morning, afternoon and
 * night, a nested DayEntity and coach PersonalEntity, and ids, ratings, comments and times, all
 * kept as strings. Only time, am, pm, night and dayEntity can be read back through getters; the
 * other fields are write-only from outside.
 */
package com.wx.coach.entity;

/**
 * 查看订单：一天的预约
 *
 */
public class CheckOrderEntity {

	private String time;
	private String am;
	private String pm;
	private String night;
	/**
	 * Nested day record; it stays null until setDayEntity is called.
	 */
	private DayEntity dayEntity;
	/**
	 * The coach as a whole PersonalEntity, instead of the flat coach_* fields used in
	 * ReturnScheduleEntity.
	 */
	private PersonalEntity coach;
	private String id;
	private String schedule_id;
	private String date;
	private String which;
	private String subject;
	/**
	 * count, the ratings and salary are Strings. Any arithmetic on them needs parsing first, for
	 * example Integer.parseInt(count), which throws on null or non-numeric text.
	 */
	private String count;
	private String submit_time;
	private String student_rating;
	private String coach_rating;
	private String student_comment;
	private String coach_comment;
	/**
	 * Student and coach each have their own rating, comment and datetime fields, so a value set
	 * for one side never overwrites the other's.
	 */
	private String student_datetime;
	private String coach_datetime;
	private String appeal;
	private String salary;
	private String city_id;
	private String district_id;
	private String school_id;
	private String status;

	public CheckOrderEntity() {
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAm() {
		return am;
	}

	public void setAm(String am) {
		this.am = am;
	}

	public String getPm() {
		return pm;
	}

	public void setPm(String pm) {
		this.pm = pm;
	}

	public String getNight() {
		return night;
	}

	public void setNight(String night) {
		this.night = night;
	}

	public DayEntity getDayEntity() {
		return dayEntity;
	}

	public void setDayEntity(DayEntity dayEntity) {
		this.dayEntity = dayEntity;
	}

	public void setCoach(PersonalEntity coach) {
		this.coach = coach;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSchedule_id(String schedule_id) {
		this.schedule_id = schedule_id;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setWhich(String which) {
		this.which = which;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setSubmit_time(String submit_time) {
		this.submit_time = submit_time;
	}

	public void setStudent_rating(String student_rating) {
		this.student_rating = student_rating;
	}

	public void setCoach_rating(String coach_rating) {
		this.coach_rating = coach_rating;
	}

	public void setStudent_comment(String student_comment) {
		this.student_comment = student_comment;
	}

	public void setCoach_comment(String coach_comment) {
		this.coach_comment = coach_comment;
	}

	public void setStudent_datetime(String student_datetime) {
		this.student_datetime = student_datetime;
	}

	public void setCoach_datetime(String coach_datetime) {
		this.coach_datetime = coach_datetime;
	}

	public void setAppeal(String appeal) {
		this.appeal = appeal;
	}

	public void setSalary(String salary) {
		this.salary = salary;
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

	public void setStatus(String status) {
		this.status = status;
	}
}
