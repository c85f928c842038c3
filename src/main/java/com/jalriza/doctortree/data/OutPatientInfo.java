/*
 * Holds one appointment row, with toString for logging; it has no behavior beyond its accessors.
 */
package com.jalriza.doctortree.data;

/**
 * Appointment row of appointdiagnosisV3/appoimentList.
 */
public class OutPatientInfo {

	private int status;
	private String tradeNo;
	private String aId;
	/**
	 * Kept as an int, unlike gender, which is a String code.
	 */
	private int isFree; // 1免费
	/**
	 * Defaults to an empty string, so getMtDate returns "" rather than null until it is set; age
	 * does the same.
	 */
	private String mtDate = ""; // yy-MM-dd
	/**
	 * The int default 0 lies outside 1 to 7, so it marks a row whose week was never set.
	 */
	private int week; // 1-7
	private String period;
	private String PName;
	/**
	 * A String, so the code is compared with equals("0") and not with ==.
	 */
	private String gender; // 0女
	private String age = "";
	private String PPortrait;
	private String diseaseDesc;

	public OutPatientInfo() {
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public String getAId() {
		return aId;
	}

	public void setAId(String aId) {
		this.aId = aId;
	}

	public int getIsFree() {
		return isFree;
	}

	public void setIsFree(int isFree) {
		this.isFree = isFree;
	}

	public String getMtDate() {
		return mtDate;
	}

	public void setMtDate(String mtDate) {
		this.mtDate = mtDate;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getPName() {
		return PName;
	}

	public void setPName(String PName) {
		this.PName = PName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getPPortrait() {
		return PPortrait;
	}

	public void setPPortrait(String PPortrait) {
		this.PPortrait = PPortrait;
	}

	public String getDiseaseDesc() {
		return diseaseDesc;
	}

	public void setDiseaseDesc(String diseaseDesc) {
		this.diseaseDesc = diseaseDesc;
	}

	@Override
	public String toString() {
		// Leaves out PPortrait and diseaseDesc.
		return "OutPatientInfo [aId=" + aId + ", tradeNo=" + tradeNo + ", status=" + status
				+ ", isFree=" + isFree + ", mtDate=" + mtDate + ", week=" + week + ", period="
				+ period + ", PName=" + PName + ", gender=" + gender + ", age=" + age + "]";
	}

}
