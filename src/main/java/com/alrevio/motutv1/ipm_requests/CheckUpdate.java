/*
 * Asks the server for update information about one APK package and delivers the parsed app list,
 * or an error, to the listener. This class calls only onSuccess or onError, never onFinish.
 */
package com.alrevio.motutv1.ipm_requests;

import android.util.Log;

import com.alrevio.motutv1.Utils.NetTools;
import com.alrevio.motutv1.model.App;
import com.alrevio.motutv1.parser.UpdateApkParser;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

public class CheckUpdate {

	public CheckUpdate() {
	}

	public void request(String apkPackage, final CheckUpdate_ResultListener callback) {
		String url = "http://api.iptv-service.example:8080/channel/android/getApkUpdateInfo.htm?apkPackage=" + apkPackage;
		Log.e("loadApp", "start");
		NetTools.request1(url, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("loadApp", "onFail");
				callback.onError(e);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// A non-2xx status closes the response unread and reports an IOException naming
				// it.
				if (!response.isSuccessful()) {
					response.close();
					callback.onError(new IOException("Unexpected code " + response));
					return;
				}
				try {
					// string() reads the whole body and closes it; a body the parser rejects with
					// JSONException is reported as an error.
					List<App> result = UpdateApkParser.parser(response.body().string());
					Log.e("loadApp", "onSucces");
					callback.onSuccess(result);
				} catch (JSONException e) {
					Log.e("loadApp", "onFail");
					callback.onError(e);
				}
			}

		});
	}
	}
