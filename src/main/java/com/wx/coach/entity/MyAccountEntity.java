/*
 * One account detail entry with time, category, amount and introduction, all stored as strings.
 */
package com.wx.coach.entity;

/**
 * 账户明细
 *
 */
public class MyAccountEntity {

	private String time;
	private String category;
	/**
	 * amount is text, so sums or sign checks need parsing first, for example new
	 * BigDecimal(amount), which throws on null.
	 */
	private String amount;
	private String introduction;

	public MyAccountEntity() {
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
}
