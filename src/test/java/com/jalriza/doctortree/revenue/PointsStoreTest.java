/*
 * Tests the points store: the store grid with its paging and links, a product screen deciding
 * whether exchange is offered, the order form that spends points, and the exchange record list.
 * Points and stock are read live from the server's scores and goods lists, so the expected values
 * follow the seeded data. Goods and orders a test adds go into added, which RevenueBase removes
 * after each test. The redeem test also restores score and stock by hand, because it changes rows
 * that are already seeded.
 */
package com.jalriza.doctortree.revenue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.view.CommodityDetailsActivity;
import com.jalriza.doctortree.view.CommonWebViewActivity;
import com.jalriza.doctortree.view.CreditStoreActivity;
import com.jalriza.doctortree.view.ExchangeRecordActivity;
import com.jalriza.doctortree.view.OrderDetailsActivity;
import com.jalriza.doctortree.view.UpdateOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

public class PointsStoreTest extends RevenueBase {

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the doctor's current points from the server's scores row at call time, so values taken
	 * before and after a redemption can be compared.
	 */
	private int score(String doctorId) {
		return server.byKey("scores", "doctorId", doctorId).getIntValue("score");
	}

	/**
	 * Opens the detail screen as the store does, with the goods id and the doctor's total points
	 * as extras; the total decides whether exchange is offered.
	 */
	private CommodityDetailsActivity product(String goodsId, int totalScore) {
		Intent i = new Intent(app, CommodityDetailsActivity.class);
		i.putExtra(CommodityDetailsActivity.GOODSID, goodsId);
		i.putExtra(CommodityDetailsActivity.TOTAL_SCORE, totalScore);
		return open(CommodityDetailsActivity.class, i);
	}

