package com.jalriza.doctortree.domain;

/**
 * City row of the city list of one province.
 */
public class CCity {

	private String id;
	private String name;

	public CCity() {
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
		return "CCity [id=" + id + ", name=" + name + "]";
	}

}
