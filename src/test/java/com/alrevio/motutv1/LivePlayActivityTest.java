package com.alrevio.motutv1;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.homefortv.buzziptv.R;
import com.alrevio.motutv1.app.Motutv1Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.util.DataSource;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LivePlayActivityTest {
    private static final String MEDIA = "http://media-host.example:8080";

    /**
     * Polls through Screen.waitFor for up to 10 seconds until the newest played stream matches
     * url. Screen.played must already hold an entry, since get(size - 1) on an empty list throws
     * out of the poll.
     */
    private static boolean plays(String url) throws InterruptedException {
        return Screen.waitFor(() -> Screen.played.get(Screen.played.size() - 1).equals(DataSource.toDataSource(url)));
    }

    @Test
    public void clickedChannelPlaysFullScreenAndKeysStepAndEndIt() throws Exception {
        Screen.startBackend();
        ActivityController<LiveTvActivity> controller = Screen.launch();
        LiveTvActivity activity = controller.get();
        Screen.refresh(activity);
        GridView grid = (GridView) activity.findViewById(R.id.listview_live);
        // Position 4 is the fifth cell. The asserts below expect it to be channel 5, code "005",
        // named "Sports One".
        grid.performItemClick(grid.getChildAt(4), 4, 0);

        // The channel screen must start the player for a result, with request code 7832.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7832, started.requestCode);
        Intent intent = started.intent;
        assertEquals(LivePlayActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the player opens the stream carried by the
        // intent.
        ActivityController<LivePlayActivity> player = Robolectric.buildActivity(LivePlayActivity.class, intent).setup();
        LivePlayActivity play = player.get();
        assertTrue(plays(MEDIA + "/live/5.m3u8"));
        assertEquals("005", ((TextView) play.findViewById(R.id.play_channel_code)).getText().toString());
        assertEquals("Sports One", ((TextView) play.findViewById(R.id.play_channel_name)).getText().toString());
        String serial = ((Motutv1Application) play.getApplication()).getSerialNo();
        // The access record joins the application's serial number with the channel id. It is
        // awaited like the stream rather than read once.
        assertTrue(Screen.waitFor(() -> Backend.accessRecords.contains("deviceCode=" + serial + "&channelId=5")));

        // Sports Two is a TYPE_REAL channel: it plays where its URL redirects.
        Screen.press(play, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(plays(MEDIA + "/live/6.rm"));
        // CHANNEL_UP and DPAD_UP each step one channel up: from 6, the two presses reach 4, whose
        // stream ends in ".fy".
        Screen.press(play, KeyEvent.KEYCODE_CHANNEL_UP);
        Screen.press(play, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(plays(MEDIA + "/live/4.fy"));
        for (int i = 0; i < 4; i++)
            Screen.press(play, KeyEvent.KEYCODE_CHANNEL_UP);
        // From the first channel, up wraps to the last of the list, Documentary.
        assertTrue(plays(MEDIA + "/live/25.m3u8"));
        // CHANNEL_DOWN from the last channel wraps forward to channel 1.
        Screen.press(play, KeyEvent.KEYCODE_CHANNEL_DOWN);
        assertTrue(plays(MEDIA + "/live/1.m3u8"));

        // DEL finishes the player with RESULT_CANCELED. BACK on a fresh player finishes it with
        // RESULT_OK, so the two keys report differently to the channel screen.
        Screen.press(play, KeyEvent.KEYCODE_DEL);
        assertTrue(play.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(play).getResultCode());
        player.pause().stop().destroy();

        // The same intent builds a second player after the first is destroyed, so only BACK's
        // result is checked here.
        ActivityController<LivePlayActivity> again = Robolectric.buildActivity(LivePlayActivity.class, intent).setup();
        Screen.press(again.get(), KeyEvent.KEYCODE_BACK);
        assertTrue(again.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again.get()).getResultCode());
        again.pause().stop().destroy();
        Screen.end(controller);
    }
}
