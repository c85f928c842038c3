// Stand-in for the app's own HTTP server: the endpoints of signing in and out, registration, passwords, the home screen and its work platform.
package stubserver;

class AccountEndpoints {

	static void register(final StubServer s) {
	}
}
