// Stand-in for the Rong IM SDK (not served by any registry): resource lookup by name in the
// app's own resources.
package io.rong.imkit;

import android.content.Context;

public class Res {
	private static Res instance;
	private final Context context;

	private Res(Context context) {
		this.context = context;
	}

	public static synchronized Res getInstance(Context context) {
		Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
		if (instance == null || instance.context != app)
			instance = new Res(app);
		return instance;
	}

	/** The id resource of that name in the app's package, 0 when there is none. */
	public int id(String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
}
