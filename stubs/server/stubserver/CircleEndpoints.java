// Stand-in for the app's own HTTP server: the endpoints of the doctors' circle: posts, comments, praise, doctors, follows, messages.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

class CircleEndpoints {

	/** docDyMsg/read.json (AccountEndpoints) for the doctor-circle tab: its new-dynamics count (type 3) is read. */
	static void circleSeen(StubServer s, StubServer.Req r) {
		if ("3".equals(r.param("type"))) {
			for (JSONObject m : rows(s, "circleMessages", m -> r.doctorId().equals(m.getString("toId")))) {
				m.put("homeSeen", true);
			}
		}
	}

	static void register(final StubServer s) {
		s.route("doctorcircle/discuss/department/get.json", r -> {
			JSONObject v = new JSONObject();
			v.put("department", interests(s, r.doctorId()));
			return v;
		});
		s.route("doctorcircle/discuss/department.json", r -> {
			JSONObject i = s.byKey("circleInterests", "doctorId", r.doctorId());
			if (i == null) {
				i = new JSONObject();
				i.put("doctorId", r.doctorId());
				s.list("circleInterests").add(i);
			}
			i.put("department", r.param("department"));
			return "1";
		});
		// type 0 discussions, 1 cases (both within the followed departments), 2 the essence of both
		s.route("doctorcircle/discuss/getlist.json", r -> {
			final String type = r.param("type");
			final List<String> deps = Arrays.asList(interests(s, r.doctorId()).split(","));
			List<JSONObject> found = rows(s, "circlePosts", p -> "2".equals(type) ? p.getBooleanValue("essence")
					: type.equals(p.getString("type")) && (deps.contains("") || deps.contains(departmentOf(s, p))));
			found.sort((a, b) -> Boolean.compare(b.getBooleanValue("topOrder"), a.getBooleanValue("topOrder")));
			return page(s, r, found, p -> postView(s, r.doctorId(), p));
		});
		s.route("doctorcircle/discuss/publish/getlist.json", r -> page(s, r, rows(s, "circlePosts",
				p -> r.param("type").equals(p.getString("type")) && r.doctorId().equals(p.getString("doctorId"))),
				p -> postView(s, r.doctorId(), p)));
		s.route("doctorcircle/discuss/attend/getlist.json", r -> page(s, r, rows(s, "circlePosts",
				p -> r.param("type").equals(p.getString("type")) && !rows(s, "circleComments",
						c -> p.getString("id").equals(c.getString("postId")) && r.doctorId().equals(c.getString("doctorId"))).isEmpty()),
				p -> postView(s, r.doctorId(), p)));
		s.route("doctorcircle/discuss/get.json", r -> {
			JSONObject p = post(s, r.param("id"));
			p.put("browseNum", p.getIntValue("browseNum") + 1);
			return postView(s, r.doctorId(), p);
		});
		s.route("doctorcircle/discuss/get/list.json", r -> {
			final String postId = post(s, r.param("id")).getString("id");
			return page(s, r, rows(s, "circleComments", c -> postId.equals(c.getString("postId"))), c -> {
				JSONObject d = s.byId("doctors", c.getString("doctorId"));
				JSONObject send = s.byId("doctors", c.getString("sendId"));
				JSONObject v = new JSONObject();
				v.put("id", c.getString("id"));
				v.put("doctorId", d.getString("id"));
				v.put("name", d.getString("name"));
				v.put("portrait", d.getString("portrait"));
				v.put("hospital", d.getString("hospital"));
				v.put("status", d.getString("status"));
				v.put("content", c.getString("content"));
				v.put("time", c.getString("time"));
				v.put("sendName", send == null ? "" : send.getString("name"));
				JSONArray by = c.getJSONArray("praisedBy");
				v.put("praiseCount", "" + by.size());
				JSONObject praise = new JSONObject();
				praise.put("isMy", by.contains(r.doctorId()) ? "1" : "0");
				v.put("praise", praise);
				return v;
			});
		});
		s.route("doctorcircle/discuss/attend.json", r -> {
			JSONObject p = post(s, r.param("id"));
			if (r.param("content").isEmpty()) {
				throw new StubServer.Fail("评论内容不能为空");
			}
			JSONObject c = new JSONObject();
			c.put("id", s.newId("circleComments"));
			c.put("postId", p.getString("id"));
			c.put("doctorId", r.doctorId());
			c.put("sendId", r.param("sendId"));
			c.put("isName", r.param("isName"));
			c.put("content", r.param("content"));
			c.put("time", now());
			c.put("praisedBy", new JSONArray());
			s.list("circleComments").add(c);
			message(s, r.doctorId(), p, "1", c.getString("content"));
			return "1";
		});
		// type 0 the post (topicId), type 1 one of its comments (topicDiscussId); "1" when it changed
		s.route("doctorcircle/discuss/praise.json", r -> {
			JSONArray by = praisedBy(s, r);
			if (by.contains(r.doctorId())) {
				return "0";
			}
			by.add(r.doctorId());
			if (!"1".equals(r.param("type"))) {
				message(s, r.doctorId(), post(s, r.param("topicId")), "0", "");
			}
			return "1";
		});
		s.route("doctorcircle/discuss/cancel/praise.json", r -> praisedBy(s, r).remove(r.doctorId()) ? "1" : "0");
		s.route("resource/upload/image.json", r -> {
			byte[] file = r.files.get("file");
			if (file == null || file.length == 0) {
				throw new StubServer.Fail("请选择图片");
			}
			JSONObject img = new JSONObject();
			img.put("id", s.newId("circleImages"));
			img.put("doctorId", r.doctorId());
			img.put("size", file.length);
			s.list("circleImages").add(img);
			JSONObject v = new JSONObject();
			v.put("originPath", "circle/" + img.getString("id") + ".jpg");
			v.put("thumbnailPath", "circle/" + img.getString("id") + "_thumb.jpg");
			s.files.put(v.getString("originPath"), file);
			s.files.put(v.getString("thumbnailPath"), file);
			return v;
		});
		s.route("doctorcircle/discuss/publish.json", r -> {
			if (r.param("title").isEmpty() || r.param("content").isEmpty()) {
				throw new StubServer.Fail("标题和内容不能为空");
			}
			JSONObject p = new JSONObject();
			p.put("id", s.newId("circlePosts"));
			for (String k : new String[] { "type", "title", "content", "isName", "subclassType", "imageBigUrls", "imageThumUrls" }) {
				p.put(k, r.param(k));
			}
			p.put("doctorId", r.doctorId());
			p.put("time", now());
			p.put("browseNum", 0);
			p.put("essence", false);
			p.put("topOrder", false);
			p.put("praisedBy", new JSONArray());
			s.list("circlePosts").add(p);
			return "1";
		});
		s.route("doctorSearch/list/%s/%s.json", r -> {
			final String q = r.param("searchStr");
			// a doctor who has only registered (no name, hospital or department yet) is not listed
			return page(s, r, rows(s, "doctors", d -> d.getString("department") != null && (q.isEmpty() || d.getString("name").contains(q)
					|| d.getString("hospital").contains(q) || d.getString("department").contains(q)
					|| d.getString("departmentDetail").contains(q))), d -> doctorView(s, r.doctorId(), d));
		});
		s.route("group/getDoctorInfo.json", r -> {
			JSONObject d = s.byId("doctors", r.param("doctorId"));
			if (d == null) {
				throw new StubServer.Fail("该医生不存在");
			}
			return doctorView(s, r.doctorId(), d);
		});
		s.route("group/addValidate.json", r -> {
			String to = r.param("doctorId");
			JSONObject v = new JSONObject();
			if (follow(s, r.doctorId(), to) != null) {
				v.put("result", "你已关注该医生");
				return v;
			}
			List<JSONObject> old = rows(s, "circleApplies", a -> r.doctorId().equals(a.getString("fromId")) && to.equals(a.getString("toId")));
			s.list("circleApplies").removeAll(old);
			JSONObject a = new JSONObject();
			a.put("id", s.newId("circleApplies"));
			a.put("fromId", r.doctorId());
			a.put("toId", to);
			a.put("message", r.param("message"));
			a.put("status", "0");
			a.put("time", now());
			s.list("circleApplies").add(a);
			v.put("result", "验证信息已发送");
			return v;
		});
		s.route("group/cancel.json", r -> {
			JSONObject f = follow(s, r.doctorId(), r.param("doctorId"));
			if (f == null) {
				throw new StubServer.Fail("未关注该医生");
			}
			s.list("circleFollows").remove(f);
			return "1";
		});
		s.route("attention/list/%s/%s.json", r -> page(s, r, rows(s, "circleFollows", f -> r.doctorId().equals(f.getString("fromId"))),
				f -> doctorView(s, r.doctorId(), s.byId("doctors", f.getString("toId")))));
		s.route("attention/apply/%s/%s.json", r -> page(s, r, rows(s, "circleApplies", a -> r.doctorId().equals(a.getString("toId"))), a -> {
			JSONObject d = s.byId("doctors", a.getString("fromId"));
			JSONObject v = new JSONObject();
			v.put("id", d.getString("id"));
			v.put("name", d.getString("name"));
			v.put("portrait", d.getString("portrait"));
			v.put("message", a.getString("message"));
			v.put("time", a.getString("time"));
			v.put("status", a.getString("status"));
			return v;
		}));
		// doctorId: the doctor who asked; status 1 agrees
		s.route("attention/agree.json", r -> {
			final String from = r.param("doctorId");
			List<JSONObject> asked = rows(s, "circleApplies", a -> from.equals(a.getString("fromId")) && r.doctorId().equals(a.getString("toId")));
			if (asked.isEmpty()) {
				throw new StubServer.Fail("没有该医生的关注申请");
			}
			for (JSONObject a : asked) {
				a.put("status", r.param("status"));
			}
			if ("1".equals(r.param("status")) && follow(s, from, r.doctorId()) == null) {
				JSONObject f = new JSONObject();
				f.put("id", s.newId("circleFollows"));
				f.put("fromId", from);
				f.put("toId", r.doctorId());
				s.list("circleFollows").add(f);
			}
			return "1";
		});
		s.route("dynamicMsg/count.json", r -> "" + rows(s, "circleMessages",
				m -> r.doctorId().equals(m.getString("toId")) && !m.getBooleanValue("read")).size());
		// the signed-in doctor's dynamics (praise and comments on his posts), newest first; they are read now
		s.route("dynamicMsg/info.json", r -> {
			List<JSONObject> mine = rows(s, "circleMessages", m -> r.doctorId().equals(m.getString("toId")));
			JSONArray list = new JSONArray();
			for (JSONObject m : mine) {
				m.put("read", true);
				JSONObject d = s.byId("doctors", m.getString("fromId"));
				JSONObject p = post(s, m.getString("postId"));
				JSONObject v = new JSONObject();
				v.put("name", d.getString("name"));
				v.put("portrait", d.getString("portrait"));
				v.put("type", m.getString("type"));
				v.put("content", m.getString("content"));
				v.put("time", m.getString("time"));
				v.put("title", p.getString("title"));
				v.put("subclassType", p.getString("subclassType"));
				list.add(v);
			}
			JSONObject v = new JSONObject();
			v.put("count", "" + list.size());
			v.put("list", list);
			return v;
		});
	}

