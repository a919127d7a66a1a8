/*
 * Checks the device's term of validity with a remote service and caches the reply in the
 * application object. execute throttles calls and runs start on a background runner, which builds
 * the URL from the serial number and sends it. The response handler stores the body and notifies
 * the caller, and getString later reads single keys from that cached body.
 */
package com.alrevio.motutv1.ipm_activation;

import android.content.Context;
import android.util.Log;

import com.cyviria.CCore;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.alrevio.motutv1.Utils.NetTools;
import com.alrevio.motutv1.Utils.ThreadRunner;
import com.alrevio.motutv1.app.Motutv1Application;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class IpmActivationTask {
	private CCore ccore;
	private Motutv1Application context;
	private String serialNo;
	private long startTime = 0;
	private JSONObject jsonObj;

	public IpmActivationTask(Context ctx) {
		ccore = new CCore();
		context = (Motutv1Application) ctx.getApplicationContext();
		serialNo = context.getSerialNo();
	}

	public String buildUrl(String str2) {
		// The payload is URL-encoded as the str parameter, so a space becomes + and & becomes %26.
		String strURL = "http://api.iptv-service.example:8080/channel/stb/checkTermOfValidity.htm?str=" + URLEncoder.encode(str2);
		return strURL;
	}

	/**
	 * A call inside the window returns with no callback at all: after a success at time t, a call
	 * at t+500 ms is dropped because 500 <= 600. Failures leave the window unchanged, so retries
	 * go through at once.
	 */
	public void execute(final ITaskResult callback) {
		// skip calls that come too soon after the last successful check
		if ((System.currentTimeMillis() - startTime) <= 600)
			return;

		Log.e("onStartCommand", "execute");
		ThreadRunner.run(new Runnable() {
			@Override
			public void run() {
				start(callback);
			}
		});
	}

	private synchronized void start(final ITaskResult callback) {
		Log.e("task", "start(SerialNo: " + serialNo + ")");
		try {
			Log.e("task", "in");
			// parseInt needs a numeric serial; if it or the request throws, the empty catch below
			// swallows it and no callback fires.
			NetTools.request0(buildUrl(ccore.getCheckExpiredInfo(Integer.parseInt(serialNo))), new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int paramInt, Header[] paramArrayOfHeader, byte[] paramArrayOfByte) {
					String strResult = null;
					try {
						strResult = new String(paramArrayOfByte, getCharset());
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Log.e("task", "onSucces");
					startTime = System.currentTimeMillis();
					context.setActivationResult(strResult);
					callback.onSuccess(strResult);
				}

				@Override
				public void onFailure(int paramInt, Header[] paramArrayOfHeader, byte[] paramArrayOfByte, Throwable paramThrowable) {
					Log.e("task", "onFailure");
					callback.onFail();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					Log.e("task", "onFinish");
					callback.onFinish();
				}
			});
		} catch (Throwable e) {
		}

	}

	/**
	 * Returns "" when nothing is cached, null when the cached body is not JSON or lacks the key,
	 * else the key's value as a string.
	 */
	public String getString(String key) {
		String result = null;
		String resultString = context.getActivationResult();
		if (resultString == null) {
			result = "";
		} else {
			try {
				jsonObj = new JSONObject(resultString);
				if (jsonObj.has(key)) {
					result = jsonObj.getString(key);
				}
			} catch (JSONException e) {
				result = null;
			}
		}
		return result;
	}
}
