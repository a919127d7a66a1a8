/*
 * Reports a channel access to the server as a GET carrying the device serial number and channel
 * id, and passes the outcome to a result listener.
 */
package com.alrevio.motutv1.ipm_requests;

import android.content.Context;
import android.util.Log;

import com.alrevio.motutv1.Utils.NetTools;
import com.alrevio.motutv1.app.Motutv1Application;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class AccessRecord {

public AccessRecord() {
}

public void request(Context context, String channelId, final AccessRecord_ResultListener listener) {
	Motutv1Application application = (Motutv1Application) context.getApplicationContext();
	final String sn = application.getSerialNo();
	Log.e("accesRecord", String.format("http://api.iptv-service.example:8080/channel/stb/channelAccessRecord.htm?deviceCode=%s&channelId=%s",
			sn, channelId));
	// Both values go into the query unencoded. The body is never read, so the response is closed
	// before its status code is checked.
	NetTools.request1(String.format(
			"http://api.iptv-service.example:8080/channel/stb/channelAccessRecord.htm?deviceCode=%s&channelId=%s", sn, channelId), new Callback() {
		@Override
		public void onFailure(Call call, IOException e) {
			// Network errors reach the listener as the IOException itself.
			listener.onError(e);
		}

		@Override
		public void onResponse(Call call, Response response)
				throws IOException {
			response.close();
			if (!response.isSuccessful()) {
				listener.onError(new IOException("Unexpected code " + response));
				return;
			}
			listener.onSuccess();
		}
	});
}
}
