// Stand-in for the app's own HTTP server: the endpoints of patients, patient groups, new patients, the blacklist, invitations.
// A patient belongs to one doctor and one group (groupId "0" = 未分组); "black" "1" marks a blacklisted one.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class PatientEndpoints {

	static void register(final StubServer s) {
		s.route("patientgroup/get/list/%s/%s.json", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject g : groups(s, r)) {
				JSONObject v = new JSONObject(true);
				v.put("id", g.getString("id"));
				v.put("groupName", g.getString("groupName"));
				v.put("count", "" + inGroup(s, r, g.getString("id")).size());
				list.add(v);
			}
			return listOf(list);
		});
		s.route("patientgroup/get/patients/%s/%s/%s/%s.json", r -> page(s, r, inGroup(s, r, r.group(0)), r.group(1), r.group(2)));
		s.route("doctorpatient/get/patients/%s/%s.json", r -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject p : patients(s, r)) {
				if (p.getString("name").contains(r.param("searchStr"))) {
					found.add(p);
				}
			}
			return page(s, r, found, r.group(0), r.group(1));
		});
		s.route("patientgroup/add/group.json", r -> {
			JSONObject g = new JSONObject(true);
			g.put("id", s.newId("groups"));
			g.put("doctorId", r.doctorId());
			g.put("groupName", r.param("name"));
			s.list("groups").add(g);
			return g;
		});
		s.route("patientgroup/rename/group/%s.json", r -> {
			group(s, r, r.group(0)).put("groupName", r.param("name"));
			return null;
		});
		s.route("patientgroup/del/%s.json", r -> {
			JSONObject g = group(s, r, r.group(0));
			for (JSONObject p : inGroup(s, r, g.getString("id"))) {
				p.put("groupId", "0");
			}
			s.list("groups").remove(g);
			return null;
		});
		s.route("patientgroup/set/patients.json", r -> {
			String gid = group(s, r, r.param("gid")).getString("id");
			List<String> ids = Arrays.asList(r.param("pids").split("#"));
			for (JSONObject p : patients(s, r)) {
				if (ids.contains(p.getString("patientId"))) {
					p.put("groupId", gid);
				} else if (gid.equals(p.getString("groupId"))) {
					p.put("groupId", "0");
				}
			}
			return null;
		});
		s.route("patientgroup/change/group/%s/%s.json", r -> {
			patient(s, r, r.group(0)).put("groupId", group(s, r, r.group(1)).getString("id"));
			return null;
		});
		s.route("group/patientInfo.json", r -> {
			JSONObject p = patient(s, r, r.param("patientId"));
			JSONObject v = new JSONObject(true);
			v.putAll(p);
			JSONObject g = group(s, r, p.getString("groupId"));
			v.put("groupName", g.getString("groupName"));
			return v;
		});
		s.route("group/update/remark.json", r -> {
			JSONObject p = null;
			for (JSONObject one : patients(s, r)) {
				if (one.getString("dpid").equals(r.param("dpid"))) {
					p = one;
				}
			}
			if (p == null) {
				throw new StubServer.Fail("没有该患者");
			}
			p.put("remark", r.param("remark"));
			return null;
		});
		s.route("patientgroup/vip/add/%s.json", r -> {
			patient(s, r, r.group(0)).put("vip", "1");
			return null;
		});
		s.route("patientgroup/vip/del/%s.json", r -> {
			patient(s, r, r.group(0)).put("vip", "0");
			return null;
		});
		s.route("chat/giveChat.json", r -> {
			JSONObject p = patient(s, r, r.param("patientId"));
			JSONObject chat = new JSONObject(true);
			chat.put("tId", s.newId("freeChats"));
			chat.put("id", chat.getString("tId"));
			chat.put("doctorId", r.doctorId());
			chat.put("patientId", p.getString("patientId"));
			chat.put("name", p.getString("name"));
			chat.put("FromType", "1");
			chat.put("subjoinFromType", "-1");
			s.list("freeChats").add(chat);
			return chat;
		});

		s.route("blacklist/pullBlack.json", r -> {
			patient(s, r, r.param("patientId")).put("black", "1");
			return null;
		});
		s.route("blacklist/get/list/blacklist.json", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject p : mine(s, r)) {
				if ("1".equals(p.getString("black"))) {
					JSONObject v = new JSONObject(true);
					v.put("patientId", p.getString("patientId"));
					v.put("name", p.getString("name"));
					v.put("portrait", p.getString("portrait"));
					list.add(v);
				}
			}
			return list;
		});
		// Taken off the blacklist: the relation stays ended.
		s.route("blacklist/relieveBlack.json", r -> {
			s.list("patients").remove(blacklisted(s, r));
			return null;
		});
		// Restored: the patient is the doctor's patient again.
		s.route("blacklist/recover.json", r -> {
			blacklisted(s, r).put("black", "0");
			return null;
		});

		s.route("patientapply/get/statful/%s/%s/%s.json", r -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (Object o : s.list("patientApplies")) {
				JSONObject a = (JSONObject) o;
				if (r.doctorId().equals(a.getString("doctorId"))
						&& ("-1".equals(r.group(0)) || r.group(0).equals(a.getString("status")))) {
					JSONObject v = new JSONObject(true);
					for (String k : new String[] { "pid", "pname", "portrait", "time", "reason", "status" }) {
						v.put(k, a.getString(k));
					}
					found.add(v);
				}
			}
			return pageOf(found, r.group(1), r.group(2));
		});
		s.route("patientapply/change/status/%s/%s.json", r -> {
			JSONObject a = null;
			for (Object o : s.list("patientApplies")) {
				JSONObject one = (JSONObject) o;
				if (r.doctorId().equals(one.getString("doctorId")) && r.group(0).equals(one.getString("pid"))) {
					a = one;
				}
			}
			if (a == null || !"0".equals(a.getString("status"))) {
				throw new StubServer.Fail("该申请已处理");
			}
			a.put("status", r.group(1));
			if ("2".equals(r.group(1))) {
				a.put("refuseReason", r.param("reason"));
			} else {
				JSONObject p = new JSONObject(true);
				p.put("patientId", a.getString("pid"));
				p.put("doctorId", r.doctorId());
				p.put("name", a.getString("pname"));
				p.put("sex", a.getString("sex"));
				p.put("age", a.getString("age"));
				p.put("vip", "0");
				p.put("groupId", "0");
				p.put("history", "");
				p.put("remark", "");
				int dpid = 0;
				for (Object o : s.list("patients")) {
					dpid = Math.max(dpid, Integer.parseInt(((JSONObject) o).getString("dpid")));
				}
				p.put("dpid", "" + (dpid + 1));
				p.put("portrait", a.getString("portrait"));
				s.list("patients").add(p);
			}
			return null;
		});

		s.route("config/get/share/info/%s.json", r -> {
			JSONObject c = s.byKey("shareInfo", "type", r.group(0));
			if (c == null) {
				throw new StubServer.Fail("没有该配置");
			}
			JSONObject v = new JSONObject(true);
			v.put("value", c.getString("value"));
			return v;
		});
		// The doctor's QR code (an image loaded without the token): a one-colour placeholder, a 1x1 BMP whose
		// bytes are all below 0x80, so it survives the text body.
		s.open("resource/qrcode/%s.html", r -> {
			if (s.byId("doctors", r.group(0)) == null) {
				throw new StubServer.Fail("没有该医生");
			}
			byte[] bmp = { 'B', 'M', 58, 0, 0, 0, 0, 0, 0, 0, 54, 0, 0, 0, 40, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 24, 0,
					0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x20, 0x60, 0x20, 0 };
			return new StubServer.Raw(new String(bmp, StandardCharsets.ISO_8859_1));
		});
		s.route("advert/sharedown.json", r -> {
			StringBuilder url = new StringBuilder("http://api.clinic-app.example/doctortree-doctor/resource/shsapp2/downapp/h5/");
			url.append("2".equals(r.param("type")) ? "patient" : "doctor").append(".htm?");
			for (String k : new String[] { "dName", "hospital", "department", "professional" }) {
				url.append(k).append('=').append(URLEncoder.encode(r.param(k), "UTF-8")).append('&');
			}
			JSONObject v = new JSONObject(true);
			v.put("shareUrl", url.substring(0, url.length() - 1));
			return v;
		});
	}

	/** The signed-in doctor's patients, blacklisted ones too. */
	private static List<JSONObject> mine(StubServer s, StubServer.Req r) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : s.list("patients")) {
			JSONObject p = (JSONObject) o;
			if (r.doctorId().equals(p.getString("doctorId"))) {
				out.add(p);
			}
		}
		return out;
	}

	/** The signed-in doctor's patients, without the blacklisted ones. */
	private static List<JSONObject> patients(StubServer s, StubServer.Req r) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject p : mine(s, r)) {
			if (!"1".equals(p.getString("black"))) {
				out.add(p);
			}
		}
		return out;
	}

	private static List<JSONObject> inGroup(StubServer s, StubServer.Req r, String gid) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject p : patients(s, r)) {
			if (gid.equals(p.getString("groupId"))) {
				out.add(p);
			}
		}
		return out;
	}

	private static List<JSONObject> groups(StubServer s, StubServer.Req r) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : s.list("groups")) {
			JSONObject g = (JSONObject) o;
			if (r.doctorId().equals(g.getString("doctorId"))) {
				out.add(g);
			}
		}
		return out;
	}

	private static JSONObject group(StubServer s, StubServer.Req r, String id) {
		for (JSONObject g : groups(s, r)) {
			if (g.getString("id").equals(id)) {
				return g;
			}
		}
		throw new StubServer.Fail("没有该分组");
	}

	private static JSONObject patient(StubServer s, StubServer.Req r, String patientId) {
		for (JSONObject p : patients(s, r)) {
			if (p.getString("patientId").equals(patientId)) {
				return p;
			}
		}
		throw new StubServer.Fail("没有该患者");
	}

	private static JSONObject blacklisted(StubServer s, StubServer.Req r) {
		for (JSONObject p : mine(s, r)) {
			if (p.getString("patientId").equals(r.param("patientId")) && "1".equals(p.getString("black"))) {
				return p;
			}
		}
		throw new StubServer.Fail("该患者不在黑名单中");
	}

	/** One page of patient rows as the lists read them, with the count of pending new patients (beenRead). */
	private static JSONObject page(StubServer s, StubServer.Req r, List<JSONObject> found, String page, String size) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject p : found) {
			JSONObject v = new JSONObject(true);
			v.put("patientId", p.getString("patientId"));
			v.put("dpid", p.getString("dpid"));
			v.put("name", p.getString("name"));
			v.put("sex", p.getString("sex"));
			v.put("ageStr", p.getString("age") + "岁");
			v.put("portrait", p.getString("portrait"));
			rows.add(v);
		}
		JSONObject data = pageOf(rows, page, size);
		int pending = 0;
		for (Object o : s.list("patientApplies")) {
			JSONObject a = (JSONObject) o;
			if (r.doctorId().equals(a.getString("doctorId")) && "0".equals(a.getString("status"))) {
				pending++;
			}
		}
		data.put("beenRead", "" + pending);
		return data;
	}

	/** Page n (from 1) of the given size; size 0 gives every row. */
	private static JSONObject pageOf(List<JSONObject> rows, String page, String size) {
		int n = Integer.parseInt(size);
		int from = n == 0 ? 0 : Math.min(rows.size(), (Math.max(1, Integer.parseInt(page)) - 1) * n);
		int to = n == 0 ? rows.size() : Math.min(rows.size(), from + n);
		JSONObject data = new JSONObject(true);
		data.put("count", "" + rows.size());
		data.put("list", new JSONArray(new ArrayList<Object>(rows.subList(from, to))));
		return data;
	}

	private static JSONObject listOf(JSONArray list) {
		JSONObject data = new JSONObject(true);
		data.put("list", list);
		return data;
	}
}
