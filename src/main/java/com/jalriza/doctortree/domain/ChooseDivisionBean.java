package com.jalriza.doctortree.domain;

/**
 * One department of the fixed follow-department grid; select is the tick in the grid.
 */
public class ChooseDivisionBean {

	private String id;
	private String name;
	private boolean select;

	public ChooseDivisionBean(String id, String name, boolean select) {
		this.id = id;
		this.name = name;
		this.select = select;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
