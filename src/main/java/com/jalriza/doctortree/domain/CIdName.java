/*
 * Holds an id and name pair for a department row, with a toString of the form CIdName [id=...,
 * name=...] for logging.
 */
package com.jalriza.doctortree.domain;

/**
 * Department row (outer or inner department list).
 */
public class CIdName {

	private String id;
	private String name;

	public CIdName() {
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
		return "CIdName [id=" + id + ", name=" + name + "]";
	}

}
