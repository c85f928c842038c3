// Stand-in for the app's own HTTP server: the endpoints of signing in and out, registration, passwords, the home screen and its work platform.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class AccountEndpoints {

	private static final Random random = new Random();

	static void register(final StubServer s) {
		s.open("passport/dynamic/login.json", r -> {
			checkCode(s, r.param("mobile"), "login", r.param("authcode"));
			return newSession(s, s.byKey("doctors", "tel", r.param("mobile")).getString("id"));
		});
		// codes by SMS or voice: each request stores a new 4-digit code for the phone and its purpose
		s.open("passport/dynamic/%s.json", r -> sendCode(s, r.group(0), "login", true));
		s.open("passport/voice/%s.json", r -> sendCode(s, r.group(0), "login", true));
		s.open("passport/register/%s.json", r -> sendCode(s, r.group(0), "register", false));
		s.open("passport/reset/%s.json", r -> sendCode(s, r.group(0), "reset", true));

		s.open("passport/register/v2/auth.json", r -> {
			String mobile = r.param("mobile");
			checkCode(s, mobile, "register", r.param("authcode"));
			if (s.byKey("doctors", "tel", mobile) != null) {
				throw new StubServer.Fail("该手机号已注册");
			}
			JSONObject d = new JSONObject(true);
			d.put("id", s.newId("doctors"));
			d.put("tel", mobile);
			d.put("password", r.param("passwd"));
			d.put("name", "");
			d.put("status", 3);
			d.put("statusStr", "未认证");
			s.list("doctors").add(d);
			return newSession(s, d.getString("id"));
		});
		s.open("passport/checkCode.json", r -> {
			checkCode(s, r.param("mobile"), "1".equals(r.param("type")) ? "reset" : "register", r.param("code"));
			return null;
		});
		s.open("passport/reset.json", r -> {
			checkCode(s, r.param("mobile"), "reset", r.param("authcode"));
			s.byKey("doctors", "tel", r.param("mobile")).put("password", r.param("passwd"));
			removeCode(s, r.param("mobile"), "reset");
			return null;
		});
		// the package of a release, as the upgrade dialog downloads it
		s.open("upgrade/v/%s.html", r -> {
			JSONObject release = s.byKey("releases", "version", r.group(0));
			if (release == null) {
				throw new StubServer.Fail(404, "no such release");
			}
			return new StubServer.Raw(release.getString("package"));
		});
		s.route("passport/logout.json", r -> {
			s.tokens.remove(r.headers.get("shstoken"));
			return null;
		});

		route(s, "advert/getList.json", r -> {
			JSONObject data = new JSONObject();
			data.put("list", s.list("adverts"));
			return data;
		});
		route(s, "doctor/get/pmcount.json", r -> {
			BigDecimal income = BigDecimal.ZERO;
			for (JSONObject row : mine(s, "incomes", r.doctorId())) {
				income = income.add(new BigDecimal(row.getString("amount")));
			}
			JSONObject data = new JSONObject();
			data.put("patientsNum", "" + mine(s, "patients", r.doctorId()).size());
			data.put("income", income.setScale(2).toPlainString());
			return data;
		});
		route(s, "doctor/get/csmark.json", r -> {
			JSONArray ids = new JSONArray();
			for (Object o : s.list("customerService")) {
				JSONObject id = new JSONObject();
				id.put("id", ((JSONObject) o).getString("id"));
				ids.add(id);
			}
			return ids;
		});
		// new messages of the clinic (1), phone (2) and doctor circle (3), counted by type
		route(s, "docDyMsg/newList.json", r -> {
			JSONArray counts = new JSONArray();
			for (String type : new String[] { "1", "2", "3" }) {
				int n = 0;
				for (JSONObject m : mine(s, "dyMsgs", r.doctorId())) {
					if (type.equals(m.getString("type")) && !"1".equals(m.getString("read"))) {
						n++;
					}
				}
				JSONObject c = new JSONObject();
				c.put("type", type);
				c.put("count", "" + n);
				counts.add(c);
			}
			return counts;
		});
		route(s, "docDyMsg/read.json", r -> {
			CircleEndpoints.circleSeen(s, r);
			for (JSONObject m : mine(s, "dyMsgs", r.doctorId())) {
				if (r.param("type").equals(m.getString("type"))) {
					m.put("read", "1");
				}
			}
			return null;
		});
		route(s, "chat/getMsgCount.json", r -> count(mine(s, "recentChats", r.doctorId())));
		route(s, "problem/get/count.json", r -> count(mine(s, "groupChats", r.doctorId())));
		// recent conversations: the seeded ones, each conversation (tId) with a saved message (chat/saveChat.json)
		// shown by its last one; newest first
		route(s, "chat/getList.json", r -> {
			Map<String, JSONObject> byTid = new LinkedHashMap<String, JSONObject>();
			for (JSONObject row : mine(s, "recentChats", r.doctorId())) {
				byTid.put(row.getString("tId"), row);
			}
			for (Object o : s.list("chats")) {
				JSONObject m = (JSONObject) o;
				String me = r.doctorId(), other = me.equals(m.getString("fromUserId")) ? m.getString("targetId")
						: me.equals(m.getString("targetId")) ? m.getString("fromUserId") : null;
				if (other == null || "1".equals(m.getString("type"))) {
					continue;
				}
				JSONObject who = s.byKey("customerService", "id", other);
				for (JSONObject p : mine(s, "patients", me)) {
					if (other.equals(p.getString("patientId"))) {
						who = p;
					}
				}
				who = who != null ? who : s.byId("doctors", other);
				JSONObject row = new JSONObject();
				row.put("tId", m.getString("tId"));
				row.put("oppositeId", other);
				row.put("name", who == null ? other : who.getString("name"));
				row.put("portrait", who == null ? "" : who.getString("portrait"));
				row.put("count", "0");
				row.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(m.getLongValue("dateTime"))));
				String cls = m.getString("classname");
				row.put("content", "RC:ImgMsg".equals(cls) ? "[图片]" : "RC:VcMsg".equals(cls) ? "[语音]" : m.getString("content"));
				byTid.put(m.getString("tId"), row);
			}
			JSONArray rows = new JSONArray();
			rows.addAll(byTid.values());
			rows.sort((a, b) -> ((JSONObject) b).getString("time").compareTo(((JSONObject) a).getString("time")));
			JSONObject data = new JSONObject();
			data.put("count", "" + rows.size());
			data.put("list", rows);
			return data;
		});
	}

	/** A route that needs the token; the newest entry of "releases", when there is one, goes out as the upgrade-info header. */
	private static void route(final StubServer s, String template, final StubServer.Handler h) {
		s.route(template, r -> {
			JSONArray releases = s.list("releases");
			if (!releases.isEmpty()) {
				r.responseHeaders.put("upgrade-info", JSON.toJSONString(releases.get(releases.size() - 1)));
			}
			return h.handle(r);
		});
	}

	private static String sendCode(StubServer s, String mobile, String purpose, boolean mustExist) {
		if (mustExist != (s.byKey("doctors", "tel", mobile) != null)) {
			throw new StubServer.Fail(mustExist ? "该手机号未注册" : "该手机号已注册");
		}
		removeCode(s, mobile, purpose);
		JSONObject c = new JSONObject();
		c.put("mobile", mobile);
		c.put("purpose", purpose);
		c.put("code", String.format("%04d", random.nextInt(10000)));
		s.list("smsCodes").add(c);
		return "";
	}

	private static void checkCode(StubServer s, String mobile, String purpose, String code) {
		for (Object o : s.list("smsCodes")) {
			JSONObject c = (JSONObject) o;
			if (mobile.equals(c.getString("mobile")) && purpose.equals(c.getString("purpose"))
					&& code.equals(c.getString("code"))) {
				return;
			}
		}
		throw new StubServer.Fail("验证码错误");
	}

	private static void removeCode(StubServer s, String mobile, String purpose) {
		for (Iterator<Object> it = s.list("smsCodes").iterator(); it.hasNext();) {
			JSONObject c = (JSONObject) it.next();
			if (mobile.equals(c.getString("mobile")) && purpose.equals(c.getString("purpose"))) {
				it.remove();
			}
		}
	}

	/** A new token for the doctor; the doctor's earlier tokens are now signed in elsewhere. */
	static String newSession(StubServer s, String doctorId) {
		for (Map.Entry<String, String> t : s.tokens.entrySet()) {
			if (doctorId.equals(t.getValue()) && !s.list("replacedTokens").contains(t.getKey())) {
				s.list("replacedTokens").add(t.getKey());
			}
		}
		String token = StubServer.newToken();
		s.tokens.put(token, doctorId);
		return token;
	}

	static List<JSONObject> mine(StubServer s, String list, String doctorId) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object o : s.list(list)) {
			if (doctorId.equals(((JSONObject) o).getString("doctorId"))) {
				rows.add((JSONObject) o);
			}
		}
		return rows;
	}

	private static JSONObject count(List<JSONObject> rows) {
		int n = 0;
		for (JSONObject row : rows) {
			n += row.getIntValue("count");
		}
		JSONObject data = new JSONObject();
		data.put("count", "" + n);
		return data;
	}
}
