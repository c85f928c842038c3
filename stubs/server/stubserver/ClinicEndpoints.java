// Stand-in for the app's own HTTP server: the endpoints of outpatient requests, bookings, phone consultations, system notices, customer service.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class ClinicEndpoints {

	/** Appointment states as the app names them: 0 加号成功 1 已取消 2 已拒绝 3 已完成 4 待加号. */
	static final int PLUS_OK = 0, CANCELLED = 1, REFUSED = 2, WAITING = 4;

	static void register(final StubServer s) {
		// outpatient (加号) requests and bookings
		s.route("appointdiagnosisV3/appoimentList/%s/%s.json", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject a : mine(s, "appointments", r)) {
				if (r.param("status").equals(a.getString("status"))) {
					rows.add(0, appointmentRow(s, a));
				}
			}
			return page(rows, r.group(0), r.group(1));
		});
		s.route("appointdiagnosisV3/appoimentInfo.json", r -> {
			JSONObject a = own(s, "appointments", "tradeNo", r.param("tradeNo"), r);
			JSONObject p = patient(s, a);
			JSONObject d = appointmentRow(s, a);
			d.put("pId", a.getString("patientId"));
			d.put("name", p.getString("name"));
			d.put("aTime", a.getString("date"));
			d.put("week", "" + d.getIntValue("week"));
			d.put("status", a.getString("status"));
			d.put("isVip", p.getString("vip"));
			d.put("price", a.getString("price"));
			d.put("type", a.getString("type"));
			d.put("hospital", a.getString("hospital"));
			return d;
		});
		StubServer.Handler refuse = r -> {
			JSONObject a = waiting(s, r);
			a.put("status", REFUSED);
			a.put("refuseType", r.group(1));
			return a.getString("id");
		};
		s.route("appointment/diagnosis/v2/refuse/%s/%s.json", refuse);
		s.route("appointment/diagnosis/v3/refuse/%s/%s.json", refuse);
		s.route("appointment/diagnosis/v2/confirm/%s.json", r -> {
			JSONObject a = waiting(s, r);
			a.put("status", PLUS_OK);
			return a.getString("id");
		});
		s.route("appointment/diagnosis/v2/show/%s.json", r -> {
			JSONObject time = new JSONObject(true);
			Calendar c = Calendar.getInstance();
			for (int i = 0; i < 28; i++) {
				String date = day(c.getTime());
				JSONObject periods = new JSONObject(true);
				for (String period : new String[] { "am", "pm" }) {
					int count = slots(s, r.doctorId(), date, period);
					if (count > 0) {
						JSONObject p = new JSONObject(true);
						p.put("isFull", booked(s, r.doctorId(), date, period) >= count ? "1" : "0");
						p.put("productId", date + "_" + period);
						periods.put(period, p);
					}
				}
				if (!periods.isEmpty()) {
					time.put(date, periods);
				}
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
			JSONObject d = new JSONObject(true);
			d.put("patientId", r.group(0));
			d.put("time", time);
			return d;
		});
		s.route("appointdiagnosisV3/getCount.json", r -> {
			String date = r.param("appointTime");
			JSONObject d = new JSONObject(true);
			d.put("doctorId", r.doctorId());
			d.put("appointTime", date);
			d.put("amCount", "" + slots(s, r.doctorId(), date, "am"));
			d.put("amBuyCount", "" + booked(s, r.doctorId(), date, "am"));
			d.put("pmCount", "" + slots(s, r.doctorId(), date, "pm"));
			d.put("pmBuyCount", "" + booked(s, r.doctorId(), date, "pm"));
			return d;
		});
		s.route("appointdiagnosisV3/placeOrder.json", r -> {
			String[] product = r.param("productId").split("_");
			if (product.length != 2) {
				throw new StubServer.Fail("请选择加号时段");
			}
			String date = product[0], period = product[1];
			if (booked(s, r.doctorId(), date, period) >= slots(s, r.doctorId(), date, period)) {
				throw new StubServer.Fail("该时段加号已满");
			}
			JSONObject a = newAppointment(s, r, r.param("patientId"), date, "am".equals(period) ? "上午" : "下午", 0);
			a.put("subject", r.param("subject"));
			a.put("price", slot(s, r.doctorId(), date).getString("price"));
			a.put("hospital", r.doctor().getString("hospital"));
			return a.getString("tradeNo");
		});
		s.route("appointdiagnosisV3/appointFree.json", r -> {
			String period = "1".equals(r.param("appointPeriod")) ? "上午" : "下午";
			JSONObject a = newAppointment(s, r, r.param("patientId"), r.param("appointDate"), period, 1);
			a.put("tId", r.param("tId"));
			a.put("hospital", r.param("appointPlace"));
			a.put("diseaseDesc", r.param("appointRemark"));
			JSONObject d = new JSONObject(true);
			d.put("info", "免费加号：" + a.getString("date") + " " + period + "，就诊地点：" + a.getString("hospital"));
			d.put("appointFreeId", a.getString("id"));
			return d;
		});

		// phone consultations
		s.route("telecounsel/get/list/%s/%s.json", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject t : mine(s, "telConsults", r)) {
				if ("-1".equals(r.param("status")) || r.param("status").equals(t.getString("status"))) {
					JSONObject p = patient(s, t);
					JSONObject row = new JSONObject(true);
					row.put("tcStatus", t.getIntValue("status"));
					row.put("tcId", t.getString("id"));
					row.put("beenRead", t.getIntValue("beenRead"));
					row.put("orderStartTime", t.getString("orderStartTime"));
					row.put("orderEndTime", t.getString("orderEndTime"));
					row.put("tcCreatetime", t.getString("createTime"));
					row.put("tcAddition", t.getString("addition"));
					row.put("pPortrait", p.getString("portrait"));
					row.put("pName", p.getString("name"));
					row.put("pMobile", p.getString("mobile"));
					row.put("pId", p.getString("patientId"));
					row.put("age", p.getString("age"));
					row.put("sex", p.getIntValue("sex"));
					rows.add(0, row);
				}
			}
			return page(rows, r.group(0), r.group(1));
		});
		s.route("telecounsel/info.json", r -> {
			JSONObject t = own(s, "telConsults", "id", r.param("tid"), r);
			JSONObject p = patient(s, t);
			JSONObject d = new JSONObject(true);
			d.put("portrait", p.getString("portrait"));
			d.put("name", p.getString("name"));
			d.put("sex", p.getString("sex"));
			d.put("age", p.getString("age"));
			d.put("addition", t.getString("addition"));
			d.put("price", t.getString("price"));
			d.put("duration", t.getString("duration"));
			d.put("status", t.getString("status"));
			d.put("imageBigUrls", t.getString("imageBigUrls"));
			d.put("imageThumUrls", t.getString("imageThumUrls"));
			return d;
		});

		// system notices: the doctor's own and those sent to every doctor, newest first
		s.route("sysmsg/get/list.json", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (Object o : s.list("sysMsgs")) {
				JSONObject m = (JSONObject) o;
				String to = m.getString("doctorId");
				if ((to == null || to.isEmpty() || to.equals(r.doctorId())) && r.param("type").equals(m.getString("type"))) {
					rows.add(m);
				}
			}
			rows.sort((a, b) -> b.getString("time").compareTo(a.getString("time")));
			return page(rows, r.param("pageNum"), r.param("pageSize"));
		});

		// customer service: the service account and this doctor's conversation with it
		s.route("chat/get/csinfo.json", r -> {
			if (s.list("customerService").isEmpty()) {
				throw new StubServer.Fail("暂无客服");
			}
			JSONObject cs = s.list("customerService").getJSONObject(0);
			JSONObject session = s.byKey("csSessions", "doctorId", r.doctorId());
			if (session == null) {
				session = new JSONObject(true);
				session.put("id", s.newId("csSessions"));
				session.put("doctorId", r.doctorId());
				session.put("csId", cs.getString("id"));
				s.list("csSessions").add(session);
			}
			JSONObject d = new JSONObject(true);
			d.put("tId", session.getString("id"));
			d.put("id", cs.getString("id"));
			d.put("name", cs.getString("name"));
			d.put("portrait", cs.getString("portrait"));
			return d;
		});
	}

	/** The signed-in doctor's entries of a list. */
	static List<JSONObject> mine(StubServer s, String list, StubServer.Req r) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : s.list(list)) {
			if (r.doctorId().equals(((JSONObject) o).getString("doctorId"))) {
				out.add((JSONObject) o);
			}
		}
		return out;
	}

	static JSONObject own(StubServer s, String list, String key, String value, StubServer.Req r) {
		JSONObject o = s.byKey(list, key, value);
		if (o == null || !r.doctorId().equals(o.getString("doctorId"))) {
			throw new StubServer.Fail("记录不存在");
		}
		return o;
	}

	static JSONObject patient(StubServer s, JSONObject of) {
		JSONObject p = s.byKey("patients", "patientId", of.getString("patientId"));
		return p == null ? new JSONObject() : p;
	}

	/** One page of rows: {count (string), list}. */
	static JSONObject page(List<JSONObject> rows, String pageNum, String pageSize) {
		int size = Integer.parseInt(pageSize);
		int from = Math.min(rows.size(), (Integer.parseInt(pageNum) - 1) * size);
		JSONObject d = new JSONObject(true);
		d.put("count", "" + rows.size());
		d.put("list", new JSONArray(new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + size)))));
		return d;
	}

	/** An appointment as the lists read it (OutPatientInfo). */
	static JSONObject appointmentRow(StubServer s, JSONObject a) throws Exception {
		JSONObject p = patient(s, a);
		Date date = new SimpleDateFormat("yyyy-MM-dd").parse(a.getString("date"));
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		JSONObject row = new JSONObject(true);
		row.put("aId", a.getString("id"));
		row.put("tradeNo", a.getString("tradeNo"));
		row.put("mtDate", new SimpleDateFormat("yy-MM-dd").format(date));
		row.put("week", (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
		row.put("period", a.getString("period"));
		row.put("pName", p.getString("name"));
		row.put("gender", p.getString("sex"));
		row.put("age", p.getString("age") == null ? "" : p.getString("age"));
		row.put("pPortrait", p.getString("portrait"));
		row.put("diseaseDesc", a.getString("diseaseDesc"));
		row.put("status", a.getIntValue("status"));
		row.put("isFree", a.getIntValue("isFree"));
		return row;
	}

	/** The doctor's request {aId} that still waits for an answer. */
	static JSONObject waiting(StubServer s, StubServer.Req r) {
		JSONObject a = own(s, "appointments", "id", r.group(0), r);
		if (a.getIntValue("status") != WAITING) {
			throw new StubServer.Fail("该加号申请已处理");
		}
		return a;
	}

	static JSONObject newAppointment(StubServer s, StubServer.Req r, String patientId, String date, String period, int isFree) throws Exception {
		if (s.byKey("patients", "patientId", patientId) == null) {
			throw new StubServer.Fail("患者不存在");
		}
		new SimpleDateFormat("yyyy-MM-dd").parse(date);
		JSONObject a = new JSONObject(true);
		a.put("id", s.newId("appointments"));
		a.put("tradeNo", "T" + System.currentTimeMillis() + a.getString("id"));
		a.put("doctorId", r.doctorId());
		a.put("patientId", patientId);
		a.put("date", date);
		a.put("period", period);
		a.put("status", PLUS_OK);
		a.put("isFree", isFree);
		a.put("diseaseDesc", "");
		a.put("price", "0");
		a.put("type", "1");
		s.list("appointments").add(a);
		return a;
	}

	static String day(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd").format(d);
	}

	/** How many plus slots the doctor opens on that day in that period. */
	static int slots(StubServer s, String doctorId, String date, String period) throws Exception {
		JSONObject slot = slot(s, doctorId, date);
		return slot == null ? 0 : slot.getIntValue(period);
	}

	/** The doctor's plus setting for that day's weekday (1 Monday … 7 Sunday): {am, pm (counts), price}. */
	static JSONObject slot(StubServer s, String doctorId, String date) throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		String week = "" + ((c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
		for (Object o : s.list("plusSlots")) {
			JSONObject slot = (JSONObject) o;
			if (doctorId.equals(slot.getString("doctorId")) && week.equals(slot.getString("week"))) {
				return slot;
			}
		}
		return null;
	}

	/** Paid bookings that hold a slot of that day and period (refused and cancelled ones don't). */
	static int booked(StubServer s, String doctorId, String date, String period) {
		String name = "am".equals(period) ? "上午" : "下午";
		int n = 0;
		for (Object o : s.list("appointments")) {
			JSONObject a = (JSONObject) o;
			int st = a.getIntValue("status");
			if (doctorId.equals(a.getString("doctorId")) && date.equals(a.getString("date")) && name.equals(a.getString("period"))
					&& a.getIntValue("isFree") == 0 && st != CANCELLED && st != REFUSED) {
				n++;
			}
		}
		return n;
	}
}
