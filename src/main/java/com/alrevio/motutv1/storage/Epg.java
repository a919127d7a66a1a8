/*
 * Keeps an in-memory programme guide keyed by channel and refreshes it on a timer. create() makes
 * the map and starts the first download; every download outcome, success, parse error or network
 * failure, schedules message 101, whose handler calls update() to download again. Entries in the
 * shared map are only added or overwritten, never cleared.
 */
package com.alrevio.motutv1.storage;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.alrevio.motutv1.Utils.NetTools;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Epg {
    /**
     * Keys are "p_" followed by the channel id, values the channel's "program" array. Stays null
     * until create() runs.
     */
    private static ConcurrentHashMap<String, JSONArray> items;
    public static JSONObject jsonObj;
    public static JSONArray jsonItems;

    /**
     * Handler created with no Looper argument, so it binds to the thread that first loads this
     * class and runs update() there.
     */
    public static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    Epg.update();
                    return;
                default:
                    return;
            }
        }
    };

    public static JSONObject download(String url) {
        NetTools.request0(url, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // getCharset() comes from the response handler and decodes the body with the
                    // server's declared encoding.
                    Epg.jsonObj = new JSONObject(new String(responseBody, getCharset()));
                    Epg.jsonItems = Epg.jsonObj.getJSONArray("releaseList");
                    for (int i = 0; i < Epg.jsonItems.length(); i++) {
                        JSONObject jsonItem = Epg.jsonItems.getJSONObject(i);
                        // An entry without a guide is skipped, and the others still load.
                        try {
                            Epg.getItems().put("p_" + jsonItem.getInt("id"), jsonItem.getJSONObject("propMap").getJSONArray("program"));
                        } catch (JSONException e) {
                            Log.e("EPG", "no program: " + e.getMessage());
                        }
                    }
                    // Removing pending 101 messages first keeps only one refresh queued, even if
                    // downloads overlap; 1500000 ms is 25 minutes.
                    Epg.handler.removeMessages(101);
                    Epg.handler.sendEmptyMessageDelayed(101, 1500000);
                } catch (JSONException e) {
                    Epg.handler.removeMessages(101);
                    Epg.handler.sendEmptyMessageDelayed(101, 1500000);
                } catch (UnsupportedEncodingException e) {
                    Epg.handler.removeMessages(101);
                    Epg.handler.sendEmptyMessageDelayed(101, 1500000);
                }
            }

            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Epg.handler.removeMessages(101);
                Epg.handler.sendEmptyMessageDelayed(101, 1500000);
            }
        });
        // Results arrive only through the callback into the static fields, so the return value
        // carries nothing.
        return null;
    }

    public static void create() {
        items = new ConcurrentHashMap<>();
        new Thread(new Runnable() {
            public void run() {
                try {
                    Epg.download("http://epg-server.example:8080/channel_resource/live/program.html");
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Returns null both for an unknown key and when create() has not yet made the map, since the
     * resulting exception is caught. Callers pass the "p_"+id key form.
     */
    public static JSONArray get(String name) {
        try {
            return getItems().get(name);
        } catch (Exception e) {
            return null;
        }
    }

    public static void update() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Log.e("EPG", "refresh");
                    Epg.download("http://epg-server.example:8080/channel_resource/live/program.html");
                } catch (Exception e) {
                }
            }
        }).start();
    }

    static ConcurrentHashMap<String, JSONArray> getItems() {
        return items;
    }
}
