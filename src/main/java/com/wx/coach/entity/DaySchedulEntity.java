/*
 * Calendar day used for scheduling. On top of the fields inherited from DayEntity, it holds the
 * date text, a string for each slot (am, pm, night) and an int subject for each slot.
 */
package com.wx.coach.entity;

/**
 * 排课日历的一天：上午、下午、晚上的课（amId、pmId、nightId在DayEntity中）
 *
 */
public class DaySchedulEntity extends DayEntity {

	private String dates;
	private String am;
	private String pm;
	private String night;
	/**
	 * The int subject fields default to 0 when never set, so a real 0 can't be told apart from an
	 * unset subject.
	 */
	private int amSubject;
	private int pmSubject;
	private int nightSubject;
	/**
	 * The whole-day subject has a setter but no getter.
	 */
	private int subject;

	public DaySchedulEntity() {
	}

	public String getDates() {
		return dates;
	}

	public void setDates(String dates) {
		this.dates = dates;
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

	public int getAmSubject() {
		return amSubject;
	}

	public void setAmSubject(int amSubject) {
		this.amSubject = amSubject;
	}

	public int getPmSubject() {
		return pmSubject;
	}

	public void setPmSubject(int pmSubject) {
		this.pmSubject = pmSubject;
	}

	public int getNightSubject() {
		return nightSubject;
	}

	public void setNightSubject(int nightSubject) {
		this.nightSubject = nightSubject;
	}

	public void setSubject(int subject) {
		this.subject = subject;
	}
}
