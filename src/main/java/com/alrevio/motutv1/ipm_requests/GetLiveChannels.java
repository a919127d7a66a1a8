/*
 * Downloads the live channel list, parses it for the given user plan, and hands the channel groups
 * to the listener.
 */
package com.alrevio.motutv1.ipm_requests;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.alrevio.motutv1.Utils.NetTools;
import com.alrevio.motutv1.model.ChannelType;
import com.alrevio.motutv1.parser.ChannelParser;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class GetLiveChannels {

	Context context;
	/**
	 * Shared by every instance: while a download is in flight, further request calls return
	 * without any callback.
	 */
	static volatile boolean inProgress = false;

	public GetLiveChannels(final Context context) {
		this.context = context;
	}

	public void request(final String userPlan, final GetLiveChannels_ResultListener listener) {
		if (!inProgress) {
			inProgress = true;
			NetTools.request0("http://api.iptv-service.example:8080/channel_resource/channel/liveListNew.html", new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					inProgress = false;
					List<ChannelType> result = null;
					try {
						Log.e("DATA!!", "Size data: " + responseBody.length);
						// Any parse failure, including a null body, goes to onError instead of
						// onSuccess, and onFinish still follows.
						result = ChannelParser.parser(new String(responseBody, getCharset()), userPlan);
					} catch (Exception e) {
						Log.e("DATA!!", String.valueOf(e.getMessage()));
						listener.onError(e);
						return;
					}
					inProgress = false;
					listener.onSuccess(result);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					inProgress = false;
					listener.onError(error);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// The flag is cleared on success, failure and finish, so whichever way a
					// request ends, the next one is unblocked.
					inProgress = false;
					listener.onFinish();
				}
			});
		}
	}

}
