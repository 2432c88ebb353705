/*
 * Wraps a list of TableItem entries with a code and msg.
 */
package com.eldero.luolong.beans;

import java.util.ArrayList;

public class TableData {

	public int code;
	public String msg;
	public ArrayList<TableItem> data;
}
