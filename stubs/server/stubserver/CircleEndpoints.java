// Stand-in for the app's own HTTP server: the endpoints of the doctors' circle: posts, comments, praise, doctors, follows, messages.
package stubserver;

class CircleEndpoints {

	static void register(final StubServer s) {
	}
}
