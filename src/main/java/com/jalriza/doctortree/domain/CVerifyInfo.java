/*
 * Collects the certification form fields as Strings and, through isAllFinished, reports whether
 * the required ones are present before submission. It is Serializable so the filled form can be
 * passed between screens.
 */
package com.jalriza.doctortree.domain;

import java.io.Serializable;

/**
 * Certification form filled in VerifyFillingAcivity and posted by PicActivity.
 */
public class CVerifyInfo implements Serializable {

	/**
	 * Fixed explicitly so that serialization does not compute an id from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String tel;
	private String sex;
	private String hospital;
	private String hospitalSn; // 手填医院时为空
	/**
	 * department, departmentDetail, city and provience carry ids, whereas CDoctor keeps department
	 * names and ids in separate fields.
	 */
	private String department; // 一级科室id
	private String departmentDetail; // 二级科室id
	private String professional;
	private String proved;
	private String city; // 城市id
	private String provience; // 省份id

	public CVerifyInfo() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getHospitalSn() {
		return hospitalSn;
	}

	public void setHospitalSn(String hospitalSn) {
		this.hospitalSn = hospitalSn;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getDepartmentDetail() {
		return departmentDetail;
	}

	public void setDepartmentDetail(String departmentDetail) {
		this.departmentDetail = departmentDetail;
	}

	public String getProfessional() {
		return professional;
	}

	public void setProfessional(String professional) {
		this.professional = professional;
	}

	public String getProved() {
		return proved;
	}

	public void setProved(String proved) {
		this.proved = proved;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvience() {
		return provience;
	}

	public void setProvience(String provience) {
		this.provience = provience;
	}

	/**
	 * Whether every field of the form is filled. proved (the certificate) is added later on the
	 * picture page and hospitalSn is empty for a typed-in hospital, so neither is checked.
	 */
	public boolean isAllFinished() {
		// Checks nine fields and skips proved and hospitalSn; a value made only of spaces, such as
		// "  ", fails because it trims to length 0.
		String[] fields = { name, tel, sex, hospital, department, departmentDetail, professional, city, provience };
		for (String f : fields) {
			// null and blank are treated alike, and the first missing field returns false without
			// checking the rest.
			if (f == null || f.trim().length() == 0) {
				return false;
			}
		}
		return true;
	}

}
