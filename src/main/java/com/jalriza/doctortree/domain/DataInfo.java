/*
 * Serializable holder for one day's entry. It pairs an am and a pm StoppingAdmissionBean with a
 * selection flag for each. The two-argument constructor builds a day whose two halves both have
 * state "-1", while the seven-argument one copies every field as given.
 */
package com.jalriza.doctortree.domain;

import java.io.Serializable;

public class DataInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String id;
	private String xingqi;
	private String riqi;
	private StoppingAdmissionBean am;
	private StoppingAdmissionBean pm;
	/**
	 * These flags are boxed Booleans that default to false. The setters accept null, so the
	 * getters can return null after setIsSelectAm(null) or setIsSelectPm(null).
	 */
	private Boolean isSelectAm = false;
	private Boolean isSelectPm = false;
	
	public DataInfo() {
	}

	/**
	 * Only the am bean receives the time and display strings; the pm bean gets just its state. The
	 * id, xingqi and riqi fields stay null, and both selection flags keep false.
	 */
	public DataInfo(String yearAndMonth,String monthAndDayAndWeek) {
		StoppingAdmissionBean am = new StoppingAdmissionBean();
		am.setState("-1");
		am.setTime(yearAndMonth);
		am.setShowTime(monthAndDayAndWeek);
		StoppingAdmissionBean pm = new StoppingAdmissionBean();
		pm.setState("-1");
		this.setAm(am);
		this.setPm(pm);
	}
	
	public DataInfo(String id, String xingqi, String riqi, StoppingAdmissionBean am,
			StoppingAdmissionBean pm,Boolean isSelectAm,Boolean isSelectPm) {
		this.id = id;
		this.xingqi = xingqi;
		this.riqi = riqi;
		this.am = am;
		this.pm = pm;
		this.isSelectAm = isSelectAm;
		this.isSelectPm = isSelectPm;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getXingqi() {
		return xingqi;
	}

	public void setXingqi(String xingqi) {
		this.xingqi = xingqi;
	}

	public String getRiqi() {
		return riqi;
	}

	public void setRiqi(String riqi) {
		this.riqi = riqi;
	}

	public StoppingAdmissionBean getAm() {
		return am;
	}

	public void setAm(StoppingAdmissionBean am) {
		this.am = am;
	}

	public StoppingAdmissionBean getPm() {
		return pm;
	}

	public void setPm(StoppingAdmissionBean pm) {
		this.pm = pm;
	}

	public Boolean getIsSelectAm() {
		return isSelectAm;
	}

	public void setIsSelectAm(Boolean isSelectAm) {
		this.isSelectAm = isSelectAm;
	}

	public Boolean getIsSelectPm() {
		return isSelectPm;
	}

	public void setIsSelectPm(Boolean isSelectPm) {
		this.isSelectPm = isSelectPm;
	}
	
}
