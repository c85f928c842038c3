/*
 * Serializable record for one patient order row: the order status, id, unread message count,
 * start, end and creation times and content, the patient's portrait, name, mobile and id, plus age
 * and sex. Every value is a plain field behind a getter and setter with no checks. Times are kept
 * as strings in whatever form they were set.
 */
package com.jalriza.doctortree.domain;

import java.io.Serializable;

public class PhonePatientInfo implements Serializable{
	private int tcStatus;
	private String tcId;
	private int beenRead; //未读消息数量
	
	private String orderEndTime; //订单结束时间
	private String orderStartTime; //订单开始时间
	private String tcCreatetime; //订单生成时间
	private String tcAddition;//订单内容
	
	private String PPortrait; //患者头像
	private String PName; //患者姓名
	private String PMobile; //患者电话
	private String PId; //患者id
	
	/**
	 * Age is kept as text while sex is an int code; nothing in this class validates or converts
	 * either one.
	 */
	private String age; //年龄
	private int sex; //性别
	
	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	/**
	 * Lists the order and patient fields but leaves out age and sex, so those two never show up in
	 * logged output.
	 */
	@Override
	public String toString() {
		return "PhonePatientInfo [PPortrait=" + PPortrait + ", PName=" + PName
				+ ", PMobile=" + PMobile + ", PId=" + PId + ", orderEndTime="
				+ orderEndTime + ", tcAddition=" + tcAddition
				+ ", tcCreatetime=" + tcCreatetime + ", orderStartTime="
				+ orderStartTime + ", tcStatus=" + tcStatus + ", tcId=" + tcId
				+ ", beenRead=" + beenRead + "]";
	}

	public int getBeenRead() {
		return beenRead;
	}

	public void setBeenRead(int beenRead) {
		this.beenRead = beenRead;
	}

	public String getPPortrait() {
		return PPortrait;
	}

	/**
	 * The parameter starts lower-case while the field starts upper-case, so the bare assignment
	 * writes the field without needing this; the same holds for the other P-prefixed setters.
	 */
	public void setPPortrait(String pPortrait) {
		PPortrait = pPortrait;
	}

	public String getPName() {
		return PName;
	}

	public void setPName(String pName) {
		PName = pName;
	}

	public String getPMobile() {
		return PMobile;
	}

	public void setPMobile(String pMobile) {
		PMobile = pMobile;
	}

	public String getPId() {
		return PId;
	}

	public void setPId(String pId) {
		PId = pId;
	}

	public String getOrderEndTime() {
		return orderEndTime;
	}

	public void setOrderEndTime(String orderEndTime) {
		this.orderEndTime = orderEndTime;
	}

	public String getTcAddition() {
		return tcAddition;
	}

	public void setTcAddition(String tcAddition) {
		this.tcAddition = tcAddition;
	}

	public String getTcCreatetime() {
		return tcCreatetime;
	}

	public void setTcCreatetime(String tcCreatetime) {
		this.tcCreatetime = tcCreatetime;
	}

	public String getOrderStartTime() {
		return orderStartTime;
	}

	public void setOrderStartTime(String orderStartTime) {
		this.orderStartTime = orderStartTime;
	}

	public int getTcStatus() {
		return tcStatus;
	}

	public void setTcStatus(int tcStatus) {
		this.tcStatus = tcStatus;
	}

	public String getTcId() {
		return tcId;
	}

	public void setTcId(String tcId) {
		this.tcId = tcId;
	}

}
