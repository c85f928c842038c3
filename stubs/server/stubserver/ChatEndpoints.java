// Stand-in for the app's own HTTP server: the endpoints of chat history and uploads, IM tokens, group messages, quick-reply templates.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

class ChatEndpoints {

	static void register(final StubServer s) {
		// IM token: the Rong stand-in takes the part before ':' as the user id.
		s.route("chat/token.json?id=%s", r -> {
			JSONObject d = new JSONObject(true);
			d.put("token", r.doctorId() + ":" + StubServer.newToken());
			return d;
		});
		s.route("chat/saveChat.json", r -> {
			JSONObject m = new JSONObject(true);
			m.put("id", s.newId("chats"));
			m.put("doctorId", r.doctorId());
			for (String k : Arrays.asList("type", "tId", "targetType", "messageId", "classname", "dateTime", "content",
					"imageThum", "voice", "voiceLenth", "extraStr", "fromUserId", "targetId")) {
				if (r.params.containsKey(k)) {
					m.put(k, r.param(k));
				}
			}
			// The app sends the big image's URL in Base64 (with line breaks).
			if (r.params.containsKey("imageBigUrl")) {
				m.put("imageBigUrl", new String(Base64.getMimeDecoder().decode(r.param("imageBigUrl")), StandardCharsets.UTF_8));
			}
			s.list("chats").add(m);
			return m.getString("id");
		});
		// One conversation's saved messages, newest page first (each page in time order); reading them clears the
		// conversation's unread count for the doctor.
		s.route("chat/getMessageHistory/%s.json?pageNum=%s&pageSize=%s", r -> {
			for (JSONObject c : AccountEndpoints.mine(s, "recentChats", r.doctorId())) {
				if (r.group(0).equals(c.getString("tId"))) {
					c.put("count", "0");
				}
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (Object o : s.list("chats")) {
				JSONObject m = (JSONObject) o;
				if (r.group(0).equals(m.getString("tId")) && r.param("type").equals(m.getString("type"))
						&& ("1".equals(m.getString("type")) || r.doctorId().equals(m.getString("fromUserId"))
								|| r.doctorId().equals(m.getString("targetId")))) {
					rows.add(m);
				}
			}
			rows.sort((a, b) -> Long.compare(b.getLongValue("dateTime"), a.getLongValue("dateTime")));
			JSONArray list = new JSONArray();
			int size = Integer.parseInt(r.param("pageSize")), from = (Integer.parseInt(r.param("pageNum")) - 1) * size;
			for (int i = Math.min(rows.size(), from + size) - 1; i >= from; i--) {
				list.add(rows.get(i));
			}
			JSONObject d = new JSONObject(true);
			d.put("count", "" + rows.size());
			d.put("list", list);
			return d;
		});
		// The doctor takes up a question (tId) before the first answer.
		s.route("problem/answer/%s.json", r -> {
			if (r.group(0).isEmpty()) {
				throw new StubServer.Fail("问题不存在");
			}
			JSONObject a = new JSONObject(true);
			a.put("tId", r.group(0));
			a.put("doctorId", r.doctorId());
			s.list("problemAnswers").add(a);
			return null;
		});

		// Group messages.
		s.route("groupchat/checkGroupChat.json", r -> {
			if (r.doctor().getIntValue("status") != 1) {
				throw new StubServer.Fail("认证通过后才能发送图文消息");
			}
			return null;
		});
		s.route("groupchat/sendGroupChat.json", r -> {
			List<String> ids = r.param("id").isEmpty() ? new ArrayList<String>() : Arrays.asList(r.param("id").split(","));
			int n = 0;
			for (Object o : s.list("patients")) {
				JSONObject p = (JSONObject) o;
				if (r.doctorId().equals(p.getString("doctorId")) && !"1".equals(p.getString("black")) && ("0".equals(r.param("mark"))
						|| "1".equals(r.param("mark")) && ids.contains(p.getString("groupId"))
						|| "2".equals(r.param("mark")) && ids.contains(p.getString("patientId")))) {
					n++;
				}
			}
			if (n == 0) {
				throw new StubServer.Fail("没有可发送的患者");
			}
			JSONObject g = new JSONObject(true);
			g.put("id", s.newId("groupSends"));
			g.put("doctorId", r.doctorId());
			g.put("classname", r.param("classname"));
			g.put("UUID", UUID.randomUUID().toString());
			if ("RC:ImgTextMsg".equals(r.param("classname"))) {
				if (!r.files.containsKey("imgFile")) {
					throw new StubServer.Fail("无图片");
				}
				JSONObject c = new JSONObject(true);
				c.put("title", r.param("title"));
				c.put("content", r.param("content"));
				c.put("imageUri", "upload/group/" + g.getString("UUID") + ".jpg");
				s.files.put(c.getString("imageUri"), r.files.get("imgFile"));
				g.put("content", c.toJSONString());
			} else {
				g.put("content", r.param("content"));
			}
			g.put("sentTime", "" + System.currentTimeMillis());
			g.put("targetId", "" + n);
			s.list("groupSends").add(g);
			return null;
		});
		// A sent article's page (opened in a WebView, without the token header): its title, text and picture.
		s.open("resource/shsapp2/article.htm?UUID=%s&shstoken=%s&client=%s", r -> {
			JSONObject g = s.byKey("groupSends", "UUID", r.param("UUID"));
			if (g == null || !"RC:ImgTextMsg".equals(g.getString("classname"))) {
				throw new StubServer.Fail(404, "文章不存在");
			}
			JSONObject c = JSONObject.parseObject(g.getString("content"));
			return RevenueEndpoints.page(r, c.getString("title"), c.getString("content") + "</p><p><img src=\"" + StubServer.PREFIX
					+ "resource/showImg.json?path=" + c.getString("imageUri") + "\">");
		});
		s.route("groupchat/getList.json", r -> {
			JSONArray mine = new JSONArray();
			for (Object o : s.list("groupSends")) {
				if (r.doctorId().equals(((JSONObject) o).getString("doctorId"))) {
					mine.add(0, o);
				}
			}
			return page(mine, r);
		});

		// Quick-reply templates.
		s.route("quick/reply/get/all.json", r -> {
			JSONArray mine = new JSONArray();
			for (Object o : s.list("quickReplies")) {
				if (r.doctorId().equals(((JSONObject) o).getString("doctorId"))) {
					mine.add(o);
				}
			}
			JSONObject d = new JSONObject(true);
			d.put("count", "" + mine.size());
			d.put("list", mine);
			return d;
		});
		s.route("quick/reply/add.json", r -> {
			if (r.param("template").isEmpty()) {
				throw new StubServer.Fail("消息内容不能为空");
			}
			JSONObject q = new JSONObject(true);
			q.put("id", s.newId("quickReplies"));
			q.put("doctorId", r.doctorId());
			q.put("title", r.param("title"));
			q.put("template", r.param("template"));
			s.list("quickReplies").add(q);
			JSONObject d = new JSONObject(true);
			d.put("id", q.getString("id"));
			return d;
		});
		s.route("quick/reply/update.json", r -> {
			JSONObject q = reply(s, r);
			q.put("title", r.param("title"));
			q.put("template", r.param("template"));
			return null;
		});
		s.route("quick/reply/del.json", r -> {
			s.list("quickReplies").remove(reply(s, r));
			return null;
		});
	}

	private static JSONObject reply(StubServer s, StubServer.Req r) {
		JSONObject q = s.byId("quickReplies", r.param("id"));
		if (q == null || !r.doctorId().equals(q.getString("doctorId"))) {
			throw new StubServer.Fail("模版不存在");
		}
		return q;
	}

	private static JSONObject page(JSONArray all, StubServer.Req r) {
		int num = Math.max(1, Integer.parseInt(r.param("pageNum"))), size = Integer.parseInt(r.param("pageSize"));
		JSONArray list = new JSONArray();
		for (int i = (num - 1) * size; i < Math.min(all.size(), num * size); i++) {
			list.add(all.get(i));
		}
		JSONObject d = new JSONObject(true);
		d.put("count", "" + all.size());
		d.put("list", list);
		return d;
	}
}
