/*
 * Turns the update server's JSON answer into App objects, one per array element, kept in the
 * array's order.
 */
package com.alrevio.motutv1.parser;

import com.alrevio.motutv1.model.App;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateApkParser {

    /**
     * The update server answers with a JSON array of APKs, one object each, whose keys are App's
     * field names. A missing key leaves that field unset.
     */
    public static List<App> parser(String response) throws JSONException {
        List<App> apps = new ArrayList<>();
        // The JSONArray constructor throws JSONException when the response is not a JSON array, so
        // a malformed answer reaches the caller as an exception rather than an empty list.
        JSONArray array = new JSONArray(response);
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws if an element is not an object, which ends the whole parse with
            // no partial list returned.
            JSONObject obj = array.getJSONObject(i);
            App app = new App();
            // optInt gives 0 for an absent or non-numeric key, while optString with a null
            // fallback keeps absent strings null.
            app.setId(obj.optInt("id"));
            app.setName(obj.optString("name", null));
            app.setPackageName(obj.optString("packageName", null));
            app.setStar(obj.optInt("star"));
            app.setSize(obj.optInt("size"));
            app.setIcon(obj.optString("icon", null));
            app.setScreenshot(obj.optString("screenshot", null));
            app.setUpdateTime(obj.optString("updateTime", null));
            app.setDescribe(obj.optString("describe", null));
            app.setVerCode(obj.optInt("verCode"));
            app.setVerName(obj.optString("verName", null));
            app.setFile(obj.optString("file", null));
            apps.add(app);
        }
        return apps;
    }
}
