/*
 * Holds eight slots A to H, typed Object, each starting as an empty TableBean.
 */
package com.eldero.luolong.beans;

public class TableItem {

	public Object A;
	public Object B;
	public Object C;
	public Object D;
	public Object E;
	public Object F;
	public Object G;
	public Object H; 
	
	/**
	 * Readers must cast a slot back to TableBean, since any object may replace the default.
	 */
	public TableItem() {
		super();
			this.A = new TableBean();
			this.B = new TableBean();
			this.C = new TableBean();
			this.D = new TableBean();
			this.E = new TableBean();
			this.F = new TableBean();
			this.G = new TableBean();
			this.H = new TableBean();
		}

}
