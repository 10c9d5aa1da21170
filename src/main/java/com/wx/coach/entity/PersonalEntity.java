/*
 * Coach profile with identity, contact and payment fields, rates, a balance and a school, mostly
 * as strings. Getters cover name through schoolName, plus school. id, code, wxpay, bank and status
 * can be set but not read back here.
 */
package com.wx.coach.entity;

/**
 * 教练个人资料
 *
 */
public class PersonalEntity {

	private String name;
	private String pid;
	private String phone;
	private String alipay;
	private String photo_url;
	private String invitation_code;
	/**
	 * pass_rate, rating and balance are Strings; parse them before any arithmetic, for example
	 * Double.parseDouble(balance), which throws on null or non-numeric text.
	 */
	private String pass_rate;
	private String rating;
	private String balance;
	private String about;
	/**
	 * schoolName is a flat name kept beside the nested school object; the two are separate fields,
	 * and nothing here keeps them in step.
	 */
	private String schoolName;
	private String id;
	private String code;
	private String wxpay;
	private String bank;
	private String status;
	/**
	 * There is no setter for school, so getSchool returns null unless the field is filled without
	 * one.
	 */
	private SchoolEntity school;

	public PersonalEntity() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAlipay() {
		return alipay;
	}

	public void setAlipay(String alipay) {
		this.alipay = alipay;
	}

	public String getPhoto_url() {
		return photo_url;
	}

	public void setPhoto_url(String photo_url) {
		this.photo_url = photo_url;
	}

	public String getInvitation_code() {
		return invitation_code;
	}

	public void setInvitation_code(String invitation_code) {
		this.invitation_code = invitation_code;
	}

	public String getPass_rate() {
		return pass_rate;
	}

	public void setPass_rate(String pass_rate) {
		this.pass_rate = pass_rate;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setWxpay(String wxpay) {
		this.wxpay = wxpay;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public SchoolEntity getSchool() {
		return school;
	}
}
