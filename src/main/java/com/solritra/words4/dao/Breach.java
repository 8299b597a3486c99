/*
 * Holds one row of the UnitBreach table as LocalDB.getNoSubmitInfo reads it: the row id, the unit
 * number and the time, all kept as strings.
 */
package com.solritra.words4.dao;

/**
 * 单元闯关记录
 */
public class Breach {

	private String b_id;
	private String v_unit;
	private String b_time;

	public String getB_id() {
		return b_id;
	}

	public void setB_id(String b_id) {
		this.b_id = b_id;
	}

	public String getV_unit() {
		return v_unit;
	}

	public void setV_unit(String v_unit) {
		this.v_unit = v_unit;
	}

	public String getB_time() {
		return b_time;
	}

	public void setB_time(String b_time) {
		this.b_time = b_time;
	}
}
