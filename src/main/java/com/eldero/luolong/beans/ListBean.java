package com.eldero.luolong.beans;

/**
 * Plain holder with an id, a title and a description.
 */
public class ListBean {

	public String id; //编号
	public String title;//标题
	public String des;//描述
	
}
