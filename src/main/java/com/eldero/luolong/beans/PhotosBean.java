/*
 * Describes one album: owner, name, cover, count and view values, all kept as strings.
 */
package com.eldero.luolong.beans;

import java.io.Serializable;

public class PhotosBean implements Serializable{
	
	public String id;
	public String user_id;
	public String name;
	public String cover;
	public String create_time;
	public String count;
	public String view;

}
