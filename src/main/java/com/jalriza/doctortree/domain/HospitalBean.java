package com.jalriza.doctortree.domain;

/**
 * Hospital row of the hospital search; sn is the hospital number.
 */
public class HospitalBean {

	private String name;
	private String sn;

	public HospitalBean() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

}
