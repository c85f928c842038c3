// Stand-in for the app's own HTTP server: the endpoints the app calls, each answered from and into the store.
package stubserver;

import com.alibaba.fastjson.JSONObject;

public class Endpoints {

	static void register(final StubServer s) {
		s.open("passport/login.json", r -> {
			String[] auth = StubServer.basicAuth(r);
			JSONObject d = auth == null ? null : s.byKey("doctors", "tel", auth[0]);
			if (d == null || !d.getString("password").equals(auth[1])) {
				throw new StubServer.Fail(1001, "用户名或密码错误");
			}
			return AccountEndpoints.newSession(s, d.getString("id"));
		});
		s.route("doctor/get.json", r -> doctorView(r.doctor()));
		s.open("resource/showImg.json", r -> {
			byte[] file = s.files.get(r.param("path"));
			if (file == null) {
				throw new StubServer.Fail(404, "no such file");
			}
			return new StubServer.Raw(file);
		});
		AccountEndpoints.register(s);
		PatientEndpoints.register(s);
		RecordEndpoints.register(s);
		ClinicEndpoints.register(s);
		ChatEndpoints.register(s);
		CircleEndpoints.register(s);
		ProfileEndpoints.register(s);
		RevenueEndpoints.register(s);
	}

	/** The doctor as the app reads it (CDoctor's properties), without the password. */
	static JSONObject doctorView(JSONObject d) {
		JSONObject v = new JSONObject(true);
		v.putAll(d);
		v.remove("password");
		return v;
	}
}
