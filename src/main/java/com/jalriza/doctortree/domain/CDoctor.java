/*
 * Holds a doctor's profile as String properties plus the int status, with no logic beyond the
 * accessors. Department data comes in three forms: separate names, separate ids, and one combined
 * name string. The payout fields (alipay, bankcard, bankname, subBankName) go with chooseAdvance,
 * whose code picks between the Alipay and bank-card methods.
 */
package com.jalriza.doctortree.domain;

/**
 * The logged-in doctor (doctor/get.json) and the rows of the doctor-library search.
 * BaseActivity caches it as JSON in the pref userInfo, so every property has a getter and a setter.
 */
public class CDoctor {

	private String id;
	/**
	 * A separate id from id; neither is derived from the other in this class.
	 */
	private String did; // 医生库id
	private String name;
	/**
	 * A String code, so it is tested as "1".equals(sex); an unset value is null and matches
	 * neither code.
	 */
	private String sex; // 1男 0女
	private String age;
	private String birthday;
	private String email;
	private String tel;
	private String portrait;
	private String proved;
	private String hospital;
	private String hospitalSn;
	private String professional;
	private String department; // 一级科室名称
	private String departmentDetail; // 二级科室名称
	private String departmentId; // 一级科室id
	private String departmentDetailId; // 二级科室id
	/**
	 * Stored as given and not rebuilt when department or departmentDetail change; the names 内科 and
	 * 心内科 would appear here as 内科_心内科.
	 */
	private String departmentAllStr; // 一级科室名_二级科室名
	private String province;
	private String provinceId;
	private String cityId;
	private String speciality;
	private String introduction;
	private String appoint;
	/**
	 * Stored independently of appoint, so setAppoint does not update it.
	 */
	private String appointStr;
	/**
	 * The int default 0 is neither 1 nor 3, so a doctor whose status was never set counts as
	 * neither certified nor uncertified.
	 */
	private int status; // 1已认证 3未认证
	/**
	 * Separate text that is not derived from status; setStatus leaves it unchanged.
	 */
	private String statusStr;
	private String reason;
	private String alipay;
	private String bankcard;
	private String bankname;
	private String subBankName;
	/**
	 * A String, so the codes are compared as "0", "1" and "2"; a null value matches none of them,
	 * not even "0".
	 */
	private String chooseAdvance; // 提现方式 0未设置 1支付宝 2银行卡
	/**
	 * Only "0" has a stated meaning, and null is not the same as "0".
	 */
	private String outCall; // 0关闭

	public CDoctor() {
	}

	/**
	 * Every field has a get/set pair named after it; because the cached userInfo JSON goes through
	 * these pairs, renaming one can change the key under which that property is stored.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getProved() {
		return proved;
	}

	public void setProved(String proved) {
		this.proved = proved;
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

	public String getProfessional() {
		return professional;
	}

	public void setProfessional(String professional) {
		this.professional = professional;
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

	public String getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	public String getDepartmentDetailId() {
		return departmentDetailId;
	}

	public void setDepartmentDetailId(String departmentDetailId) {
		this.departmentDetailId = departmentDetailId;
	}

	public String getDepartmentAllStr() {
		return departmentAllStr;
	}

	public void setDepartmentAllStr(String departmentAllStr) {
		this.departmentAllStr = departmentAllStr;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getSpeciality() {
		return speciality;
	}

	public void setSpeciality(String speciality) {
		this.speciality = speciality;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getAppoint() {
		return appoint;
	}

	public void setAppoint(String appoint) {
		this.appoint = appoint;
	}

	public String getAppointStr() {
		return appointStr;
	}

	public void setAppointStr(String appointStr) {
		this.appointStr = appointStr;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusStr() {
		return statusStr;
	}

	public void setStatusStr(String statusStr) {
		this.statusStr = statusStr;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getAlipay() {
		return alipay;
	}

	public void setAlipay(String alipay) {
		this.alipay = alipay;
	}

	public String getBankcard() {
		return bankcard;
	}

	public void setBankcard(String bankcard) {
		this.bankcard = bankcard;
	}

	public String getBankname() {
		return bankname;
	}

	public void setBankname(String bankname) {
		this.bankname = bankname;
	}

	public String getSubBankName() {
		return subBankName;
	}

	public void setSubBankName(String subBankName) {
		this.subBankName = subBankName;
	}

	public String getChooseAdvance() {
		return chooseAdvance;
	}

	public void setChooseAdvance(String chooseAdvance) {
		this.chooseAdvance = chooseAdvance;
	}

	public String getOutCall() {
		return outCall;
	}

	public void setOutCall(String outCall) {
		this.outCall = outCall;
	}

}
