/*
 * District record with an id and a name, plus the id of its city; city_id can be set but has no
 * getter here.
 */
package com.wx.coach.entity;

/**
 * 区
 *
 */
public class AreaEntity {

	private String id;
	private String name;
	private String city_id;

	public AreaEntity() {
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

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}
}
