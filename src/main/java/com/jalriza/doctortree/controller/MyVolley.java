package com.jalriza.doctortree.controller;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's single Volley request queue, created by AppEngine at start-up.
 */
public class MyVolley {

	private static RequestQueue mRequestQueue;

	private MyVolley() {
	}

	public static synchronized void init(Context context) {
		if (mRequestQueue == null) {
			// What Volley.newRequestQueue does on API 9+, without touching its pre-9 HttpClient
			// branch (org.apache.http.client is not on the class path).
			File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
			mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
			mRequestQueue.start();
		}
	}

	public static RequestQueue getRequestQueue() {
		if (mRequestQueue != null) {
			return mRequestQueue;
		}
		throw new IllegalStateException("RequestQueue not initialized");
	}
}
