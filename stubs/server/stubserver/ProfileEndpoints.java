// Stand-in for the app's own HTTP server: the endpoints of the personal centre, verification, reviews, activities, settings and services.
package stubserver;

class ProfileEndpoints {

	static void register(final StubServer s) {
	}
}
