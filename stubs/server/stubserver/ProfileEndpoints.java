// Stand-in for the app's own HTTP server: the endpoints of the personal centre, verification, reviews, activities, settings and services.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class ProfileEndpoints {

	/**
	 * The profile fields doctor/complete/v2.json takes as they are sent ("null" and "" leave a field unchanged); its
	 * "tel" is kept apart as departmentTel, the sign-in phone stays.
	 */
	private static final String[] PROFILE_FIELDS = { "portrait", "email", "name", "sex", "age", "proved", "professional", "hospital",
			"hospitalSn", "birthday", "speciality", "introduction" };

	static void register(final StubServer s) {
		for (Object o : s.list("doctors")) {
			departmentAllStr((JSONObject) o);
			appoint(s, (JSONObject) o);
		}

		// ---- picker lists: titles, provinces and cities, departments, hospitals
		s.route("config/get/title.json", r -> {
			JSONObject v = new JSONObject();
			v.put("value", String.join(",", s.list("titles").toJavaList(String.class)));
			return v;
		});
		s.route("address/province.json", r -> s.list("provinces"));
		s.route("address/city/%s.json", r -> filter(s.list("cities"), "pid", r.group(0)));
		s.route("department/rootdepartments.json", r -> filter(s.list("departments"), "pid", "0"));
		s.route("department/departments/{pid}.json", r -> filter(s.list("departments"), "pid", r.group(0)));
		s.route("doctor/extro/get/hospital.json", r -> filter(s.list("hospitals"), "province", r.param("province")));
		s.route("doctor/extro/get/hospital/search/%s/%s.json", r -> {
			JSONArray found = new JSONArray();
			for (Object o : s.list("hospitals")) {
				if (((JSONObject) o).getString("name").contains(r.param("searchStr"))) {
					found.add(o);
				}
			}
			return page(found, r.group(0), r.group(1));
		});

		// ---- profile and verification
		s.route("resource/uploadimg.json", r -> {
			if (r.files.isEmpty()) {
				throw new StubServer.Fail("没有上传图片");
			}
			JSONObject img = new JSONObject();
			img.put("id", s.newId("uploads"));
			img.put("path", "img/upload/" + img.getString("id") + ".jpg");
			img.put("size", r.files.values().iterator().next().length);
			s.list("uploads").add(img);
			s.files.put(img.getString("path"), r.files.values().iterator().next());
			return img.getString("path");
		});
		s.route("doctor/complete/v2.json", r -> {
			JSONObject d = r.doctor();
			for (String f : PROFILE_FIELDS) {
				String v = r.params.get(f);
				if (v != null && !v.isEmpty() && !"null".equals(v)) {
					d.put(f, v);
				}
			}
			if (!r.param("tel").isEmpty()) {
				d.put("departmentTel", r.param("tel"));
			}
			JSONObject province = s.byId("provinces", r.param("province"));
			if (province != null) {
				d.put("provinceId", province.getString("id"));
				d.put("province", province.getString("name"));
			}
			if (s.byId("cities", r.param("city")) != null) {
				d.put("cityId", r.param("city"));
			}
			JSONObject outer = s.byId("departments", r.param("department"));
			JSONObject inner = s.byId("departments", r.param("departmentDetail"));
			if (outer != null && inner != null) {
				d.put("departmentId", outer.getString("id"));
				d.put("department", outer.getString("name"));
				d.put("departmentDetailId", inner.getString("id"));
				d.put("departmentDetail", inner.getString("name"));
			}
			departmentAllStr(d);
			submitted(d);
			return null;
		});
		s.route("doctor/library/search.json", r -> {
			JSONArray found = new JSONArray();
			for (Object o : s.list("doctorLibrary")) {
				if (((JSONObject) o).getString("name").contains(r.param("name"))) {
					found.add(o);
				}
			}
			return found;
		});
		s.route("doctor/claim/tel.json", r -> {
			JSONObject lib = s.byKey("doctorLibrary", "did", r.param("extroId"));
			if (lib == null) {
				throw new StubServer.Fail("未找到该医生");
			}
			JSONObject d = r.doctor();
			for (String f : new String[] { "name", "hospital", "professional", "department", "departmentDetail" }) {
				d.put(f, lib.getString(f));
			}
			d.put("departmentTel", r.param("tel"));
			departmentAllStr(d);
			submitted(d);
			return null;
		});

		// ---- invitations, reviews, shared pages
		s.route("doctorcomment/list/%s/%s.json", r -> page(filter(s.list("evaluations"), "doctorId", r.doctorId()), r.group(0), r.group(1)));
		s.route("advert/share.json", r -> {
			JSONObject a = s.byKey("articles", "uuid", r.param("UUID"));
			if (a == null) {
				throw new StubServer.Fail("文章不存在");
			}
			return a;
		});

		// ---- settings
		s.route("doctor/update/OutCall.json", r -> {
			String v = r.param("outCall");
			if (!"0".equals(v) && !"1".equals(v)) {
				throw new StubServer.Fail("参数错误");
			}
			r.doctor().put("outCall", v);
			return null;
		});
		s.route("doctor/update.json", r -> {
			JSONObject d = r.doctor();
			if (!d.getString("password").equals(r.param("oldpwd"))) {
				throw new StubServer.Fail("原密码错误");
			}
			if (!r.param("passwd").matches("[0-9a-zA-Z]{6,16}")) {
				throw new StubServer.Fail("新密码须为6-16位字母或数字");
			}
			d.put("password", r.param("passwd"));
			return null;
		});
		s.route("doctor/set/get.json", r -> {
			JSONObject v = new JSONObject();
			String way = r.doctor().getString("addWay");
			v.put("answer", way == null ? "0" : way);
			return v;
		});
		s.route("doctor/set/update/%d.json", r -> {
			if (!r.group(0).matches("[012]")) {
				throw new StubServer.Fail("参数错误");
			}
			r.doctor().put("addWay", r.group(0));
			return null;
		});
		s.route("question/get/list/%d/%d.json", r -> page(filter(s.list("questions"), "doctorId", r.doctorId()), r.group(0), r.group(1)));
		s.route("question/add.json", r -> {
			if (filter(s.list("questions"), "doctorId", r.doctorId()).size() >= 3) {
				throw new StubServer.Fail("最多只能设置3个验证问题");
			}
			JSONObject q = new JSONObject(true);
			q.put("id", s.newId("questions"));
			q.put("doctorId", r.doctorId());
			q.put("question", required(r, "question"));
			q.put("answer", required(r, "answer"));
			s.list("questions").add(q);
			return null;
		});
		s.route("question/update.json", r -> {
			JSONObject q = ownQuestion(s, r, r.param("id"));
			q.put("question", required(r, "question"));
			q.put("answer", required(r, "answer"));
			return null;
		});
		s.route("question/delete/%s.json", r -> {
			s.list("questions").remove(ownQuestion(s, r, r.group(0)));
			return null;
		});

		// ---- services: phone (type 0), outpatient (1), online (2), and the weekly outpatient slots
		s.route("meal/get/list.json", r -> meals(s, r.doctorId()));
		s.route("meal/updateTCMeal.json", r -> updateMeal(s, r));
		s.route("meal/updateTFMeal.json", r -> updateMeal(s, r));
		s.route("appointment/diagnosis/v2/get/ad.json", r -> {
			JSONObject v = new JSONObject();
			v.put("items", slots(s, r.doctorId()));
			return v;
		});
		s.route("appointment/diagnosis/v2/set/period/palces.json", r -> {
			for (String period : new String[] { "am", "pm" }) {
				String packed = r.params.get(period);
				if (packed == null) {
					continue;
				}
				// week_count_type_status[_hospital]
				String[] p = packed.split("_", 5);
				if (p.length < 4 || !p[0].matches("[1-7]")) {
					throw new StubServer.Fail("参数错误");
				}
				JSONObject slot = null;
				for (Object o : slots(s, r.doctorId())) {
					JSONObject j = (JSONObject) o;
					if (j.getString("week").equals(p[0]) && j.getString("period").equals("am".equals(period) ? "1" : "2")) {
						slot = j;
					}
				}
				JSONObject label = s.byKey("slotTypes", "id", p[2]);
				slot.put("count", p[1]);
				slot.put("checkIndex", p[2]);
				slot.put("type", label == null ? "" : label.getString("name"));
				slot.put("markClose", p[3]);
				if (p.length == 5) {
					slot.put("remark", p[4]);
				}
			}
			appoint(s, r.doctor());
			return null;
		});
	}

	private static JSONArray filter(JSONArray all, String key, String value) {
		JSONArray out = new JSONArray();
		for (Object o : all) {
			if (value.equals(((JSONObject) o).getString(key))) {
				out.add(o);
			}
		}
		return out;
	}

	/** One page of a list as {count, list}; count is a string, as the screens parse it. */
	private static JSONObject page(JSONArray all, String pageNum, String pageSize) {
		int size = Integer.parseInt(pageSize);
		int from = Math.max(0, (Integer.parseInt(pageNum) - 1) * size);
		JSONObject v = new JSONObject();
		v.put("count", "" + all.size());
		v.put("list", new JSONArray(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))));
		return v;
	}

	private static String required(StubServer.Req r, String name) {
		if (r.param(name).trim().isEmpty()) {
			throw new StubServer.Fail("参数" + name + "不能为空");
		}
		return r.param(name);
	}

	private static JSONObject ownQuestion(StubServer s, StubServer.Req r, String id) {
		JSONObject q = s.byId("questions", id);
		if (q == null || !r.doctorId().equals(q.getString("doctorId"))) {
			throw new StubServer.Fail("问题不存在");
		}
		return q;
	}

	/** departmentAllStr as the screens show it: outer "_" inner. */
	private static void departmentAllStr(JSONObject d) {
		d.put("departmentAllStr", d.getString("department") + "_" + d.getString("departmentDetail"));
	}

	/** A submitted profile of a doctor not yet verified goes under review (0). */
	private static void submitted(JSONObject d) {
		if (d.getIntValue("status") != 1) {
			d.put("status", 0);
			d.put("statusStr", "审核中");
		}
	}

	/** appoint and appointStr: the doctor's open weekly outpatient slots as text, for example 周一上午、周五下午. */
	private static void appoint(StubServer s, JSONObject d) {
		List<String> open = new ArrayList<String>();
		for (Object o : filter(s.list("outSlots"), "doctorId", d.getString("id"))) {
			JSONObject slot = (JSONObject) o;
			if ("1".equals(slot.getString("markClose"))) {
				open.add("周" + "一二三四五六日".charAt(slot.getIntValue("week") - 1) + ("1".equals(slot.getString("period")) ? "上午" : "下午"));
			}
		}
		d.put("appoint", String.join("、", open));
		d.put("appointStr", d.getString("appoint"));
	}

	/** The doctor's three services, made unset ("markClose" "0") on first use. */
	private static JSONArray meals(StubServer s, String doctorId) {
		JSONArray own = filter(s.list("meals"), "doctorId", doctorId);
		if (own.isEmpty()) {
			for (int type = 0; type < 3; type++) {
				JSONObject m = new JSONObject(true);
				m.put("did", s.newId("meals"));
				m.put("id", m.getString("did"));
				m.put("doctorId", doctorId);
				m.put("type", "" + type);
				m.put("markClose", "0");
				m.put("price", "");
				m.put("vipPrice", "");
				m.put("remark", "");
				s.list("meals").add(m);
				own.add(m);
			}
		}
		return own;
	}

	private static Object updateMeal(StubServer s, StubServer.Req r) {
		JSONObject m = null;
		for (Object o : meals(s, r.doctorId())) {
			if (((JSONObject) o).getString("did").equals(r.param("id"))) {
				m = (JSONObject) o;
			}
		}
		if (m == null || !m.getString("type").equals(r.param("type"))) {
			throw new StubServer.Fail("服务不存在");
		}
		String mark = r.param("markClosed");
		if (!"1".equals(mark) && !"2".equals(mark)) {
			throw new StubServer.Fail("参数错误");
		}
		if ("2".equals(mark) && !r.param("price").isEmpty() && !r.param("price").matches("\\d+(\\.\\d+)?")) {
			throw new StubServer.Fail("价格格式不正确");
		}
		m.put("markClose", mark);
		if (!r.param("price").isEmpty() || !"2".equals(mark)) {
			m.put("price", r.param("price"));
			m.put("vipPrice", r.param("vipPrice"));
		}
		if (r.params.containsKey("remark")) {
			m.put("remark", r.param("remark"));
		}
		return null;
	}

	/** The doctor's fourteen weekly slots (week 1..7, period "1" morning / "2" afternoon), closed on first use. */
	private static JSONArray slots(StubServer s, String doctorId) {
		JSONArray own = filter(s.list("outSlots"), "doctorId", doctorId);
		if (own.isEmpty()) {
			for (int week = 1; week <= 7; week++) {
				for (int period = 1; period <= 2; period++) {
					JSONObject slot = new JSONObject(true);
					slot.put("doctorId", doctorId);
					slot.put("week", "" + week);
					slot.put("period", "" + period);
					slot.put("markClose", "0");
					slot.put("count", "0");
					slot.put("checkIndex", "1");
					slot.put("type", "");
					slot.put("remark", "");
					s.list("outSlots").add(slot);
					own.add(slot);
				}
			}
		}
		return own;
	}
}