	/** The rows of a list that match, newest (highest id) first. */
	static List<JSONObject> rows(StubServer s, String list, Predicate<JSONObject> keep) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : s.list(list)) {
			if (keep.test((JSONObject) o)) {
				out.add((JSONObject) o);
			}
		}
		out.sort((a, b) -> Integer.compare(a.getIntValue("id"), b.getIntValue("id")) * -1);
		return out;
	}

	/** One page (pageNum/pageSize params, or the path's page and size) as {count, list}. */
	static JSONObject page(StubServer s, StubServer.Req r, List<JSONObject> rows, java.util.function.Function<JSONObject, JSONObject> view) {
		int num = Integer.parseInt(r.groups.isEmpty() ? r.params.getOrDefault("pageNum", "1") : r.group(0));
		int size = Integer.parseInt(r.groups.isEmpty() ? r.params.getOrDefault("pageSize", "20") : r.group(1));
		JSONArray list = new JSONArray();
		for (int i = (num - 1) * size; i < Math.min(rows.size(), num * size); i++) {
			list.add(view.apply(rows.get(i)));
		}
		JSONObject v = new JSONObject();
		v.put("count", "" + rows.size());
		v.put("list", list);
		return v;
	}

	static JSONObject post(StubServer s, String id) {
		JSONObject p = s.byId("circlePosts", id);
		if (p == null) {
			throw new StubServer.Fail("该话题已删除");
		}
		return p;
	}

	/** A post as a doctor sees it: its author, its praise and comment counts. */
	static JSONObject postView(StubServer s, String me, JSONObject p) {
		JSONObject d = s.byId("doctors", p.getString("doctorId"));
		JSONObject v = new JSONObject();
		for (String k : new String[] { "id", "type", "doctorId", "isName", "title", "content", "subclassType", "time",
				"imageBigUrls", "imageThumUrls" }) {
			v.put(k, p.getString(k) == null ? "" : p.getString(k));
		}
		v.put("essence", p.getBooleanValue("essence"));
		v.put("topOrder", p.getBooleanValue("topOrder"));
		v.put("browseNum", "" + p.getIntValue("browseNum"));
		v.put("name", d.getString("name"));
		v.put("portrait", d.getString("portrait"));
		v.put("hospital", d.getString("hospital"));
		v.put("status", d.getString("status"));
		v.put("expert", d.getString("expert") == null ? "0" : d.getString("expert"));
		v.put("discussCount", "" + rows(s, "circleComments", c -> p.getString("id").equals(c.getString("postId"))).size());
		JSONArray by = p.getJSONArray("praisedBy");
		v.put("praiseCount", "" + by.size());
		List<String> names = new ArrayList<String>();
		for (int i = by.size() - 1; i >= 0 && names.size() < 4; i--) {
			names.add(s.byId("doctors", by.getString(i)).getString("name"));
		}
		JSONObject praise = new JSONObject();
		praise.put("isMy", by.contains(me) ? "1" : "0");
		praise.put("names", String.join(",", names));
		v.put("praise", praise);
		return v;
	}

	/** A doctor as the circle's doctor screens read him; tId is the follow's id, "" when not followed. */
	static JSONObject doctorView(StubServer s, String me, JSONObject d) {
		JSONObject v = new JSONObject();
		for (String k : new String[] { "id", "name", "portrait", "hospital", "department", "departmentDetail", "professional", "speciality" }) {
			v.put(k, d.getString(k) == null ? "" : d.getString(k));
		}
		JSONObject f = follow(s, me, d.getString("id"));
		v.put("tId", f == null ? "" : f.getString("id"));
		return v;
	}

	static JSONObject follow(StubServer s, String from, String to) {
		List<JSONObject> f = rows(s, "circleFollows", x -> from.equals(x.getString("fromId")) && to.equals(x.getString("toId")));
		return f.isEmpty() ? null : f.get(0);
	}

	/** The comma-joined department ids the doctor follows in the circle ("" = all). */
	static String interests(StubServer s, String doctorId) {
		JSONObject i = s.byKey("circleInterests", "doctorId", doctorId);
		return i == null ? "" : i.getString("department");
	}

	/** The circle department id of a post: its author's department. */
	static String departmentOf(StubServer s, JSONObject p) {
		JSONObject dep = s.byKey("circleDepartments", "name", s.byId("doctors", p.getString("doctorId")).getString("department"));
		return dep == null ? "" : dep.getString("id");
	}

	static JSONArray praisedBy(StubServer s, StubServer.Req r) {
		JSONObject p = post(s, r.param("topicId"));
		if (!"1".equals(r.param("type"))) {
			return p.getJSONArray("praisedBy");
		}
		JSONObject c = s.byId("circleComments", r.param("topicDiscussId"));
		if (c == null || !p.getString("id").equals(c.getString("postId"))) {
			throw new StubServer.Fail("该评论已删除");
		}
		return c.getJSONArray("praisedBy");
	}

	/** A dynamic for the post's author (type 0 praise, 1 comment), unless he did it himself. */
	static void message(StubServer s, String from, JSONObject p, String type, String content) {
		if (from.equals(p.getString("doctorId"))) {
			return;
		}
		JSONObject m = new JSONObject();
		m.put("id", s.newId("circleMessages"));
		m.put("toId", p.getString("doctorId"));
		m.put("fromId", from);
		m.put("postId", p.getString("id"));
		m.put("type", type);
		m.put("content", content);
		m.put("time", now());
		m.put("read", false);
		s.list("circleMessages").add(m);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
