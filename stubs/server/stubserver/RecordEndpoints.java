// Stand-in for the app's own HTTP server: the endpoints of medical records, vital signs and sign reports.
package stubserver;

class RecordEndpoints {

	static void register(final StubServer s) {
	}
}
