/*
 * Turns JSON reply strings into the app's entity objects. Six methods read a top-level "data"
 * array and build one entity per element, while getPerson reads a single "data" object. Every
 * field is read with optString, so a missing key leaves the property as an empty string and a
 * number such as 12 arrives as "12"; all properties are therefore strings. No method keeps state:
 * each works only on the string it is given. Text that is not a JSON object makes the JSONObject
 * constructor throw JSONException to the caller.
 */
package com.wx.coach.json;

import com.wx.coach.entity.AreaEntity;
import com.wx.coach.entity.CheckOrderEntity;
import com.wx.coach.entity.CityEntity;
import com.wx.coach.entity.PersonalEntity;
import com.wx.coach.entity.ProvinceEntity;
import com.wx.coach.entity.ReturnScheduleEntity;
import com.wx.coach.entity.SchoolEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	/**
	 * Reads id and name from each element under "data"; for {"data":[{"id":"1","name":"A"}]} the
	 * list holds one entity with id "1" and name "A". A missing "data" key, or one holding an
	 * object instead of an array, makes optJSONArray return null, and the method returns an empty
	 * list rather than null.
	 */
	public static List<ProvinceEntity> getProvinceList(String jsonStr)
			throws JSONException {
		List<ProvinceEntity> list = new ArrayList<ProvinceEntity>();
		JSONObject json = new JSONObject(jsonStr);
		JSONArray jsonData = json.optJSONArray("data");
		if (jsonData != null && jsonData.length() > 0) {
			int length = jsonData.length();
			for (int i = 0; i < length; i++) {
				// The outer object is not needed once "data" is taken, so the variable is reused
				// for the current element. Each element is expected to be a JSON object, since
				// optJSONObject yields null for any other value.
				json = jsonData.optJSONObject(i);
				ProvinceEntity provinceEntity = new ProvinceEntity();
				provinceEntity.setId(json.optString("id"));
				provinceEntity.setName(json.optString("name"));
				list.add(provinceEntity);
			}
		}

		return list;
	}

	/**
	 * Same walk as getProvinceList, adding the province_id key to each city; the list keeps the
	 * order of the JSON array.
	 */
	public static List<CityEntity> getCityList(String jsonStr)
			throws JSONException {
		List<CityEntity> list = new ArrayList<CityEntity>();
		JSONObject json = new JSONObject(jsonStr);
		JSONArray jsonData = json.optJSONArray("data");
		if (jsonData != null && jsonData.length() > 0) {
			int length = jsonData.length();
			for (int i = 0; i < length; i++) {
				json = jsonData.optJSONObject(i);
				CityEntity cityEntity = new CityEntity();
				cityEntity.setProvince_id(json.optString("province_id"));
				cityEntity.setName(json.optString("name"));
				cityEntity.setId(json.optString("id"));
				list.add(cityEntity);
			}
		}

		return list;
	}
	
	/**
	 * Same walk again, with city_id as the extra key.
	 */
	public static List<AreaEntity> getAreaList(String jsonStr)
			throws JSONException {
		List<AreaEntity> list = new ArrayList<AreaEntity>();
		JSONObject json = new JSONObject(jsonStr);
		JSONArray jsonData = json.optJSONArray("data");
		if (jsonData != null && jsonData.length() > 0) {
			int length = jsonData.length();
			for (int i = 0; i < length; i++) {
				json = jsonData.optJSONObject(i);
				AreaEntity areaEntity = new AreaEntity();
				areaEntity.setCity_id(json.optString("city_id"));
				areaEntity.setName(json.optString("name"));
				areaEntity.setId(json.optString("id"));
				list.add(areaEntity);
			}
		}

		return list;
	}

	/**
	 * Reads id, name and ground for each element. The list is empty, never null, when "data" is
	 * absent or an empty array.
	 */
	public static List<SchoolEntity> getSchoolList(String jsonStr)
			throws JSONException {
		List<SchoolEntity> list = new ArrayList<SchoolEntity>();
		JSONObject json = new JSONObject(jsonStr);
		JSONArray jsonData = json.optJSONArray("data");
		if (jsonData != null && jsonData.length() > 0) {
			int length = jsonData.length();
			for (int i = 0; i < length; i++) {
				json = jsonData.optJSONObject(i);
				SchoolEntity schoolEntity = new SchoolEntity();
				schoolEntity.setId(json.optString("id"));
				schoolEntity.setName(json.optString("name"));
				schoolEntity.setGround(json.optString("ground"));
				list.add(schoolEntity);
			}
		}

		return list;
	}

	/**
	 * Unlike the list parsers, this expects "data" to hold one object and maps it field by field.
	 * The reply must carry that object, because jsonData is used without a null check. The JSON
	 * key school_name feeds setSchoolName, the only key here whose spelling differs from its
	 * setter.
	 */
	public static PersonalEntity getPerson(String jsonStr)
			throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonStr);
		PersonalEntity personalEntity = new PersonalEntity();
		JSONObject jsonData = jsonObject.optJSONObject("data");

		personalEntity.setId(jsonData.optString("id"));
		personalEntity.setCode(jsonData.optString("code"));
		personalEntity.setName(jsonData.optString("name"));
		personalEntity.setPid(jsonData.optString("pid"));
		personalEntity.setPhone(jsonData.optString("phone"));
		personalEntity.setAbout(jsonData.optString("about"));
		personalEntity.setAlipay(jsonData.optString("alipay"));
		personalEntity.setWxpay(jsonData.optString("wxpay"));
		personalEntity.setBank(jsonData.optString("bank"));
		personalEntity.setPhoto_url(jsonData.optString("photo_url"));
		personalEntity.setInvitation_code(jsonData.optString("invitation_code"));
		personalEntity.setPass_rate(jsonData.optString("pass_rate"));
		personalEntity.setRating(jsonData.optString("rating"));
		personalEntity.setBalance(jsonData.optString("balance"));
		personalEntity.setStatus(jsonData.optString("status"));
		personalEntity.setSchoolName(jsonData.optString("school_name"));
		return personalEntity;
	}

	/**
	 * Copies the schedule fields and the coach_* keys straight onto the schedule entity. Coach
	 * details here are therefore flat strings, not a nested PersonalEntity as in getOrderList.
	 */
	public static List<ReturnScheduleEntity> getScheduleList(String jsonStr)
			throws JSONException {
		List<ReturnScheduleEntity> list = new ArrayList<ReturnScheduleEntity>();
		JSONObject json = new JSONObject(jsonStr);
		JSONArray jsonData = json.optJSONArray("data");
		if (jsonData != null && jsonData.length() > 0) {
			int length = jsonData.length();
			for (int i = 0; i < length; i++) {
				json = jsonData.optJSONObject(i);
				ReturnScheduleEntity scheduleEntity = new ReturnScheduleEntity();
				scheduleEntity.setId(json.optString("id"));
				scheduleEntity.setDate(json.optString("date"));
				scheduleEntity.setWhich(json.optString("which"));
				scheduleEntity.setSubject(json.optString("subject"));
				scheduleEntity.setCount(json.optString("count"));
				scheduleEntity.setCoach_id(json.optString("coach_id"));
				scheduleEntity.setCoach_name(json.optString("coach_name"));
				scheduleEntity.setCoach_code(json.optString("coach_code"));
				scheduleEntity.setCoach_pid(json.optString("coach_pid"));
				scheduleEntity.setCoach_phone(json.optString("coach_phone"));
				scheduleEntity.setCoach_photo_url(json.optString("coach_photo_url"));
				scheduleEntity.setCoach_pass_rate(json.optString("coach_pass_rate"));
				scheduleEntity.setCoach_invitation_code(json.optString("coach_invitation_code"));
				scheduleEntity.setCity_id(json.optString("city_id"));
				scheduleEntity.setDistrict_id(json.optString("district_id"));
				scheduleEntity.setSchool_id(json.optString("school_id"));
				list.add(scheduleEntity);
			}
		}

		return list;
	}

	/**
	 * Builds one order per element, first from the element's own keys and then from its nested
	 * "coach" object.
	 */
	public static List<CheckOrderEntity> getOrderList(String jsonStr) throws JSONException {
		List<CheckOrderEntity> list = new ArrayList<CheckOrderEntity>();
		JSONObject json = new JSONObject(jsonStr);
		JSONArray jsonData = json.optJSONArray("data");
		if (jsonData != null && jsonData.length() > 0) {
			int length = jsonData.length();
			for (int i = 0; i < length; i++) {
				json = jsonData.optJSONObject(i);
				CheckOrderEntity checkOrderEntity= new CheckOrderEntity();
				checkOrderEntity.setId(json.optString("id"));
				checkOrderEntity.setSchedule_id(json.optString("schedule_id"));
				checkOrderEntity.setDate(json.optString("date"));
				checkOrderEntity.setWhich(json.optString("which"));
				checkOrderEntity.setSubject(json.optString("subject"));
				checkOrderEntity.setCount(json.optString("count"));
				checkOrderEntity.setSubmit_time(json.optString("submit_time"));
				checkOrderEntity.setStudent_rating(json.optString("student_rating"));
				checkOrderEntity.setCoach_rating(json.optString("coach_rating"));
				checkOrderEntity.setStudent_comment(json.optString("student_comment"));
				checkOrderEntity.setCoach_comment(json.optString("coach_comment"));
				checkOrderEntity.setStudent_datetime(json.optString("student_datetime"));
				checkOrderEntity.setCoach_datetime(json.optString("coach_datetime"));
				checkOrderEntity.setAppeal(json.optString("appeal"));
				checkOrderEntity.setSalary(json.optString("salary"));
				checkOrderEntity.setCity_id(json.optString("city_id"));
				checkOrderEntity.setDistrict_id(json.optString("district_id"));
				checkOrderEntity.setSchool_id(json.optString("school_id"));
				checkOrderEntity.setStatus(json.optString("status"));
				// The coach object is mapped with the same keys as getPerson except school_name,
				// so setSchoolName is never called for order coaches.
				PersonalEntity personalEntity = new PersonalEntity();
				// Every order element must contain a "coach" object; optJSONObject returns null
				// when it is missing, and each read below depends on it.
				JSONObject jsonCoach = json.optJSONObject("coach");
				personalEntity.setId(jsonCoach.optString("id"));
				personalEntity.setCode(jsonCoach.optString("code"));
				personalEntity.setName(jsonCoach.optString("name"));
				personalEntity.setPid(jsonCoach.optString("pid"));
				personalEntity.setPhone(jsonCoach.optString("phone"));
				personalEntity.setAlipay(jsonCoach.optString("alipay"));
				personalEntity.setWxpay(jsonCoach.optString("wxpay"));
				personalEntity.setBank(jsonCoach.optString("bank"));
				personalEntity.setPhoto_url(jsonCoach.optString("photo_url"));
				personalEntity.setInvitation_code(jsonCoach.optString("invitation_code"));
				personalEntity.setPass_rate(jsonCoach.optString("pass_rate"));
				personalEntity.setRating(jsonCoach.optString("rating"));
				personalEntity.setBalance(jsonCoach.optString("balance"));
				personalEntity.setStatus(jsonCoach.optString("status"));
				personalEntity.setAbout(jsonCoach.optString("about"));
				// The coach is attached before the order is added, so every returned order carries
				// a coach entity.
				checkOrderEntity.setCoach(personalEntity);
				list.add(checkOrderEntity);
			}
		}

		return list;
	}
}
