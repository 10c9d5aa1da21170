/*
 * Province record holding an id and a name, each with a getter and a setter.
 */
package com.wx.coach.entity;

/**
 * 省
 *
 */
public class ProvinceEntity {

	private String id;
	private String name;

	public ProvinceEntity() {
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
}
