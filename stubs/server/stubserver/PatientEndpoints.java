// Stand-in for the app's own HTTP server: the endpoints of patients, patient groups, new patients, the blacklist, invitations.
package stubserver;

class PatientEndpoints {

	static void register(final StubServer s) {
	}
}
