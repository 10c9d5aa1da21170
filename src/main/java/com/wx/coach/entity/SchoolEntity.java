/*
 * Driving school with an id, a name, a ground and location ids. ground has only a setter, while
 * city_id and district_id have only getters, so those two stay null unless filled without a
 * setter.
 */
package com.wx.coach.entity;

/**
 * 驾校
 *
 */
public class SchoolEntity {

	private String id;
	private String name;
	private String ground;
	private String city_id;
	private String district_id;

	public SchoolEntity() {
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

	public void setGround(String ground) {
		this.ground = ground;
	}

	public String getCity_id() {
		return city_id;
	}

	public String getDistrict_id() {
		return district_id;
	}
}
