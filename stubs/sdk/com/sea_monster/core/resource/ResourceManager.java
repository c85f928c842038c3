// Stand-in for the sea_monster resource library bundled with the Rong IM SDK (not served by any
// registry): an in-memory bitmap cache keyed by Resource; the conversation view reads image
// thumbnails from it.
package com.sea_monster.core.resource;

import android.graphics.Bitmap;

import com.sea_monster.core.resource.model.Resource;

import java.util.HashMap;
import java.util.Map;

public class ResourceManager {
	private static ResourceManager instance;
	private final Map<Resource, Bitmap> bitmaps = new HashMap<Resource, Bitmap>();

	public static synchronized ResourceManager getInstance() {
		if (instance == null)
			instance = new ResourceManager();
		return instance;
	}

	public synchronized void put(Resource resource, Bitmap bitmap) {
		if (resource != null && bitmap != null)
			bitmaps.put(resource, bitmap);
	}

	public synchronized Bitmap get(Resource resource) {
		return bitmaps.get(resource);
	}
}
