/*
 * Describes one photo by its url, counts, praise flag and creation time.
 */
package com.eldero.luolong.beans;

public class PhotoBean {

	public String id;
	public String pid;
	public String url;
	public String praise_count;
	public String comment_count;
	public String is_praise;
	public String create_time;
	
	public boolean head = false;
	
}
