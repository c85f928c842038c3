/*
 * Holds one patient group with its member count, plus a select flag that starts false on every new
 * instance.
 */
package com.jalriza.doctortree.domain;

/**
 * Patient group row of patientgroup/get/list; select is a client-side flag.
 */
public class PatientGroupName {

	private String id; // 0为默认分组
	private String groupName;
	/**
	 * A String, so arithmetic needs parsing first; "12" must go through Integer.parseInt before it
	 * can be summed.
	 */
	private String count; // 组内人数
	private boolean select;

	public PatientGroupName() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

}
