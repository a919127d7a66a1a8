package com.alrevio.motutv1;

import android.app.Application;
import android.content.Intent;
import android.text.format.Time;
import android.view.SurfaceView;

import com.cyviria.player.RealPlayer;
import com.cyviria.player.VodPlayer;
import com.alrevio.motutv1.Utils.ITicker;
import com.alrevio.motutv1.Utils.TimeObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The parts beside the channel screen: the VOD player, the clock, the exit and the redirect.
 */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    private static final String MOVIE = "http://media-host.example:8080/vod/9.m3u8";
    Application app;

    @Before
    public void setUp() {
        Screen.startBackend();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void vodPlayerPlaysOnceReadyAndReopensOnSeek() throws Exception {
        final List<String> events = new ArrayList<>();
        VodPlayer player = new VodPlayer(app);
        player.setOnVodPlayeHandler(new VodPlayer.onVodPlayeListener() {
            public void onBuffering(int progress, int rate, int category) {
                events.add("buffering " + category);
            }

            public void afterBuffer() {
                events.add("afterBuffer");
            }

            public void onCompletion() {
            }

            public void onInfo(int what, int extra) {
            }

            public void onError() {
            }
        });
        player.addHolder(new SurfaceView(app).getHolder());
        player.startPlayer(false, VodPlayer.TYPE_M3U8, MOVIE);
        assertTrue(Screen.waitFor(() -> player.isPlaying() && Screen.played.size() == 1));
        assertEquals(DataSource.toDataSource(MOVIE), Screen.played.get(0));
        assertEquals(List.of("buffering 0", "afterBuffer"), events);

        player.seekTo(65432);
        assertTrue(Screen.waitFor(() -> Screen.played.size() == 2));
        assertTrue(events.contains("buffering 2"));
        player.close();
        player.close2();
    }

    @Test
    public void timeObserverTicksReachItsListeners() throws Exception {
        final List<String> ticks = new ArrayList<>();
        ITicker ticker = new ITicker() {
            public void onMinute(Time time) {
                ticks.add("minute");
            }

            public void onSecond(Time time) {
                ticks.add("second");
            }
        };
        TimeObserver seconds = new TimeObserver(app, 0);
        seconds.addHandler(ticker);
        Screen.idle(1.05);
        assertTrue(ticks.size() >= 2 && ticks.subList(0, 2).equals(List.of("second", "minute")));
        seconds.release();

        ticks.clear();
        TimeObserver minutes = new TimeObserver(app);
        minutes.addHandler(ticker);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Screen.idle(0.1);
        assertEquals(List.of("minute"), ticks);
        minutes.release();
    }

    @Test
    public void exitStartsANewClearedTask() {
        ExitActivity.execute(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), intent.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        assertEquals(flags, intent.getFlags() & flags);
    }

    @Test
    public void realPlayerFollowsOnlyARedirect() {
        RealPlayer player = new RealPlayer(app);
        assertEquals("http://media-host.example:8080/live/6.rm", player.Get_RealPlayerLink("http://media-host.example:8080/real/6"));
        String image = "http://media-host.example:8080/img/ch1.png";
        assertEquals(image, player.Get_RealPlayerLink(image));
    }
}
