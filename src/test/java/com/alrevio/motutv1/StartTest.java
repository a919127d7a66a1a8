/*
 * Launches LiveTvActivity against the local backend and checks its first start: the application's
 * serial number shows in the sntesttosee view, the refused licence check ends in a "Fail to login"
 * toast, and a refresh fills channelTypes and the type row.
 */
package com.alrevio.motutv1;

import android.widget.TextView;

import com.homefortv.buzziptv.R;
import com.alrevio.motutv1.app.Motutv1Application;
import com.alrevio.motutv1.model.ChannelType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsSerialAndRefusalThenRefreshLoadsFreeChannels() throws Exception {
        Screen.startBackend();
        ActivityController<LiveTvActivity> controller = Screen.launch();
        LiveTvActivity activity = controller.get();
        String serial = ((Motutv1Application) activity.getApplication()).getSerialNo();
        assertEquals(serial, ((TextView) activity.findViewById(R.id.sntesttosee)).getText().toString());
        // The backend answers every licence check with 403, so this toast is expected; the test
        // fails if waitFor returns false.
        assertTrue(Screen.waitFor(() -> Screen.toasts().contains("Fail to login")));

        Screen.refresh(activity);
        List<String> names = new ArrayList<>();
        for (ChannelType type : activity.channelTypes)
            names.add(type.getName());
        assertEquals(Arrays.asList("All", "Favourite", "Lock Channels", "News", "Sports", "Movies", "Kids", "Night", "Music", "Radio"), names);
        // These numbers come from the channel list the backend serves from its data folder, so
        // editing those files changes them.
        assertEquals(18, activity.channelTypes.get(0).getChannelList().size());
        assertEquals("World News", activity.channelTypes.get(0).getChannelList().get(0).getName());
        // One child per channel type, so ten, as in the names above.
        assertEquals(10, ((android.widget.LinearLayout) activity.findViewById(R.id.layout_livetype)).getChildCount());
        Screen.end(controller);
    }
}
