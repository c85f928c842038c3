/*
 * Holds the app's fixed configuration: server address pieces, every endpoint URL as a string,
 * numeric codes, and maps from status code strings to display labels. Class initialization runs
 * the static fields and blocks top to bottom, so BASE is set first, BASE_URL is built from it, and
 * each endpoint string then joins BASE_URL with its own path. A static block between those fields
 * reads the first line of a cache file, and later static blocks fill the status maps in insertion
 * order. Many URLs carry %s or %d specifiers, to be filled with arguments in the order they
 * appear.
 */
package com.jalriza.doctortree;

import com.jalriza.doctortree.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * All members are static, so each value is shared across the whole process and is set once when
 * the class initializes, unless a non-final field is reassigned later.
 */
public class ConstantsValue {

	
	/**
	 * As a static final String literal this is a compile-time constant, so classes that reference
	 * it copy its value in when they are compiled.
	 */
	public static final String app_key = "YOUR_APP_KEY";
	public static final String App_Secret = "YOUR_APP_SECRET";
	
	/**
	 * Non-final, so it can be reassigned at runtime; but BASE_URL and every endpoint below copy
	 * their text from it during class initialization, so a later change to BASE does not reach
	 * them.
	 */
	public static String BASE = "http://api.clinic-app.example";
	
	public static String CUSTOMER_SERVISE_PHONE = "4000123456";

	/**
	 * Ends with a slash so each endpoint can append a relative path directly; for example
	 * LOGIN_URL becomes BASE followed by /doctortree-doctor/passport/login.json.
	 */
	public static String BASE_URL = BASE + "/doctortree-doctor/";

