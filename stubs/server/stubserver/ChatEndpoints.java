// Stand-in for the app's own HTTP server: the endpoints of chat history and uploads, IM tokens, group messages, quick-reply templates.
package stubserver;

class ChatEndpoints {

	static void register(final StubServer s) {
	}
}
