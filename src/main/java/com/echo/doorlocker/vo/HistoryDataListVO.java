/*
 * Holds a series of readings together with display settings and two float thresholds, defaulting
 * to a temperature series with an alarm level of 37.5 and a risk level of 38.5; readings are
 * appended one at a time through addItem or replaced as a whole list.
 */
package com.echo.doorlocker.vo;

import java.util.ArrayList;
import java.util.List;

public class HistoryDataListVO {

	
	private List<HistoryItemVO> items = new ArrayList<HistoryItemVO>();
	private String param = "temperature";
	private String title = "Baby Thermometer";
	private String unit = "C";
	private float alarm = 37.5f;
	private float risk = 38.5f;
	
			
	
	public HistoryDataListVO() {}
	
	/**
	 * The given list is stored as is, so addItem appends to it and it must be non-null and
	 * mutable.
	 */
	public HistoryDataListVO(List<HistoryItemVO> items) {
		this.items = items;
	}
	
	
	
	
	public float getAlarm() {
		return alarm;
	}

	/**
	 * Both threshold setters parse text, so non-numeric input throws NumberFormatException.
	 */
	public void setAlarm(String alarm) {
		this.alarm = Float.parseFloat(alarm);
	}

	public float getRisk() {
		return risk;
	}

	public void setRisk(String risk) {
		this.risk = Float.parseFloat(risk);
	}

	public String getParam() {
		return param;
	}
	public void setParam(String param) {
		this.param = param;
	}

	public String getUnit() {
		return unit;
	}


	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setUnit(String unit) {
		this.unit = unit;
	}

	public List<HistoryItemVO> getItems() {
		return items;
	}

	public void setItems(List<HistoryItemVO> items) {
		this.items = items;
	}

	public void addItem(HistoryItemVO  object) {
		this.items.add(object);
		
	}

}
