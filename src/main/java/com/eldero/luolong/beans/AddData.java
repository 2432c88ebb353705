/*
 * Holds the parsed province list, where each entry pairs one province name with its cities.
 */
package com.eldero.luolong.beans;

import java.util.ArrayList;

/**
 * 省市数据（KeyBean.add 中的 JSON）：{"dict":[{"key":"省","string":["市",...]}]}
 */
public class AddData {

	public ArrayList<AddBean> dict;

	public class AddBean {
		public String key; //省
		public ArrayList<String> string; //该省的市
	}
}