	/** Nine more goods: the store's goods then take two pages. */
	private void moreGoods() {
		// Ids "90" to "98" are used. Each added row goes into added so the After hook takes it out
		// of the goods list again.
		for (int i = 0; i < 9; i++) {
			JSONObject g = new JSONObject(true);
			g.put("goodsId", "9" + i);
			g.put("goodsName", "礼品" + i);
			g.put("needScore", "10");
			g.put("image", "img/g" + i + ".png");
			g.put("stock", 1);
			server.list("goods").add(g);
			added.add(g);
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theStoreShowsThePointsAndTheGoodsPageByPage() throws Exception {
		signIn("1");
		moreGoods();
		CreditStoreActivity a = open(CreditStoreActivity.class);
		assertEquals("" + score("1"), text(a, R.id.tvCredit));
		PullToRefreshGridView ptr = (PullToRefreshGridView) a.findViewById(R.id.gv);
		GridView grid = ptr.getRefreshableView();
		// The first page shows 10 goods. After the pull-up the grid holds the whole goods list,
		// seeded goods plus the nine added.
		assertEquals(10, grid.getAdapter().getCount());
		pullUp(ptr);
		waitFor(() -> grid.getAdapter().getCount() == server.list("goods").size());

		tapRow(grid, 1);
		Intent item = nextStarted();
		assertEquals(CommodityDetailsActivity.class.getName(), item.getComponent().getClassName());
		// Grid index 1 is the goods with id "2", and the extra carries the same points the header
		// shows.
		assertEquals("2", item.getStringExtra(CommodityDetailsActivity.GOODSID));
		assertEquals(score("1"), item.getIntExtra(CommodityDetailsActivity.TOTAL_SCORE, -1));
		a.findViewById(R.id.bannerView).performClick();
		assertEquals("1", nextStarted().getStringExtra(CommodityDetailsActivity.GOODSID));
		a.findViewById(R.id.ll_right).performClick();
		assertEquals(ConstantsValue.SCORE_EXPLAIN, ((HashMap<String, Object>) nextStarted().getSerializableExtra("data")).get("url"));
		a.findViewById(R.id.tvExchaneRecord).performClick();
		assertEquals(ExchangeRecordActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void backFromAProductTheStoreStartsAgainFromItsFirstPage() throws Exception {
		signIn("1");
		moreGoods();
		// Built through a controller rather than open, so the test can run the screen through
		// pause, stop, restart and resume as on returning from a product.
		ActivityController<CreditStoreActivity> store = Robolectric.buildActivity(CreditStoreActivity.class).setup();
		PullToRefreshGridView ptr = (PullToRefreshGridView) store.get().findViewById(R.id.gv);
		GridView grid = ptr.getRefreshableView();
		waitFor(() -> grid.getAdapter().getCount() == 10);
		pullUp(ptr);
		waitFor(() -> grid.getAdapter().getCount() == server.list("goods").size());
		tapRow(grid, 0);
		store.pause().stop().restart().start().resume();
		// Waiting for the count to drop and then finding exactly 10 shows that the return reloads
		// from the first page rather than keeping both pages.
		waitFor(() -> grid.getAdapter().getCount() < server.list("goods").size());
		assertEquals(10, grid.getAdapter().getCount());
	}

	@Test
	public void aProductOffersTheExchangeOnlyWithPointsAndStock() {
		signIn("1");
		// With 500 points, goods "1" at 300 offers exchange. With the same 500 points, goods "2"
		// shows the not-enough-points text and goods "3" the out-of-stock text, so those outcomes
		// come from each item's seeded price and stock.
		CommodityDetailsActivity a = product("1", 500);
		assertEquals("血压计", text(a, R.id.tvGoodsDetails));
		assertEquals("300", text(a, R.id.tvPoints));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btExchange).getVisibility());
		a.findViewById(R.id.btExchange).performClick();
		Intent order = nextStarted();
		assertEquals(UpdateOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("300", order.getStringExtra("needScore"));

		assertEquals("积分不足", text(product("2", 500), R.id.btPointsNotEnough));
		assertEquals("库存不足", text(product("3", 500), R.id.btPointsNotEnough));
	}

	@Test
	public void redeemingLowersThePointsAndOpensTheOrder() {
		signIn("1");
		int before = score("1");
		int stock = server.byKey("goods", "goodsId", "1").getIntValue("stock");
		Intent i = new Intent(app, UpdateOrderActivity.class).putExtra("goodsId", "1").putExtra("goodsName", "血压计")
				.putExtra("needScore", "300").putExtra("note", "兑换后7个工作日内发货");
		UpdateOrderActivity a = open(UpdateOrderActivity.class, i);
		assertEquals("血压计", text(a, R.id.etGoodsInfo));
		type(a, R.id.etAddress, "北京市东城区一号");
		type(a, R.id.etLinkman, "张明");
		// The form checks first for missing fields, then for a phone number it rejects:
		// "2380000000" is refused and "13800000001" accepted.
		a.findViewById(R.id.btCommit).performClick();
		assertEquals("信息填写不完整", lastToast());
		type(a, R.id.etContactNum, "2380000000");
		a.findViewById(R.id.btCommit).performClick();
		assertEquals("请输入正确的手机号码", lastToast());
		type(a, R.id.etContactNum, "13800000001");
		a.findViewById(R.id.btCommit).performClick();
		waitFor(a::isFinishing);
		// A successful commit takes 300 points and one unit of stock in the server's data.
		assertEquals(before - 300, score("1"));
		assertEquals(stock - 1, server.byKey("goods", "goodsId", "1").getIntValue("stock"));
		Intent next = nextStarted();
		// The new order is found by the id passed to the next screen and queued for removal. Score
		// and stock are then restored, because they sit in seeded rows the After hook does not
		// touch.
		JSONObject saved = server.byKey("scoreOrders", "orderId", next.getStringExtra("orderId"));
		added.add(saved);
		server.byKey("goods", "goodsId", "1").put("stock", stock);
		server.byKey("scores", "doctorId", "1").put("score", before);

		OrderDetailsActivity d = open(OrderDetailsActivity.class, next);
		assertEquals("血压计", text(d, R.id.tvGoodsInfo));
		assertEquals("300", text(d, R.id.tvConsumeScore));
		assertEquals(saved.getString("orderId"), text(d, R.id.tvOrderNumber));
		assertEquals("待处理", text(d, R.id.tvOrderState));
	}

	@Test
	public void theRecordsListTheOrdersAndARowOpensOne() {
		signIn("1");
		ExchangeRecordActivity a = open(ExchangeRecordActivity.class);
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.prl)).getRefreshableView();
		assertTrue(rows(lv), rows(lv).contains("[医学书籍][2016-10-20 12:00][-100]"));
		// The first data row is the seeded order whose id is checked next.
		tapRow(lv, 0);
		Intent order = nextStarted();
		assertEquals("20161020120000001", order.getStringExtra(OrderDetailsActivity.ORDERID));
		OrderDetailsActivity d = open(OrderDetailsActivity.class, order);
		assertEquals("医学书籍", text(d, R.id.tvGoodsInfo));
		assertEquals("配送中", text(d, R.id.tvOrderState));
	}
}
