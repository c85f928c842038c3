// Stand-in for the app's own HTTP server: the endpoints of revenue, payouts, payout accounts and the points store.
// Store lists: accountOrders (one income row per trade: productType 1 phone / 2 online / 3 outpatient / 4 reward,
// date "yyyy-MM-dd HH:mm", payDate = the payout that settled it, "" while unpaid), payouts (one per payout date),
// scores (points per doctor), goods, scoreBanners, scoreOrders. A doctor's payout accounts live on the doctor.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class RevenueEndpoints {

	static void register(final StubServer s) {
		// Settlement: one month's figures, computed from the doctor's income rows.
		s.route("doctorAccount/myAccountInfo.json", r -> {
			String month = r.param("date");
			if (!month.matches("\\d{4}-\\d{2}")) {
				throw new StubServer.Fail("日期格式错误");
			}
			BigDecimal[] byType = { BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO };
			int[] times = new int[5];
			BigDecimal balance = BigDecimal.ZERO, accumulated = BigDecimal.ZERO, monthIncome = BigDecimal.ZERO;
			for (JSONObject o : orders(s, r.doctorId())) {
				BigDecimal fee = o.getBigDecimal("fee");
				accumulated = accumulated.add(fee);
				if (o.getString("payDate").isEmpty()) {
					balance = balance.add(fee);
				}
				if (o.getString("date").startsWith(month)) {
					int type = o.getIntValue("productType");
					monthIncome = monthIncome.add(fee);
					byType[type] = byType[type].add(fee);
					times[type]++;
				}
			}
			JSONObject d = new JSONObject(true);
			d.put("doctorId", r.doctorId());
			d.put("date", month);
			d.put("monthIncome", money(monthIncome));
			d.put("balanceAccount", money(balance));
			d.put("accumulatedIncome", money(accumulated));
			d.put("telephoneConsultation", money(byType[1]));
			d.put("telephoneConsultationTimes", "" + times[1]);
			d.put("onlineConsultation", money(byType[2]));
			d.put("onlineConsultationTimes", "" + times[2]);
			d.put("appointment", money(byType[3]));
			d.put("appointmentTimes", "" + times[3]);
			d.put("activityAwards", money(byType[4]));
			return d;
		});
		// Income rows of one kind, page by page: status "2" = the month's income (date yyyy-MM),
		// "1" = the rows one payout settled (date yyyy-MM-dd).
		s.route("doctorAccount/accountList/%s/%s.json", r -> {
			int page = Integer.parseInt(r.group(0)), size = Integer.parseInt(r.group(1));
			String date = r.param("date");
			JSONArray all = new JSONArray();
			for (JSONObject o : orders(s, r.doctorId())) {
				boolean inDate = "1".equals(r.param("status")) ? o.getString("payDate").equals(date) : o.getString("date").startsWith(date);
				if (inDate && o.getString("productType").equals(r.param("productType"))) {
					JSONObject row = new JSONObject(true);
					for (String k : new String[] { "tradeNo", "productName", "patientName", "fee", "date" }) {
						row.put(k, o.getString(k));
					}
					all.add(row);
				}
			}
			JSONObject d = new JSONObject(true);
			d.put("count", "" + all.size());
			d.put("list", new JSONArray(all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size))));
			return d;
		});
		s.route("doctorAccount/orderInfo.json", r -> {
			JSONObject o = s.byKey("accountOrders", "tradeNo", r.param("tradeNo"));
			if (o == null || !r.doctorId().equals(o.getString("doctorId"))) {
				throw new StubServer.Fail("没有该交易");
			}
			JSONObject d = new JSONObject(true);
			for (String k : new String[] { "doctorId", "tradeNo", "productName", "productType", "description", "fee", "patientName", "age", "sex", "date" }) {
				d.put(k, o.getString(k));
			}
			return d;
		});
		// This month's income per kind (phone, online, outpatient), then the rows of one kind.
		s.route("order/get/info.json", r -> {
			JSONArray list = new JSONArray();
			for (int type = 1; type <= 3; type++) {
				BigDecimal sum = BigDecimal.ZERO;
				for (JSONObject o : thisMonth(s, r.doctorId(), "" + type)) {
					sum = sum.add(o.getBigDecimal("fee"));
				}
				JSONObject row = new JSONObject(true);
				row.put("productType", "" + type);
				row.put("fee", money(sum));
				list.add(row);
			}
			return list;
		});
		s.route("order/get/info/%s/%s/%s.json", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject o : thisMonth(s, r.doctorId(), r.group(0))) {
				JSONObject row = new JSONObject(true);
				row.put("name", o.getString("patientName"));
				row.put("age", o.getString("age"));
				row.put("createTime", o.getString("date"));
				row.put("fee", o.getString("fee"));
				row.put("status", o.getString("orderStatus"));
				list.add(row);
			}
			return list;
		});
		// Payout records, newest first, and one payout's figures.
		s.route("doctorAccount/payAccountList.json", r -> {
			JSONArray list = new JSONArray();
			for (Object o : s.list("payouts")) {
				if (r.doctorId().equals(((JSONObject) o).getString("doctorId"))) {
					list.add(0, payout(s, (JSONObject) o));
				}
			}
			JSONObject d = new JSONObject(true);
			d.put("list", list);
			return d;
		});
		s.route("doctorAccount/payAccountInfo.json", r -> {
			for (Object o : s.list("payouts")) {
				JSONObject p = (JSONObject) o;
				if (r.doctorId().equals(p.getString("doctorId")) && p.getString("date").equals(r.param("date"))) {
					return payout(s, p);
				}
			}
			throw new StubServer.Fail("没有该支付记录");
		});

		// The withdraw notes and the points notes, pages the app shows in its web view (no token).
		s.open("resource/html/drawCash.htm", r -> page(r, "提现说明", "账户余额每月结算一次，结算后转入您设置的默认提现账户（支付宝或银行卡）。"));
		s.open("resource/shsapp2/scoreExplain.htm", r -> page(r, "积分说明", "参与医生圈讨论可获得积分，积分可在积分商城兑换礼品，兑换后不退还。"));

		// Payout accounts (on the doctor): Alipay, bank card, and which of them is the default.
		s.route("account/get/bank.json", r -> {
			JSONObject doc = r.doctor();
			JSONObject d = new JSONObject(true);
			d.put("id", doc.getString("id"));
			d.put("doctorId", doc.getString("id"));
			for (String k : new String[] { "openBank", "alipay", "bankname", "identityCard", "subBankName", "bankcard", "chooseAdvance" }) {
				d.put(k, doc.getString(k) == null ? "" : doc.getString(k));
			}
			return d;
		});
		s.route("account/fill/ali.json", r -> {
			if (r.param("ali").isEmpty()) {
				throw new StubServer.Fail("支付宝账号不能为空");
			}
			JSONObject doc = r.doctor();
			doc.put("alipay", r.param("ali"));
			if (!r.param("identityCard").isEmpty()) {
				doc.put("identityCard", r.param("identityCard"));
			}
			return firstDefault(doc, "1");
		});
		// AddBankCardActivity sends bankName and subBankName, NewAccountInfoBankcardActivity openBank.
		s.route("account/fill/bank.json", r -> {
			String bank = r.params.containsKey("openBank") ? r.param("openBank") : r.param("bankName");
			if (bank.isEmpty() || r.param("bankCard").isEmpty() || r.param("identityCard").isEmpty()) {
				throw new StubServer.Fail("银行卡信息不能为空");
			}
			JSONObject doc = r.doctor();
			doc.put("openBank", bank);
			doc.put("bankname", bank);
			doc.put("bankcard", r.param("bankCard"));
			doc.put("holderName", r.param("holderName"));
			doc.put("identityCard", r.param("identityCard"));
			if (r.params.containsKey("subBankName")) {
				doc.put("subBankName", r.param("subBankName"));
			}
			return firstDefault(doc, "2");
		});
		s.route("account/choose/%s.json", r -> {
			JSONObject doc = r.doctor();
			String way = r.group(0);
			String account = "1".equals(way) ? doc.getString("alipay") : "2".equals(way) ? doc.getString("bankcard") : null;
			if (account == null || account.isEmpty()) {
				throw new StubServer.Fail("请先添加该提现方式");
			}
			doc.put("chooseAdvance", way);
			return way;
		});

		// The points store.
		s.route("score/total.json", r -> "" + score(s, r.doctorId()).getIntValue("score"));
		s.route("score/banner/get.json", r -> {
			JSONArray banners = s.list("scoreBanners");
			if (banners.isEmpty()) {
				throw new StubServer.Fail("暂无活动");
			}
			return banners.getJSONObject(0);
		});
		s.route("score/goods/list/%s/%s.json", r -> {
			int page = Integer.parseInt(r.group(0)), size = Integer.parseInt(r.group(1));
			JSONArray all = s.list("goods");
			JSONArray list = new JSONArray();
			for (Object o : all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size))) {
				JSONObject row = new JSONObject(true);
				row.put("goodsId", ((JSONObject) o).getString("goodsId"));
				row.put("image", ((JSONObject) o).getString("image"));
				list.add(row);
			}
			JSONObject d = new JSONObject(true);
			d.put("count", "" + all.size());
			d.put("list", list);
			return d;
		});
		s.route("score/goods/info/%s.json", r -> {
			JSONObject g = goods(s, r.group(0));
			JSONObject d = new JSONObject(true);
			for (String k : new String[] { "goodsName", "needScore", "image", "note", "introduction" }) {
				d.put(k, g.getString(k));
			}
			d.put("isAvailable", g.getIntValue("stock") > 0 ? "1" : "0");
			return d;
		});
		s.route("score/exchange.json", r -> {
			JSONObject g = goods(s, r.param("goodsId"));
			JSONObject score = score(s, r.doctorId());
			int price = g.getIntValue("needScore");
			if (r.param("contactMan").isEmpty() || r.param("receiveAddress").isEmpty() || !r.param("contactPhone").matches("1\\d{10}")) {
				throw new StubServer.Fail("信息填写不完整");
			}
			if (g.getIntValue("stock") <= 0) {
				throw new StubServer.Fail("库存不足");
			}
			if (score.getIntValue("score") < price) {
				throw new StubServer.Fail("积分不足");
			}
			g.put("stock", g.getIntValue("stock") - 1);
			score.put("score", score.getIntValue("score") - price);
			JSONObject order = new JSONObject(true);
			order.put("orderId", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + s.newId("scoreOrders"));
			order.put("id", s.newId("scoreOrders"));
			order.put("doctorId", r.doctorId());
			order.put("goodsId", g.getString("goodsId"));
			order.put("goodsName", g.getString("goodsName"));
			order.put("payScore", "" + price);
			order.put("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			order.put("orderStatus", "1");
			order.put("contactMan", r.param("contactMan"));
			order.put("contactPhone", r.param("contactPhone"));
			order.put("receiveAddress", r.param("receiveAddress"));
			s.list("scoreOrders").add(order);
			return order.getString("orderId");
		});
		// The field is spelled paySocre in the records list, as the app reads it.
		s.route("score/exchange/list.json", r -> {
			JSONArray list = new JSONArray();
			for (Object o : s.list("scoreOrders")) {
				JSONObject order = (JSONObject) o;
				if (r.doctorId().equals(order.getString("doctorId"))) {
					JSONObject row = new JSONObject(true);
					row.put("orderId", order.getString("orderId"));
					row.put("goodsName", order.getString("goodsName"));
					row.put("createDate", order.getString("createDate"));
					row.put("paySocre", order.getString("payScore"));
					list.add(0, row);
				}
			}
			return list;
		});
		s.route("score/order/info/%s.json", r -> {
			JSONObject order = s.byKey("scoreOrders", "orderId", r.group(0));
			if (order == null || !r.doctorId().equals(order.getString("doctorId"))) {
				throw new StubServer.Fail("没有该订单");
			}
			JSONObject d = new JSONObject(true);
			for (String k : new String[] { "orderId", "payScore", "createDate", "orderStatus" }) {
				d.put(k, order.getString(k));
			}
			return d;
		});
	}

	private static List<JSONObject> orders(StubServer s, String doctorId) {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (Object o : s.list("accountOrders")) {
			if (doctorId.equals(((JSONObject) o).getString("doctorId"))) {
				mine.add((JSONObject) o);
			}
		}
		return mine;
	}

	private static List<JSONObject> thisMonth(StubServer s, String doctorId, String type) {
		String month = new SimpleDateFormat("yyyy-MM").format(new Date());
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : orders(s, doctorId)) {
			if (o.getString("date").startsWith(month) && o.getString("productType").equals(type)) {
				rows.add(o);
			}
		}
		return rows;
	}

	/** A payout as the app reads it: its income is the sum of the rows it settled, less tax and fee. */
	private static JSONObject payout(StubServer s, JSONObject p) {
		BigDecimal all = BigDecimal.ZERO;
		for (JSONObject o : orders(s, p.getString("doctorId"))) {
			if (o.getString("payDate").equals(p.getString("date"))) {
				all = all.add(o.getBigDecimal("fee"));
			}
		}
		JSONObject d = new JSONObject(true);
		d.put("date", p.getString("date"));
		d.put("doctorId", p.getString("doctorId"));
		d.put("allIncome", money(all));
		d.put("resultIncome", money(all.subtract(p.getBigDecimal("incomeTax")).subtract(p.getBigDecimal("counterFee"))));
		d.put("incomeTax", money(p.getBigDecimal("incomeTax")));
		d.put("counterFee", money(p.getBigDecimal("counterFee")));
		d.put("payType", p.getString("payType"));
		return d;
	}

	/** The first account a doctor adds becomes the default way; answers the default way. */
	private static String firstDefault(JSONObject doc, String way) {
		String current = doc.getString("chooseAdvance");
		if (current == null || !(current.equals("1") || current.equals("2"))) {
			doc.put("chooseAdvance", way);
		}
		return doc.getString("chooseAdvance");
	}

	private static JSONObject score(StubServer s, String doctorId) {
		JSONObject score = s.byKey("scores", "doctorId", doctorId);
		if (score == null) {
			score = new JSONObject(true);
			score.put("doctorId", doctorId);
			score.put("score", 0);
			s.list("scores").add(score);
		}
		return score;
	}

	private static JSONObject goods(StubServer s, String goodsId) {
		JSONObject g = s.byKey("goods", "goodsId", goodsId);
		if (g == null) {
			throw new StubServer.Fail("商品不存在");
		}
		return g;
	}

	static StubServer.Raw page(StubServer.Req r, String title, String text) {
		r.responseHeaders.put("Content-Type", "text/html; charset=UTF-8");
		return new StubServer.Raw("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>"
				+ title + "</h3><p>" + text + "</p></body></html>");
	}

	private static String money(BigDecimal b) {
		return b.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
