// Stand-in for the app's own HTTP server: the endpoints of revenue, payouts, payout accounts and the points store.
package stubserver;

class RevenueEndpoints {

	static void register(final StubServer s) {
	}
}