	// 读取缓存的地址，读取结果目前未被使用
	static {
		// Any exception here, including a missing cache file, is caught, so class initialization
		// still completes and the fields below are still assigned.
		try {
			// The file is looked up by a fixed name inside the directory returned by
			// FileUtils.getSDPath().
			File cacheFile = new File(FileUtils.getSDPath(), "cache.cache");
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(cacheFile)));
			// Only the first line is read; readLine returns null when the file is empty.
			String value = br.readLine();
			// A null line or one holding only whitespace skips the check.
			if (value != null && !value.trim().equals("")) {
				value.startsWith("http");
			}
			br.close();
		} catch (Exception e) {
			// The stack trace goes to standard error and nothing else reacts to it, so a failed
			// read leaves every field with its usual value.
			e.printStackTrace();
		}
	}

	/**
	 * Declared after the static block, so it is assigned only once that block has finished; static
	 * initializers and field initializers run in source order.
	 */
	public static String LOGIN_URL = BASE_URL + "passport/login.json";

	/**
	 * Although final, this and the other endpoint fields built from BASE_URL are not compile-time
	 * constants, because BASE_URL is not final; their values are computed when the class
	 * initializes.
	 */
	public static final String DOWNLOAD_URL = BASE_URL + "resource/showImg.json";
	
	public static final String VERIFY_DOC_INFO = BASE_URL + "doctor/claim/tel.json";
	public static final String VERIFY_GET_DOCTOR = BASE_URL + "doctor/library/search.json";
	public static final String VERIFY_PROVINCE = BASE_URL + "address/province.json";
	public static final String VERIFY_DEPARTMENT_OUTER = BASE_URL + "department/rootdepartments.json";
	/**
	 * Unlike most templates here, the {pid} marker is literal text, not a format specifier, so
	 * String.format leaves it untouched and it has to be replaced by plain string substitution.
	 */
	public static final String VERIFY_DEPARTMENT_INNER = BASE_URL + "department/departments/{pid}.json";
	
	public static final String VERIFY_HOSPITAL = BASE_URL + "doctor/extro/get/hospital.json";
	/**
	 * Same address as UPLOAD_IMAGE; the two are separate fields, so editing one leaves the other
	 * unchanged.
	 */
	public static final String VERIFY_PROVED_PIC = BASE_URL + "resource/uploadimg.json";
	public static final String VERIFY_INFO_SUBMIT = BASE_URL + "doctor/complete.json";
	/**
	 * Points to the v2 completion path, while VERIFY_INFO_SUBMIT keeps the unversioned one.
	 */
	public static final String VERIFY_INFO_SUBMITTWO = BASE_URL + "doctor/complete/v2.json";
	
	public static final String VERIFY_INCOME_PATIENTS = BASE_URL+"doctor/get/pmcount.json";
	
	/**
	 * Takes three arguments, filling shstoken, client and type in that order.
	 */
	public static final String GET_WZ_H5 = BASE_URL + "resource/shsapp2/pushPatientArticleList.htm?shstoken=%s&client=%s&type=%s";
	
	public static final String GET_DOCTOR = BASE_URL+"doctor/get.json";
	
	/**
	 * Takes two path segments; its text equals PATIENTS_BY_NAME, and both fields are non-final.
	 */
	public static String PATIENTS = BASE_URL + "doctorpatient/get/patients/%s/%s.json";
	
	public static String QUIT_URL = BASE_URL + "passport/logout.json";
	
	public static final String CHANNEL_ID = "wandoujia";
	//升级下载地址
	public static final String APP_UPDATE_DOWNLOAD_URL = BASE_URL + "upgrade/v/%s.html";

	/**
	 * Two distinct request codes, 1 for adding and 2 for editing a verification question, so the
	 * two requests can be told apart by value.
	 */
	public final static int REQ_ADD_VERI_QUESTION = 1;
	public final static int REQ_EDIT_VERI_QUESTION = 2;

	/**
	 * WAY_ALL is 0 and the other two ways are 1 and 2, so the three values never collide.
	 */
	public static final int WAY_ALL = 0;
	public static final int WAY_ANSWER_QUESTION = 1;
	public static final int WAY_NEED_VERI = 2;

	public static final String RESET_MSG_PASSWORD = BASE_URL + "passport/reset/%s.json";
	public static final String RESET_PASSWORD = BASE_URL + "passport/reset.json";
	public static final String CheckCode = BASE_URL + "passport/checkCode.json";
	
	public static final String REVENUE_SETTLEMENT =BASE_URL + "order/get/count.json";

	public static final int UNPAIDED = 0; // 未付费
	public static final int PAIDED = 1; // 付费
	public static final int NEW_UNPAIDED = 2; // 新的患者需要验证

	public static final String MYACCOUNT = BASE_URL + "doctorAccount/myAccountInfo.json";
	public static final String UPDATE_PASSWORD = BASE_URL + "doctor/update.json";
	
	/**
	 * One argument, placed as the id query value.
	 */
	public static final String Get_Rong_Token = BASE_URL + "chat/token.json?id=%s";
	/**
	 * Three arguments: the path id, then pageNum and pageSize; for example formatting with "42", 1
	 * and pageSize (20) yields a URL ending in
	 * chat/getMessageHistory/42.json?pageNum=1&pageSize=20.
	 */
	public static final String Get_Rong_History = BASE_URL + "chat/getMessageHistory/%s.json?pageNum=%s&pageSize=%s";
	public static final String Get_Rong_Upload_Message = BASE_URL + "chat/saveChat.json";//私聊群聊
	public static final String Get_Rong_Group_Upload_Message = BASE_URL + "problem/saveChat.json";//群聊
	public static final String Get_Rong_Private_ChatList = BASE_URL + "chat/getList.json";
	public static final String Group_Send_List = BASE_URL + "groupchat/getList.json";
	public static final String Group_Send_Chat = BASE_URL + "groupchat/sendGroupChat.json";
	public static final String Get_ChatInfo = BASE_URL + "chat/getMsgCount.json";
	public static final String Get_Group_ChatInfo = BASE_URL + "problem/get/count.json";
	/**
	 * Two path arguments before .json; String.format with fewer arguments than specifiers throws
	 * MissingFormatArgumentException.
	 */
	public static final String Get_Meet_List = BASE_URL + "problem/get/list/%s/%s.json";
	public static final String Join_Meet = BASE_URL + "problem/answer/%s.json";
	/**
	 * Takes the problem id as a query value, whereas Join_Meet above takes its argument as a path
	 * segment.
	 */
	public static final String Meet_Info = BASE_URL + "problem/get/info.json?problemId=%s";
	/**
	 * Argument order is UUID, shstoken, client, so the token comes second here but first in
	 * GET_WZ_H5.
	 */
	public static final String WenZ_h5 = BASE_URL + "resource/shsapp2/article.htm?UUID=%s&shstoken=%s&client=%s";
	/**
	 * Four path arguments, joined by slashes before .json.
	 */
	public static final String GET_SIGN_LIST = BASE_URL + "signs/data/%s/%s/%s/%s.json";
	public static final String GET_SIGN_IMAGE = BASE_URL + "signs/trend/%s/%s.json";
	public static final String GET_SIGN_REPORT = BASE_URL + "signs/report/%s/%s.json";
	public static final String ADD_PATIENT_TO_BLACK_LIST = BASE_URL + "blacklist/pullBlack.json";
	public static final String ADD_PATIENT_TO_VIP_LIST = BASE_URL + "patientgroup/vip/add.json";
	public static final String DEL_PATIENT_TO_VIP_LIST = BASE_URL + "patientgroup/vip/del.json";
	public static final String GET_PATIENT_HEALTH_RECORD_LIST = BASE_URL + "doctor/member/case/getList.json";
	public static final String GET_PATIENT_HEALTH_RECORD_DETAILS = BASE_URL + "doctor/member/case/info/%s.json";
	/**
	 * Same text as DELETE_HEALTH_RECORD_ATTACH, and DEL_HEALTH_RECORD_BY_CASEID below matches
	 * DELETE_HEALTH_RECORD.
	 */
	public static final String DEL_HEALTH_RECORD_BY_ID = BASE_URL + "doctor/member/case/delappendix/%s.json";
	public static final String DEL_HEALTH_RECORD_BY_CASEID = BASE_URL + "doctor/member/case/del/%s.json";
	public static final String GET_SERVICE_LIST = BASE_URL + "meal/get/list.json";
	public static final String UPDATE_SERVICE_PHONE = BASE_URL + "meal/updateTCMeal.json";
	public static final String UPDATE_SERVICE_ONLINE = BASE_URL + "meal/updateTFMeal.json";
	public static final String GET_PATIENT_NUM_BUY_MY_ONLINE_SERVICE = BASE_URL + "meal/checkTFMeal.json";
	
	/**
	 * These four appointment endpoints share the appointment/diagnosis/v2 prefix and take no
	 * arguments.
	 */
	public static final String GET_SERVICE_OUT_LIST = BASE_URL + "appointment/diagnosis/v2/get/ad.json";
	public static final String UPDATA_SERVICE_ADDPHONE = BASE_URL + "appointment/diagnosis/v2/set/period/palces.json";
	public static final String OUT_PATIENT_DECLINE = BASE_URL + "appointment/diagnosis/v2/refuse.json";
	public static final String OUT_PATIENT_CONFIRM = BASE_URL + "appointment/diagnosis/v2/confirm.json";
	
	public static final String GET_SETTING_BLACKLIST = BASE_URL+"blacklist/get/list/blacklist.json";
	public static final String UPDATE_DELETE_BLACKLIST = BASE_URL +"blacklist/relieveBlack.json";
	
	public static final String UPDATE_HF_BLACKLIST = BASE_URL +"blacklist/recover.json";
	
	/**
	 * Holds only the prefix up to address/city, without the .json suffix that the endpoints around
	 * it end with, so any further path and suffix have to be appended to it.
	 */
	public static final String UPDATE_CITY_REGISET = BASE_URL +"address/city";
	public static final String UPDATE_CONTROL_MESSAGE = BASE_URL +"doctor/update/OutCall.json";
	
	public static final String UPDATE_DUTY_REGISET = BASE_URL+"config/get/title.json";
	/**
	 * Two path arguments.
	 */
	public static final String SEARCH_HOSPITAL_POST = BASE_URL+"doctor/extro/get/hospital/search/%s/%s.json";
	
	public static final String UPDATA_TWO_PIC = BASE_URL+"resource/upload/image.json";//上传两个图片
	
    public static final String UPDATA_DICUSS_CARD = BASE_URL+"doctorcircle/discuss/publish.json";//发布资讯

	public static final String Register = BASE_URL + "passport/register/v2/auth.json";//注册
	public static final String USER_PROTOCOL_URL = BASE_URL + "resource/html/doctor-protocol.htm";//服务协议

	/**
	 * One argument forms the last path segment before .json.
	 */
	public static final String REQUEST_VERI_CODE_FOR_REGISTER = BASE_URL + "passport/register/%s.json";//请求注册码
	public static final String UPLOAD_HEALTH_RECORD_ATTACH = BASE_URL + "doctor/member/case/appendix/save.json";
	public static final String DELETE_HEALTH_RECORD_ATTACH = BASE_URL + "doctor/member/case/delappendix/%s.json";
	public static final String SAVE_HEALTH_RECORD = BASE_URL + "doctor/member/case/case/save.json";
	public static final String DELETE_HEALTH_RECORD = BASE_URL + "doctor/member/case/del/%s.json";
	public static final String GET_DOCTOR_DETAILS = BASE_URL + "group/getDoctorInfo.json";
	public static final String UPLOAD_VER_INFO = BASE_URL + "group/addValidate.json";
	public static final String DELETE_FOCUS = BASE_URL + "group/cancel.json";
	public static final String GET_RELEASE_LIST = BASE_URL+"doctorcircle/discuss/publish/getlist.json";
	public static final String GET_JOIN_LIST = BASE_URL + "doctorcircle/discuss/attend/getlist.json";
	/**
	 * Two path arguments, in the same list/%s/%s shape used by GET_APPLY_LIST and
	 * GET_MY_EVALUATION_LIST.
	 */
	public static final String GET_MY_FOCUS_LIST = BASE_URL+"attention/list/%s/%s.json";
	public static final String GET_DOCTOR_CIRCLE = BASE_URL + "doctorcircle/discuss/getlist.json";
	/**
	 * Praise and cancel differ only by the cancel/ segment in the path.
	 */
	public static final String UPDATA_PRAISE =   BASE_URL + "doctorcircle/discuss/praise.json";
	public static final String CANCLE_PRAISE =   BASE_URL + "doctorcircle/discuss/cancel/praise.json";
	public static final String GET_COMMENT_LIST =BASE_URL + "doctorcircle/discuss/get/list.json";
	public static final String UPDATA_COMMENT =BASE_URL + "doctorcircle/discuss/attend.json";
	
	public static final String GET_APPLY_LIST =BASE_URL + "attention/apply/%s/%s.json";
	public static final String UPDATA_APPLY_AGREE =BASE_URL + "attention/agree.json";
	
	public static final String GET_DICUSS_CONTENT =BASE_URL + "doctorcircle/discuss/get.json";
	
	public static final String GET_CIRCLE_MESSAGE = BASE_URL + "dynamicMsg/count.json";
	
	public static final String GET_MESSAGE_DETAIL = BASE_URL + "dynamicMsg/info.json";
	//查询全部医生
	public static final String GET_DOCTOR_LIST = BASE_URL + "doctorSearch/list/%s/%s.json";
	
	//查询医生树id
	public static final String GET_DOCTORTREE_ID = BASE_URL + "doctor/get/csmark.json";
	
	//收益详情（全部）
	public static final String GET_REVENUE_DETAILS = BASE_URL + "order/get/info.json";
	
	//收益详情（单个）
	public static final String GET_REVENUE_DETAILS_SINGLE_TYPE =BASE_URL + "order/get/info/%s/%s/%s.json";
	
	//免费通话
	public static final String Send_Free_Chat =  BASE_URL + "chat/giveChat.json";
	
	//免责申明
	public static final String MianZ_h5 =  BASE_URL + "resource/shsapp2/disclaimerDoctor.htm";
	
	//提现h5
	public static final String WITHDRAW_STATE_H5 =  BASE_URL + "resource/html/drawCash.htm";
	
	//医生二维码
	public static final String Doctor_code =  BASE_URL + "resource/qrcode/%s.html";
	
	//名片分享
	public static final String Doctor_Card_Shared =  BASE_URL + "resource/shsapp2/card.htm?did=%s";
	
	
	//医生个人信息邀请面诊分享
	public static final String Doctor_YaoQM_Shared =  BASE_URL + "resource/shsapp2/doctorShare.htm?did=%s&doctorName=%s";
	//上传图片
	public static final String UPLOAD_IMAGE =  BASE_URL + "resource/uploadimg.json";
	//上传擅长
	public static final String UPLOAD_Speciality =  BASE_URL + "doctor/v2/speciality.json";
	
	//字段信息审核
	public static final String Apply_Update =  BASE_URL + "doctor/apply/for/change.json";
	//最近添加的患者 
	public static final String GET_RECENT_PATIENT_ADD_ME = BASE_URL
			+ "patientapply/get/statful/%s/%s/%s.json";
	// 接受/拒绝 添加的患者 
	public static final String UPDATE_PATIENT_STATUS = BASE_URL
			+ "patientapply/change/status/%s/%s.json";
	// 添加常见问题
	public static final String ADD_VERI_QUESTION = BASE_URL + "question/add.json";
	// 修改常见问题
	public static final String EDIT_VERI_QUESTION = BASE_URL + "question/update.json";
	// 删除常见问题
	public static final String DELETE_VERI_QUESTION = BASE_URL + "question/delete/%s.json";
	// 常见问题列表
	public static final String GET_VERI_QUESTION_LIST = BASE_URL + "question/get/list/%d/%d.json";

	// 获取免打扰设置
	public static final String GET_AWAY_HARASSMENT_SETTING = BASE_URL + "doctor/set/get.json";
	// 设置免打扰
	public static final String UPDATE_AWAY_HARASSMENT_SETTING = BASE_URL + "doctor/set/update/%d.json";

	/**
	 * Has no placeholders and points to an .htm page rather than a .json endpoint.
	 */
	public static final String activity_url = BASE_URL+"resource/shsapp2/active.htm";

	// 上传头像
	public static final String UPDATE_DOC_Photo = BASE_URL + "doctor/update/portrait.json";

	//提现
	public static final String TiX_Bank =  BASE_URL + "account/fill/bank.json";
	/**
	 * Same address as ALI_ACCOUNT, just as TiX_Bank above matches BANK_INFO.
	 */
	public static final String TiX_ali =  BASE_URL + "account/fill/ali.json";
	/**
	 * One argument, the last path segment before .json.
	 */
	public static final String Change_Bank = BASE_URL + "account/choose/%s.json";

	//判断群里医生是否被删除
	public static final String CheckGroupChat = BASE_URL + "groupchat/checkGroupChat.json";



	//增加模板
	public static final String SMS_MODEL_ADD_URL = BASE_URL + "quick/reply/add.json";
	//删除模板
	public static final String SMS_MODEL_DEL_URL = BASE_URL + "quick/reply/del.json";
	//获取模板列表
	public static final String SMS_MODEL_LIST_URL = BASE_URL + "quick/reply/get/all.json";
	//修改模板
	public static final String SMS_MODEL_UPDATE_URL = BASE_URL + "quick/reply/update.json";

	
	/**
	 * Status codes are kept as strings, including -1 for all, so they serve directly as keys of
	 * the String-keyed maps below.
	 */
	public static final String OUTPATIENT_STATUS_ALL = "-1"; // 全部
	public static final String OUTPATIENT_STATUS_0 = "0"; // 加号成功
	public static final String OUTPATIENT_STATUS_1 = "1"; // 已取消
	public static final String OUTPATIENT_STATUS_2 = "2"; // 已拒绝
	public static final String OUTPATIENT_STATUS_3 = "3"; // 已完成
	public static final String OUTPATIENT_STATUS_4 = "4"; // 待加号
	/**
	 * Declared as HashMap but built as LinkedHashMap, so iteration returns entries in the order
	 * they were put, with the all entry first; the field is public, static and non-final and the
	 * map is mutable, so any change is seen by every reader.
	 */
	public static HashMap<String, String> onlineStatus = new LinkedHashMap<String, String>();
	static {
		// Reuses the outpatient codes -1, 1, 2 and 3 as keys with labels of its own, so the same
		// code string maps to a different label here than in outpatientRightStatus; codes 0 and 4
		// have no entry, and get returns null for them.
		onlineStatus.put(OUTPATIENT_STATUS_ALL, "全部");
		onlineStatus.put(OUTPATIENT_STATUS_1, "咨询中");
		onlineStatus.put(OUTPATIENT_STATUS_2, "已取消");
		onlineStatus.put(OUTPATIENT_STATUS_3, "已结束");
	}
	
	/**
	 * Telephone codes skip 2, so a lookup of "2" in telStatus returns null.
	 */
	public static final String TEL_STATUS_ALL = "-1"; // 全部
	public static final String TEL_STATUS_1 = "1"; // 待通话
	public static final String TEL_STATUS_3 = "3"; // 我已取消
	public static final String TEL_STATUS_4 = "4"; // 已完成
	public static final String TEL_STATUS_5 = "5"; // 通话失败
	/**
	 * Same insertion-order behavior as onlineStatus: iterating gives all, then 1, 3, 4 and 5.
	 */
	public static HashMap<String, String> telStatus = new LinkedHashMap<String, String>();
	static {
		telStatus.put(TEL_STATUS_ALL, "全部");
		telStatus.put(TEL_STATUS_1, "待通话");
		telStatus.put(TEL_STATUS_3, "我已取消");
		telStatus.put(TEL_STATUS_4, "已完成");
		telStatus.put(TEL_STATUS_5, "通话失败");
	}
	
	/**
	 * Twenty items per page, an int suited to the pageSize query value in Get_Rong_History or any
	 * other template with a page-size slot.
	 */
	public static final int pageSize = 20;
	
	/**
	 * Left and right maps together hold the five outpatient codes 0 to 4 without overlap: 2 and 4
	 * here, 0, 1 and 3 on the right; -1 is in neither, so a lookup for it returns null.
	 */
	public static HashMap<String, String> outpatientLeftStatus = new LinkedHashMap<String, String>();
	static {
		outpatientLeftStatus.put(OUTPATIENT_STATUS_2, "已拒绝");
		outpatientLeftStatus.put(OUTPATIENT_STATUS_4, "待加号");
	}
	
	public static HashMap<String, String> outpatientRightStatus = new LinkedHashMap<String, String>();
	static {
		outpatientRightStatus.put(OUTPATIENT_STATUS_0, "加号成功");
		outpatientRightStatus.put(OUTPATIENT_STATUS_1, "已取消");
		outpatientRightStatus.put(OUTPATIENT_STATUS_3, "已完成");
	}

	/**
	 * Same text as PATIENTS; both take two path arguments.
	 */
	public static String PATIENTS_BY_NAME = BASE_URL + "doctorpatient/get/patients/%s/%s.json";
	/**
	 * Four path arguments, the most among the patient-group templates.
	 */
	public static String PATIENTS_ALL_GROUP = BASE_URL + "patientgroup/get/patients/%s/%s/%s/%s.json";
	public static String PATIENTS_ALL_GROUP_NAME = BASE_URL + "patientgroup/get/list/%s/%s.json";
	public static String PATIENTS_ALL_GROUP_NAME_ADD = BASE_URL + "patientgroup/add/group.json";
	public static String PATIENTS_ALL_GROUP_NAME_UPDATE = BASE_URL + "patientgroup/rename/group/%s.json";
	public static String PATIENTS_ALL_GROUP_NAME_DEL = BASE_URL + "patientgroup/del/%s.json";
	public static String PATIENTS_ALL_GROUP_UP_NAMES = BASE_URL + "patientgroup/set/patients.json";
	/**
	 * Two path arguments.
	 */
	public static String PATIENTS_PATIEN_CHANGER_GROUPNAME = BASE_URL + "patientgroup/change/group/%s/%s.json";

	public static final String UPDATE_PATIENT_REMARK_INFO = BASE_URL + "group/update/remark.json";
	public static final String CAN_PLACE_ORDER = BASE_URL + "appointdiagnosisV3/canPlaceOrder.json";
	/**
	 * Same address as SHARE_APK_TO_DOCTOR.
	 */
	public static final String SHARE_APP = BASE_URL + "resource/shsapp2/downapp/h5/doctor.htm";
	public static final String TEL_CONSULT_DETAILS = BASE_URL+"telecounsel/info.json";
	public final static String HOME_GET_UNREAD_RED = BASE_URL + "docDyMsg/newList.json";
	public final static String HOME_SET_READ_RED = BASE_URL +"docDyMsg/read.json";
	
	public final static String GET_SERVISE_IFNO =BASE_URL +"chat/get/csinfo.json";
	public final static String GET_INTEREST_IFNO =BASE_URL +"doctorcircle/discuss/department/get.json";
	public final static String GET_SUBMIT_INTEREST_IFNO =BASE_URL +"doctorcircle/discuss/department.json";

	/**
	 * Four query arguments in order: dName, hospital, department, professional; String.format
	 * inserts them verbatim, without URL encoding.
	 */
	public static String SHARE_APK_TO_PATIENT = BASE_URL + "resource/shsapp2/downapp/h5/patient.htm?dName=%s&hospital=%s&department=%s&professional=%s";
	public static String SHARE_APK_TO_DOCTOR = BASE_URL + "resource/shsapp2/downapp/h5/doctor.htm";
	
	/**
	 * One path argument before .json.
	 */
	public static String SHARE_APK_PROMPT_TEXT = BASE_URL+"config/get/share/info/%s.json";
	
	public static String GET_SHARE_ARTILR_INFO = BASE_URL+"advert/share.json";
	public static String SHARE_APK_URL_WITH_INFO = BASE_URL+"advert/sharedown.json";
	public static String GET_DOCTOR_PATIENT_ID = BASE_URL+"/doctorpatient/relation/%s.json";
	
	//获取群里医生用户信息
	public static String GET_DOCTOR_USERINFO = BASE_URL+"chat/batch/getuserinfo.json";
	//提现
	public static String WITHDRAW_DEPOSIT_STATE = BASE_URL + "withdrawals/canTake.json";
	//提现
	public static String WITHDRAW_DEPOSIT = BASE_URL + "withdrawals/take.json";
	public static final String BACK_ISSUE = BASE_URL + "problem/back.json";
	/**
	 * Non-final like several fields near it, so it can be reassigned at runtime without affecting
	 * any other field.
	 */
	public static String VIEWPAGER = BASE_URL + "advert/getList.json";

	//我的评价列表
	public static final String GET_MY_EVALUATION_LIST = BASE_URL + "doctorcomment/list/%s/%s.json";
	//预约面诊信息
	public static final String APPOIMENTINFO = BASE_URL +"appointdiagnosisV3/appoimentInfo.json";
	//加号设置
	public static final String PLUS_SETTING = BASE_URL+"appointment/diagnosis/v2/show/%s.json";
	//当前加号人数
	public static final String CURRENT_PLUS_PERSON = BASE_URL+"appointdiagnosisV3/getCount.json";
	//马上加号
	public static final String PLUS = BASE_URL + "appointdiagnosisV3/placeOrder.json";
	//免费加号
	public static final String FREE_PLUS_SIGN = BASE_URL+"appointdiagnosisV3/appointFree.json";
	//账户管理
	public static final String PAY_ACCOUNT_LIST = BASE_URL +"doctorAccount/payAccountList.json";
	//支付账户详情
	public static final String PAY_ACCOUNT_INFO = BASE_URL+"doctorAccount/payAccountInfo.json";
	//账户流水明细
	public static final String DETAIL_LIST = BASE_URL+"doctorAccount/accountList/%s/%s.json";
	//账户流水订单详情
	public static final String ACCOUNT_DETAIL = BASE_URL +"doctorAccount/orderInfo.json";
	//快捷登录
	public static final String QUICK_LOGIN_URL = BASE_URL + "passport/dynamic/login.json";
	//语音验证码
	public static final String VOICE_VERI_CODE_FOR_QUICK_LOGIN = BASE_URL + "passport/voice/%s.json";
	//短信验证码
	public static final String SMS_VERI_CODE_FOR_QUICK_LOGIN = BASE_URL + "passport/dynamic/%s.json";
	
	//医圈信息
	public static final String GET_DOC_CIRCLE_MSG = BASE_URL+"doctorcircle/chat/getlist.json";
	//删除医圈信息
	public static final String DEL_MSG_ITEM = BASE_URL+"doctorcircle/chat/delete.json";
	public static final String ALI_ACCOUNT = BASE_URL + "account/fill/ali.json";

	public static final String BANK_INFO =BASE_URL + "account/fill/bank.json";
	public static final String GET_BANK_LIST = BASE_URL + "account/get/bank.json";

	public static final String GET_SYSTEM_MSG_LIST = BASE_URL + "sysmsg/get/list.json";
	public static final String GET_RONG_PIC_LIST = BASE_URL + "chat/imageList.json";

	//积分商城
	public static final String GOODS_LISTS = BASE_URL + "score/goods/list/%s/%s.json";
	/**
	 * One path argument.
	 */
	public static final String GOODS_DETAILS = BASE_URL + "score/goods/info/%s.json";
	public static final String SCORE_TOTAL = BASE_URL + "score/total.json";
	public static final String SCORE_EXPLAIN = BASE_URL + "resource/shsapp2/scoreExplain.htm";
	public static final String GET_BANNERS = BASE_URL + "score/banner/get.json";
	public static final String EXCHANGE_RECORD = BASE_URL + "score/exchange/list.json";
	public static final String EXCHANGE_GOODS = BASE_URL + "score/exchange.json";
	/**
	 * One path argument; the score endpoints share the score/ prefix, except SCORE_EXPLAIN, which
	 * is an .htm page under resource.
	 */
	public static final String ORDER_DETAILS = BASE_URL + "score/order/info/%s.json";
 }
