// Stand-in for the app's own HTTP server: the endpoints of outpatient requests, bookings, phone consultations, system notices, customer service.
package stubserver;

class ClinicEndpoints {

	static void register(final StubServer s) {
	}
}
