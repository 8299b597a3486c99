/*
 * Describes one entry of a unit list: its identifier, its word count as a string ("8" in the
 * tests), and whether it is unlocked.
 */
package com.solritra.words4.dao;

/**
 * 单元，open为是否解锁
 */
public class Unit {

	private String unit;
	private String unitNum;
	private boolean open;

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getUnitNum() {
		return unitNum;
	}

	public void setUnitNum(String unitNum) {
		this.unitNum = unitNum;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}
}
