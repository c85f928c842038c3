/*
 * Holds an id and name pair for a province row, with a toString of the form CProvince [id=...,
 * name=...] for logging.
 */
package com.jalriza.doctortree.domain;

/**
 * Province row of the verify province list.
 */
public class CProvince {

	private String id;
	private String name;

	public CProvince() {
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

	@Override
	public String toString() {
		return "CProvince [id=" + id + ", name=" + name + "]";
	}

}
