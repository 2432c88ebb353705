/*
 * Describes one timetable cell: course id, weekday, column and row, place, teacher, name and
 * length.
 */
package com.eldero.luolong.beans;

import java.io.Serializable;

public class TableBean implements Serializable {

	public String id; //课程id
	public String week; //星期几
	public String column;
	public String row;
	
	public String location;//地址位置
	public String teacher;
	public String name;
	public String length;
	public String user_id;
	

	public TableBean(){
		
	}
	
	/**
	 * row is one-based: i = 0 gives row "1", i = 4 gives "5".
	 */
	public TableBean(String column,int i){
		this.column = column;
		this.row = (i + 1) + "";
	}
	
	
}
