/*
 * Turns a server response into the ordered list of channel categories shown to the user. Channels
 * from "releaseList" are kept when free or listed in ids and having a play URL, then split into
 * locked and unlocked lists. Each unlocked channel is attached to every category from "typeList"
 * that names it, empty categories are dropped, and three built-in entries ("All", "Favourite",
 * "Lock Channels") are put at the front.
 */
package com.alrevio.motutv1.parser;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.alrevio.motutv1.Utils.JsonParser;
import com.alrevio.motutv1.model.Channel;
import com.alrevio.motutv1.model.ChannelType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelParser {

    /**
     * Wrapping both sides in commas makes only whole ids match: with ids "3,112", id 12 looks for
     * ",12," in ",3,112," and fails. Entries must not carry spaces, since " 12" would not match.
     */
    private static boolean isInIDS(int id, String ids) {
        if (TextUtils.isEmpty(ids)) {
            return false;
        }
        ids = "," + ids + ",";
        return ids.contains("," + id + ",");
    }

    /**
     * ids may be empty or null, in which case only free channels are kept. Missing "typeList",
     * "releaseList", "isFree", "id" or "playUrl" keys throw JSONException.
     */
    public static List<ChannelType> parser(String response, String ids)
            throws JSONException, IOException {
        ObjectMapper mapper = JsonParser.create();

        ArrayList<Channel> unlockedChannels = new ArrayList<>();
        ArrayList<Channel> lockedChannels = new ArrayList<>();
        JSONObject resObj = new JSONObject(response);

        JSONArray array = resObj.getJSONArray("typeList");
        List<ChannelType> datas = mapper.readValue(
                array.toString(),
                mapper.getTypeFactory()
                        .constructCollectionType(List.class, ChannelType.class));
        JSONArray channelJsonArray = resObj.getJSONArray("releaseList");

        Channel channel;
        for (int i = 0, len = channelJsonArray.length(); i < len; i++) {
            resObj = channelJsonArray.getJSONObject(i);
            // Any isFree above zero counts as free.
            int isFree = resObj.getInt("isFree");

            int id = resObj.getInt("id");
            if (isFree > 0 || isInIDS(id, ids)) {
                // getString throws if the key is absent, so a channel without "playUrl" aborts the
                // whole parse rather than being skipped.
                String urltemp = resObj.getString("playUrl");
                if (TextUtils.isEmpty(urltemp))
                    continue;

                channel = mapper.readValue(
                        resObj.toString(),
                        Channel.class);
                // ownId is the position in releaseList, counting entries that were skipped, so
                // kept channels can have gaps in ownId.
                channel.ownId = i;

                // Locked channels never join a server category below; they appear only under "Lock
                // Channels".
                if (channel.isLock())
                    lockedChannels.add(channel);
                else
                    unlockedChannels.add(channel);
            }
        }

        Channel channelTemp;
        for (int i = 0, size = datas.size(); i < size; i++) {
            ChannelType tempChannelType = datas.get(i);
            // Because a locked category removes channels from unlockedChannels, categories later
            // in typeList no longer see those channels.
            for (int j = 0; j < unlockedChannels.size(); j++) {
                channelTemp = unlockedChannels.get(j);
                String typeIds = channelTemp.getTypeIds();
                boolean inTypeIds = false;

                // typeIds is matched on bracketed ids, so "[5]" matches type 5 but not 15.
                if ((typeIds != null)
                        && typeIds.contains("["
                        + tempChannelType.getId() + "]")) {
                    inTypeIds = true;
                }

                // The single | evaluates both sides even when inTypeIds is already true. The
                // contains check only guards the typeId route, so a channel matched both ways is
                // still added once via typeIds.
                if (inTypeIds
                        | (tempChannelType.getId() == channelTemp
                        .getTypeId() && !tempChannelType.getChannelList().contains(channelTemp))) {
                    // A channel claimed by a locked type leaves unlockedChannels, which later
                    // becomes "All". The j-- keeps the next element from being skipped after the
                    // shift.
                    if (tempChannelType.getLocked()) {
                        unlockedChannels.remove(j);
                        j--;
                    }

                    tempChannelType.addChild(channelTemp);
                }
            }
            Log.d("ChannelParser", "Channels in the " + tempChannelType.getName() +
                    " [" + (tempChannelType.getLocked() ? "locked" : "normal") + "]" +
                    ": " + tempChannelType.getChannelList().size());
        }

        /*
         * the below lines will remove empty channel types
         */
        for (int i = datas.size() - 1; i >= 0; i--) {
            ChannelType channelType = datas.get(i);
            if (channelType.getChannelList() == null || channelType.getChannelList().size() == 0) {
                datas.remove(i);
            }
        }

        // Negative and zero ids mark the built-in categories so they cannot clash with server type
        // ids, which are expected to be positive. Their fixed slots 0, 1 and 2 push the server
        // categories to index 3 onward.
        ChannelType typeAll = new ChannelType(0, "All", "");
        typeAll.setChannelList(unlockedChannels); // set all channel list for typeAll channel
        datas.add(0, typeAll);
        ChannelType typeFav = new ChannelType(-1, "Favourite", "");
        datas.add(1, typeFav);
        ChannelType typeLocked = new ChannelType(-2, "Lock Channels", "");
        typeLocked.setChannelList(lockedChannels);
        datas.add(2, typeLocked);
        return datas;
    }
}
