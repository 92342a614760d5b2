/*
 * One reading in the series: its time kept as a string and its value as an int.
 */
package com.echo.doorlocker.vo;

public class  HistoryItemVO {
	
	private String  itemTime;
	private int     itemValue;
	
	
	
	public String getItemTime() {
		return itemTime;
	}
	public void setItemTime(String itemTime) {
		this.itemTime = itemTime;
	}
	public int getItemValue() {
		return itemValue;
	}
	public void setItemValue(int value) {
		this.itemValue = value;
	}
	
	
}
