package com.cyviria.player;

import android.content.Context;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Resolves a TYPE_REAL channel's address: where the URL answers with an HTTP redirect, the
 * address it points to, else the URL itself.
 */
public class RealPlayer {
	Context mContext;

	public RealPlayer(Context context) {
		mContext = context;
	}

	/**
	 * LivePlayer.open calls this on the UI thread, so the request runs on another thread and this call
	 * waits for it.
	 */
	public String Get_RealPlayerLink(final String playUrl) {
		final String[] link = {playUrl};
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(playUrl).openConnection();
					conn.setInstanceFollowRedirects(false);
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					int code = conn.getResponseCode();
					String location = conn.getHeaderField("Location");
					if (code >= 300 && code < 400 && location != null) {
						link[0] = new URL(new URL(playUrl), location).toString();
					}
					conn.disconnect();
				} catch (Exception e) {
					Log.e("RealPlayer", "Get_RealPlayerLink(" + playUrl + "): " + e);
				}
			}
		});
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException ignored) {
		}
		return link[0];
	}
}
