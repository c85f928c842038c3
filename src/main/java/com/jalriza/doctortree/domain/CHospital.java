package com.jalriza.doctortree.domain;

/**
 * Hospital row of the verify hospital list; sn is the hospital number.
 */
public class CHospital {

	private String id;
	private String name;
	private String sn;

	public CHospital() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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
