/*
 * Pins down how ChannelParser builds the category lists from one inline response, and how
 * UpdateApkParser reads an update list. Both run on fixed JSON, with no backend.
 */
package com.alrevio.motutv1;

import com.alrevio.motutv1.model.App;
import com.alrevio.motutv1.model.Channel;
import com.alrevio.motutv1.model.ChannelType;
import com.alrevio.motutv1.parser.ChannelParser;
import com.alrevio.motutv1.parser.UpdateApkParser;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/**
 * The rules that the channel list and the update rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static List<String> names(ChannelType type) {
        List<String> names = new ArrayList<>();
        // Each entry joins the channel's name and ownId with '#', so one string list checks both
        // order and numbering.
        for (Channel channel : type.getChannelList())
            names.add(channel.getName() + "#" + channel.ownId);
        return names;
    }

    @Test
    public void channelListKeepsFreeAndNamedChannelsSortedIntoTheirCategories() throws Exception {
        String response = "{\"typeList\": [{\"id\": 1, \"name\": \"A\"}, {\"id\": 2, \"name\": \"B\", \"isLock\": true},"
                + " {\"id\": 3, \"name\": \"Empty\"}, {\"id\": 12, \"name\": \"C\"}], \"releaseList\": ["
                + "{\"id\": 2, \"name\": \"paid\", \"isFree\": 0, \"typeId\": 1, \"playUrl\": \"x\"},"
                + "{\"id\": 12, \"name\": \"named\", \"isFree\": 0, \"typeId\": 1, \"playUrl\": \"x\"},"
                + "{\"id\": 3, \"name\": \"blank\", \"isFree\": 1, \"typeId\": 1, \"playUrl\": \"\"},"
                + "{\"id\": 4, \"name\": \"in locked\", \"isFree\": 1, \"typeId\": 2, \"playUrl\": \"x\"},"
                + "{\"id\": 5, \"name\": \"extra\", \"isFree\": 1, \"typeId\": 1, \"typeIds\": \"[12]\", \"playUrl\": \"x\"},"
                + "{\"id\": 6, \"name\": \"server locked\", \"isFree\": 1, \"typeId\": 1, \"isLock\": true, \"playUrl\": \"x\"}]}";
        // The second argument "12,23" lists channel ids. Channel 12 is kept though it is not free,
        // while paid channel 2 is in no list. Channel 3, with an empty playUrl, is dropped as
        // well.
        List<ChannelType> types = ChannelParser.parser(response, "12,23");

        // Six lists come from four categories. Empty, which no channel names, is left out, and
        // three lists come before A, B and C.
        assertEquals(6, types.size());
        // The first list holds named and extra from category A. It holds neither the channel in
        // locked B nor the one marked isLock.
        assertEquals(List.of("named#1", "extra#4"), names(types.get(0)));
        assertEquals(List.of(), names(types.get(1)));
        // The channel marked isLock on the server is found only in the third list, not under A.
        assertEquals(List.of("server locked#5"), names(types.get(2)));
        assertEquals("A", types.get(3).getName());
        assertEquals(List.of("named#1", "extra#4"), names(types.get(3)));
        assertEquals(List.of("in locked#3"), names(types.get(4)));
        assertEquals("C", types.get(5).getName());
        // The "[12]" in typeIds puts extra into C as well as its own category A.
        assertEquals(List.of("extra#4"), names(types.get(5)));
    }

    @Test
    public void updateListReadsEachApkAndRefusesWhatIsNoList() throws Exception {
        // The second entry carries only verCode, yet it still becomes an App.
        List<App> apps = UpdateApkParser.parser("[{\"packageName\": \"p\", \"verCode\": 3, \"file\": \"http://h/a.apk\"}, {\"verCode\": 1}]");
        assertEquals(2, apps.size());
        assertEquals("p", apps.get(0).getPackageName());
        assertEquals(3, apps.get(0).getVerCode());
        assertEquals("http://h/a.apk", apps.get(0).getFile());
        assertEquals(1, apps.get(1).getVerCode());
        // A top-level object rather than an array throws JSONException.
        assertThrows(JSONException.class, () -> UpdateApkParser.parser("{\"file\": \"a.apk\"}"));
    }
}
