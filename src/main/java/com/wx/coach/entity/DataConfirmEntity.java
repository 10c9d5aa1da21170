/*
 * One key/value pair, both strings, shown as a row by DataConfirmAdapter and
 * OrderPersonalDataAdapter.
 */
package com.wx.coach.entity;

/**
 * 键值对：资料确认、学员资料
 *
 */
public class DataConfirmEntity {

	private String key;
	private String value;

	public DataConfirmEntity() {
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
