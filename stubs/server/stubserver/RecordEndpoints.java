// Stand-in for the app's own HTTP server: the endpoints of medical records, vital signs and sign reports.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class RecordEndpoints {

	/** Uploaded attachment bytes, by their filePath. */

	static void register(final StubServer s) {
		datedSeedSigns(s);

		s.route("doctor/member/case/getList.json", r -> {
			JSONObject patient = patientByDpid(s, r, r.param("dpid"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (Object o : s.list("cases")) {
				JSONObject c = (JSONObject) o;
				if (patient.getString("dpid").equals(c.getString("dpid"))) {
					rows.add(c);
				}
			}
			rows.sort((a, b) -> b.getString("ctime").compareTo(a.getString("ctime")) != 0
					? b.getString("ctime").compareTo(a.getString("ctime"))
					: Integer.parseInt(b.getString("caseId")) - Integer.parseInt(a.getString("caseId")));
			int size = Integer.parseInt(r.param("pageSize").isEmpty() ? "20" : r.param("pageSize"));
			int page = Integer.parseInt(r.param("pageNum").isEmpty() ? "1" : r.param("pageNum"));
			JSONArray list = new JSONArray();
			for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
				JSONObject c = rows.get(i);
				JSONObject row = new JSONObject(true);
				for (String k : new String[] { "caseId", "caseType", "content", "ctime", "dpid" }) {
					row.put(k, c.getString(k));
				}
				row.put("patientName", patient.getString("name"));
				list.add(row);
			}
			JSONObject data = new JSONObject(true);
			data.put("count", "" + rows.size());
			data.put("list", list);
			return data;
		});

		s.route("doctor/member/case/info/%s.json", r -> {
			JSONObject c = ownCase(s, r, r.group(0));
			JSONObject data = new JSONObject(true);
			for (String k : new String[] { "caseId", "caseDate", "ctime", "content", "dpid", "caseType" }) {
				data.put(k, c.getString(k));
			}
			JSONArray appendixes = new JSONArray();
			for (Object o : s.list("caseAppendixes")) {
				JSONObject a = (JSONObject) o;
				if (c.getString("caseId").equals(a.getString("caseId"))) {
					appendixes.add(a);
				}
			}
			data.put("appendixList", appendixes);
			return data;
		});

		s.route("doctor/member/case/case/save.json", r -> {
			JSONObject c;
			if (!r.param("caseId").isEmpty()) {
				c = ownCase(s, r, r.param("caseId"));
			} else {
				JSONObject patient = !r.param("dpid").isEmpty() ? patientByDpid(s, r, r.param("dpid"))
						: patientById(s, r, r.param("pid"));
				c = new JSONObject(true);
				c.put("caseId", nextId(s.list("cases"), "caseId"));
				c.put("dpid", patient.getString("dpid"));
				c.put("ctime", format("yyyy-MM-dd HH:mm:ss", new Date()));
				s.list("cases").add(c);
			}
			c.put("content", r.param("content"));
			String date = r.param("caseDate").isEmpty() ? format("yyyy-MM-dd", new Date()) : r.param("caseDate");
			c.put("caseDate", date.length() == 10 ? date + " 00:00:00" : date);
			if (!"2".equals(c.getString("caseType"))) {
				c.put("caseType", r.param("caseType").isEmpty() ? "0" : r.param("caseType"));
			}
			for (String id : r.param("appendixIds").split(",")) {
				JSONObject a = byKey(s.list("caseAppendixes"), "appendixId", id);
				if (a != null) {
					a.put("caseId", c.getString("caseId"));
				}
			}
			return c.getString("caseId");
		});

		s.route("doctor/member/case/appendix/save.json", r -> {
			JSONObject c = ownCase(s, r, r.param("caseId"));
			byte[] file = r.files.get("file");
			if (file == null || file.length == 0) {
				throw new StubServer.Fail("附件不能为空");
			}
			String type = r.param("type");
			JSONObject a = new JSONObject(true);
			a.put("appendixId", nextId(s.list("caseAppendixes"), "appendixId"));
			a.put("caseId", c.getString("caseId"));
			a.put("type", type);
			a.put("filePath", "case/" + c.getString("caseId") + "/" + a.getString("appendixId") + ("2".equals(type) ? ".amr" : ".jpg"));
			if ("2".equals(type)) {
				a.put("second", r.param("second"));
			}
			s.files.put(a.getString("filePath"), file);
			s.list("caseAppendixes").add(a);
			return a.getString("appendixId");
		});

		s.route("doctor/member/case/delappendix/%s.json", r -> {
			JSONObject a = byKey(s.list("caseAppendixes"), "appendixId", r.group(0));
			if (a == null) {
				throw new StubServer.Fail("附件不存在");
			}
			ownCase(s, r, a.getString("caseId"));
			s.list("caseAppendixes").remove(a);
			return null;
		});

		s.route("doctor/member/case/del/%s.json", r -> {
			JSONObject c = ownCase(s, r, r.group(0));
			s.list("cases").remove(c);
			s.list("caseAppendixes").removeIf(o -> c.getString("caseId").equals(((JSONObject) o).getString("caseId")));
			return null;
		});

		// The editors download a voice attachment by its path with no token.
		s.open("resource/getAttachment/2.json", r -> {
			byte[] file = s.files.get(r.param("attachmentPath"));
			if (file == null) {
				throw new StubServer.Fail("附件不存在");
			}
			return new StubServer.Raw(file);
		});

		// GET_DOCTOR_PATIENT_ID begins with a slash, so its path has one more.
		s.route("/doctorpatient/relation/%s.json", r -> {
			JSONObject p = null;
			for (Object o : s.list("patients")) {
				JSONObject j = (JSONObject) o;
				if (r.group(0).equals(j.getString("patientId")) && r.doctorId().equals(j.getString("doctorId"))) {
					p = j;
				}
			}
			JSONObject data = new JSONObject(true);
			data.put("dpid", p == null || p.getString("dpid") == null ? "0" : p.getString("dpid"));
			return data;
		});

		s.route("signs/data/%s/%s/%s/%s.json", r -> {
			JSONArray rows = new JSONArray();
			rows.addAll(signs(s, r, r.group(0), r.group(1)));
			return rows;
		});

		s.route("signs/report/%s/%s.json", r -> report(signs(s, r, r.group(0), r.group(1)), r.group(1)));

		s.route("signs/trend/%s/%s.json", r -> {
			boolean bp = "21".equals(r.group(1));
			List<JSONObject> rows = signs(s, r, r.group(0), bp ? "1" : r.group(1));
			return new StubServer.Raw(trendImage(rows, days(r.group(0)), FIELDS.get(bp ? "1" : r.group(1))));
		});
	}

	/** The fields of a reading, by showType. */
	static final Map<String, String[]> FIELDS = new ConcurrentHashMap<String, String[]>();
	static {
		FIELDS.put("1", new String[] { "systolic", "diastolic", "heartRate" });
		FIELDS.put("4", new String[] { "weight", "bmi" });
		FIELDS.put("10", new String[] { "bgValue" });
		FIELDS.put("9", new String[] { "stepCount", "consumeHeat" });
		FIELDS.put("12", new String[] { "btValue" });
		FIELDS.put("11", new String[] { "spo2" });
	}

	/** Seeded readings carry daysAgo and time; they are dated from today once, at start. */
	private static void datedSeedSigns(StubServer s) {
		for (Object o : s.list("signs")) {
			JSONObject j = (JSONObject) o;
			if (j.containsKey("daysAgo")) {
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DAY_OF_MONTH, -j.getIntValue("daysAgo"));
				j.put("measureTime", format("yyyy-MM-dd", c.getTime()) + " " + j.getString("time"));
				j.remove("daysAgo");
				j.remove("time");
			}
		}
	}

	/** Days back of a period code: 1 week, 2 month, 3 three months, 4 half a year, 5 a year. */
	private static int days(String period) {
		switch (period) {
		case "1":
			return 7;
		case "2":
			return 30;
		case "3":
			return 91;
		case "4":
			return 182;
		case "5":
			return 365;
		default:
			throw new StubServer.Fail("时间段不正确");
		}
	}

	/** The patient's readings of one type within the period, newest first. */
	private static List<JSONObject> signs(StubServer s, StubServer.Req r, String period, String type) {
		JSONObject patient = patientById(s, r, r.param("pid"));
		Calendar from = Calendar.getInstance();
		from.add(Calendar.DAY_OF_MONTH, -days(period));
		String since = format("yyyy-MM-dd HH:mm", from.getTime());
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object o : s.list("signs")) {
			JSONObject j = (JSONObject) o;
			if (patient.getString("patientId").equals(j.getString("pid")) && type.equals(j.getString("type"))
					&& j.getString("measureTime").compareTo(since) >= 0) {
				JSONObject row = new JSONObject(true);
				row.putAll(j);
				row.remove("pid");
				row.remove("type");
				rows.add(row);
			}
		}
		rows.sort((a, b) -> b.getString("measureTime").compareTo(a.getString("measureTime")));
		return rows;
	}

	/** Counts of the readings by result code, as ReportActivity reads them. */
	private static JSONObject report(List<JSONObject> rows, String type) {
		JSONObject data = new JSONObject(true);
		if ("1".equals(type)) {
			JSONObject bp = new JSONObject(true), hr = new JSONObject(true);
			int bpCount = 0, hrCount = 0;
			for (JSONObject j : rows) {
				if (j.containsKey("systolic")) {
					float sys = j.getFloatValue("systolic"), dia = j.getFloatValue("diastolic");
					String code = sys < 90 || dia < 60 ? "5" : sys >= 180 || dia >= 110 ? "4"
							: sys >= 160 || dia >= 100 ? "3" : sys >= 140 || dia >= 90 ? "2" : "1";
					count(bp, code);
					bpCount++;
				}
				if (j.containsKey("heartRate")) {
					float rate = j.getFloatValue("heartRate");
					count(hr, rate < 60 ? "1" : rate > 100 ? "3" : "2");
					hrCount++;
				}
			}
			JSONObject total = new JSONObject(true);
			total.put("1", "" + bpCount);
			total.put("2", "" + hrCount);
			JSONObject results = new JSONObject(true);
			results.put("1", bp);
			results.put("2", hr);
			data.put("alltotal", total);
			data.put("allresults", results);
			return data;
		}
		JSONObject results = new JSONObject(true);
		for (JSONObject j : rows) {
			count(results, resultCode(j, type));
		}
		data.put("total", "" + rows.size());
		data.put("results", results);
		return data;
	}

	private static String resultCode(JSONObject j, String type) {
		switch (type) {
		case "4": // 1 过轻 2 正常 3 超重 4 肥胖, by BMI
			float bmi = j.getFloatValue("bmi");
			return bmi < 18.5f ? "1" : bmi < 25f ? "2" : bmi < 30f ? "3" : "4";
		case "10": // 1 正常 5 较低 4 很高
			float bg = j.getFloatValue("bgValue");
			float high = "after_meal".equals(j.getString("mealType")) ? 7.8f : 6.1f;
			return bg < 3.9f ? "5" : bg > high ? "4" : "1";
		case "11": // 1 正常 2 偏低 3 过低
			float spo2 = j.getFloatValue("spo2");
			return spo2 >= 94 ? "1" : spo2 >= 90 ? "2" : "3";
		case "9": // 1 正常 2 较少 3 很少 4 基本不运动
			int steps = j.getIntValue("stepCount");
			return steps >= 6000 ? "1" : steps >= 3000 ? "2" : steps >= 1000 ? "3" : "4";
		case "12": // 1 正常 2 偏低 3 偏高
			float bt = j.getFloatValue("btValue");
			String site = j.getString("btType");
			float low = "MDC_TEMP_ORAL".equals(site) ? 36.3f : "MDC_TEMP_RECT".equals(site) ? 36.5f : 36.0f;
			float top = "MDC_TEMP_ORAL".equals(site) ? 37.2f : "MDC_TEMP_RECT".equals(site) ? 37.7f : 37.0f;
			return bt < low ? "2" : bt > top ? "3" : "1";
		default:
			throw new StubServer.Fail("体征类型不正确");
		}
	}

	private static void count(JSONObject counts, String code) {
		counts.put(code, "" + (Integer.parseInt(counts.getString(code) == null ? "0" : counts.getString(code)) + 1));
	}

	private static final int W = 256, H = 120;

	/**
	 * The trend as a 24-bit BMP: one line per field over the period, oldest on the left. Raw sends
	 * text as UTF-8, so every byte here is kept below 0x80 (sizes chosen so, colour channels at most 0x7f).
	 */
	static String trendImage(List<JSONObject> rows, int days, String[] fields) {
		int[][] px = new int[H][W];
		for (int[] line : px) {
			java.util.Arrays.fill(line, 0x7f7f7f);
		}
		for (int x = 10; x < W - 4; x++) {
			px[H - 10][x] = 0;
		}
		for (int y = 4; y <= H - 10; y++) {
			px[y][10] = 0;
		}
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		for (JSONObject j : rows) {
			for (String f : fields) {
				if (j.containsKey(f)) {
					min = Math.min(min, j.getFloatValue(f));
					max = Math.max(max, j.getFloatValue(f));
				}
			}
		}
		int[] colours = { 0x7f0000, 0x00007f, 0x007f00 };
		long end = new Date().getTime(), span = days * 24L * 3600 * 1000;
		for (int f = 0; f < fields.length; f++) {
			int lastX = -1, lastY = -1;
			for (int i = rows.size() - 1; i >= 0; i--) {
				JSONObject j = rows.get(i);
				if (!j.containsKey(fields[f])) {
					continue;
				}
				long t = parse("yyyy-MM-dd HH:mm", j.getString("measureTime")).getTime();
				int x = 12 + (int) ((W - 18) * (t - (end - span)) / span);
				float v = j.getFloatValue(fields[f]);
				int y = (H - 12) - (max == min ? (H - 20) / 2 : (int) ((H - 20) * (v - min) / (max - min)));
				if (lastX >= 0) {
					line(px, lastX, lastY, x, y, colours[f]);
				}
				for (int dy = -1; dy <= 1; dy++) {
					for (int dx = -1; dx <= 1; dx++) {
						px[Math.max(0, Math.min(H - 1, y + dy))][Math.max(0, Math.min(W - 1, x + dx))] = colours[f];
					}
				}
				lastX = x;
				lastY = y;
			}
		}
		int row = (3 * W + 3) / 4 * 4;
		StringBuilder b = new StringBuilder("BM");
		appendIntLE(b, 54 + row * H);
		appendIntLE(b, 0);
		appendIntLE(b, 54);
		appendIntLE(b, 40);
		appendIntLE(b, W);
		appendIntLE(b, H);
		b.append((char) 1).append((char) 0).append((char) 24).append((char) 0);
		appendIntLE(b, 0);
		appendIntLE(b, row * H);
		appendIntLE(b, 2835);
		appendIntLE(b, 2835);
		appendIntLE(b, 0);
		appendIntLE(b, 0);
		for (int y = H - 1; y >= 0; y--) {
			for (int x = 0; x < W; x++) {
				int c = px[y][x];
				b.append((char) (c & 0x7f)).append((char) ((c >> 8) & 0x7f)).append((char) ((c >> 16) & 0x7f));
			}
			for (int p = 3 * W; p < row; p++) {
				b.append((char) 0);
			}
		}
		return b.toString();
	}

	private static void line(int[][] px, int x0, int y0, int x1, int y1, int colour) {
		int n = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
		for (int i = 0; i <= n; i++) {
			int x = n == 0 ? x0 : x0 + (x1 - x0) * i / n, y = n == 0 ? y0 : y0 + (y1 - y0) * i / n;
			px[Math.max(0, Math.min(H - 1, y))][Math.max(0, Math.min(W - 1, x))] = colour;
		}
	}

	private static void appendIntLE(StringBuilder b, int v) {
		for (int i = 0; i < 4; i++) {
			b.append((char) ((v >> (8 * i)) & 0xff));
		}
	}

	/** The signed-in doctor's patient with this doctor–patient id. */
	private static JSONObject patientByDpid(StubServer s, StubServer.Req r, String dpid) {
		JSONObject p = byKey(s.list("patients"), "dpid", dpid);
		if (p == null || !r.doctorId().equals(p.getString("doctorId"))) {
			throw new StubServer.Fail("患者不存在");
		}
		return p;
	}

	/** The signed-in doctor's patient with this patient id. */
	private static JSONObject patientById(StubServer s, StubServer.Req r, String pid) {
		for (Object o : s.list("patients")) {
			JSONObject p = (JSONObject) o;
			if (pid.equals(p.getString("patientId")) && r.doctorId().equals(p.getString("doctorId"))) {
				return p;
			}
		}
		throw new StubServer.Fail("患者不存在");
	}

	/** A record of one of the signed-in doctor's patients. */
	private static JSONObject ownCase(StubServer s, StubServer.Req r, String caseId) {
		JSONObject c = byKey(s.list("cases"), "caseId", caseId);
		if (c == null) {
			throw new StubServer.Fail("病历不存在");
		}
		patientByDpid(s, r, c.getString("dpid"));
		return c;
	}

	private static JSONObject byKey(JSONArray list, String key, String value) {
		for (Object o : list) {
			if (value.equals(((JSONObject) o).getString(key))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static String nextId(JSONArray list, String key) {
		int max = 0;
		for (Object o : list) {
			max = Math.max(max, Integer.parseInt(((JSONObject) o).getString(key)));
		}
		return "" + (max + 1);
	}

	private static String format(String pattern, Date d) {
		return new SimpleDateFormat(pattern).format(d);
	}

	private static Date parse(String pattern, String text) {
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (java.text.ParseException e) {
			throw new StubServer.Fail("时间格式不正确");
		}
	}
}
