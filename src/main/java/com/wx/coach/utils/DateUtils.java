/*
 * Static helpers that cut, split and format date strings, using SimpleDateFormat patterns chosen
 * by the caller.
 */
package com.wx.coach.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	public static String subStringDate(String date){
		String dateStr = date;
		if(date != null){
			// Keeps the first ten characters, the yyyy-MM-dd part of a yyyy-MM-dd HH:mm:ss string;
			// null or short input is returned as is.
			if(date.length() > 10){
				dateStr = date.substring(0, 10);
			}
		}
		return dateStr;
		
	}
	
	public static String[] year(String date) {
		// A yyyy-MM-dd string yields three parts, year first; a null date throws.
		String[] year = date.split("-");

		return year;
	}
	
	/** 
	* 按指定格式将日期转为字符串 
	* @param time 
	* @param format 
	* @return 
	*/  
	@SuppressLint("SimpleDateFormat")
	public static String dateToString(Date time,String format){  
	SimpleDateFormat  formatter=new SimpleDateFormat(format);  
	String ctime=formatter.format(time);  
	  return ctime;  
	}  
	  
	
	@SuppressLint("SimpleDateFormat")
	public static String laterTodayDate(String dataformat,int day){
		  Date   dNow   =   new   Date();       //当前时间  
		  Date   dBefore   =   new   Date();  
		  Calendar   calendar   =   Calendar.getInstance();   //得到日历  
		  calendar.setTime(dNow);//把当前时间赋给日历  
		  // Adding to DAY_OF_MONTH rolls over month and year ends, and a negative day goes back,
		  // so -1 gives the day before now.
		  calendar.add(Calendar.DAY_OF_MONTH, day);  //加上指定天数  
		  dBefore   =   calendar.getTime();   //得到加上天数后的时间  

		  SimpleDateFormat  sdf   =   new   SimpleDateFormat(dataformat); //设置时间格式  
		  String   defaultLaterDate   =   sdf.format(dBefore);    //格式化该时间  
		  return defaultLaterDate;
	}
}
