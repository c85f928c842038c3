/*
 * Tests RequestFactory against the test server, using a small BaseDataTask subclass that records
 * each ShsResult it receives. login sends Basic credentials to the login url and waits for one
 * answer. storeToken writes a token header into shared preferences so that later requests carry
 * it. The tests cover login success and failure, an authorised and an unauthorised doctor fetch,
 * and the cache-then-net mode, which answers twice.
 */
package com.jalriza.doctortree.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSON;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.RoboBase;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.SharedPreferencesHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestFactoryTest extends RoboBase {

	private final Context context = RuntimeEnvironment.getApplication();

	/** A task as the screens write them: a url, and the answers it gets. */
	static class Task extends BaseDataTask {
		final String url;
		final Map<String, String> headers = new HashMap<String, String>();
		/**
		 * Every answer is kept in order, so the cache-then-net test can read the first and second
		 * answers separately.
		 */
		final List<ShsResult> answers = new ArrayList<ShsResult>();

		Task(String url) {
			this.url = url;
		}

		@Override
		public String getUrl() {
			return url;
		}

		@Override
		public void onResponse(ShsResult shs) {
			answers.add(shs);
		}

		@Override
		public Map<String, String> getHeaders() {
			return headers;
		}
	}

	private Task login(String phone, String password) {
		Task t = new Task(ConstantsValue.LOGIN_URL);
		// Basic auth: phone and password joined by a colon, then Base64-encoded without line
		// breaks.
		t.headers.put("Authorization", "Basic " + Base64.encodeToString((phone + ":" + password).getBytes(), Base64.NO_WRAP));
		new RequestFactory().raiseRequest(context, false, true, t);
		waitFor(() -> t.answers.size() == 1);
		return t;
	}

	private void storeToken(String token) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("shstoken", token);
		headers.put("client", "android test");
		// The header map from BaseDataTask.getHeaders is cleared before storing, so headers read
		// earlier are not reused for the next request.
		BaseDataTask.getHeaders(context).clear();
		SharedPreferencesHelper.getInstance(context).put(headers);
	}

	@Test
	public void loginWithTheRightPasswordGetsAToken() {
		ShsResult r = login("13800000001", "abc123").answers.get(0);
		assertTrue(r.isRet());
		// The answer's data is the token, which the server maps to doctor id 1.
		assertEquals("1", server.tokens.get(r.getData()));
	}

	@Test
	public void loginWithAWrongPasswordGetsTheServersMessage() {
		ShsResult r = login("13800000001", "wrong1").answers.get(0);
		assertFalse(r.isRet());
		assertEquals("用户名或密码错误", r.getErrmsg());
	}

	@Test
	public void aStoredTokenGetsTheDoctor() {
		storeToken((String) login("13800000002", "xyz789").answers.get(0).getData());
		Task t = new Task(ConstantsValue.GET_DOCTOR);
		new RequestFactory().raiseRequest(context, false, true, t);
		waitFor(() -> t.answers.size() == 1);
		assertTrue(t.answers.get(0).isRet());
		assertEquals("李华", JSON.parseObject(JSON.toJSONString(t.answers.get(0).getData())).getString("name"));
	}

	@Test
	public void withoutATokenTheServerRefuses() {
		// An empty token leaves the request unauthorised, so the answer must come back with ret
		// false.
		storeToken("");
		Task t = new Task(ConstantsValue.GET_DOCTOR);
		new RequestFactory().raiseRequest(context, false, true, t);
		waitFor(() -> t.answers.size() == 1);
		assertFalse(t.answers.get(0).isRet());
	}

	@Test
	public void cacheThenNetAnswersFromTheCacheFirst() {
		storeToken((String) login("13800000001", "abc123").answers.get(0).getData());
		Task first = new Task(ConstantsValue.GET_DOCTOR);
		// The first call fills the cache with the doctor's original name, 张明.
		new RequestFactory().raiseRequestCacheThenNet(context, first, false);
		waitFor(() -> first.answers.size() == 1);
		server.byId("doctors", "1").put("name", "张明二");
		Task second = new Task(ConstantsValue.GET_DOCTOR);
		new RequestFactory().raiseRequestCacheThenNet(context, second, false);
		// The second call answers twice: first from the cache with the old name, then from the
		// network with the renamed one.
		waitFor(() -> second.answers.size() == 2);
		assertEquals("张明", JSON.parseObject(JSON.toJSONString(second.answers.get(0).getData())).getString("name"));
		assertEquals("张明二", JSON.parseObject(JSON.toJSONString(second.answers.get(1).getData())).getString("name"));
		// The seeded name is restored so that other tests see the original doctor.
		server.byId("doctors", "1").put("name", "张明");
	}
}
