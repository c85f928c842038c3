/*
 * Carries one patient between screens as a Serializable bean; all fields are Strings, and vip is
 * the only one with a default value.
 */
package com.jalriza.doctortree.domain;

import java.io.Serializable;

/**
 * Patient row of the patient lists and of group/patientInfo.json; travels in Intents as Serializable.
 */
public class CPatient implements Serializable {

	/**
	 * Fixed explicitly so that serialization does not compute an id from the class shape; changing
	 * it makes instances serialized under the old value fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String patientId;
	private String dpid; // 医患关系id
	private String name;
	private String portrait;
	/**
	 * A String code, so it is compared with equals; CDoctor uses the same 1 and 0 codes.
	 */
	private String sex; // 0女 1男
	private String age;
	private String ageStr;
	/**
	 * Defaults to "0", so an instance whose vip is never set reads as not VIP rather than null.
	 */
	private String vip = "0"; // 1是 0否
	private String history;
	private String groupName;
	private String groupId;
	private String remark;

	public CPatient() {
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getDpid() {
		return dpid;
	}

	public void setDpid(String dpid) {
		this.dpid = dpid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getAgeStr() {
		return ageStr;
	}

	public void setAgeStr(String ageStr) {
		this.ageStr = ageStr;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getHistory() {
		return history;
	}

	public void setHistory(String history) {
		this.history = history;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
