package com.alrevio.motutv1;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.format.Time;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cyviria.player.RealPlayer;
import com.cyviria.player.VodPlayer;
import com.cyviria.player.LivePlayer;
import com.alrevio.motutv1.Utils.ITicker;
import com.alrevio.motutv1.Utils.TimeObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The parts beside the channel screen: the players, the clock, the exit and the redirect.
 */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    private static final String MOVIE = "http://media-host.example:8080/vod/9.m3u8";
    private static final String STREAM = "http://media-host.example:8080/live/1.m3u8";
    /**
     * The VOD test registers an IOException for this address, so opening it reaches onError.
     */
    private static final String BROKEN = "http://media-host.example:8080/live/none.m3u8";
    /**
     * Set in setUp from RuntimeEnvironment. Every test builds its players and observers on it.
     */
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
        // The listener records only the buffering category, afterBuffer, completion and error.
        // onInfo is ignored, so the event lists below stay short enough to compare exactly.
        player.setOnVodPlayeHandler(new VodPlayer.onVodPlayeListener() {
            public void onBuffering(int progress, int rate, int category) {
                events.add("buffering " + category);
            }

            public void afterBuffer() {
                events.add("afterBuffer");
            }

            public void onCompletion() {
                events.add("completion");
            }

            public void onInfo(int what, int extra) {
            }

            public void onError() {
                events.add("error");
            }
        });
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each MediaPlayer's shadow is collected as it is made, so the last element is the one now
        // playing.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));
        // The surface holder is added before startPlayer, as the player shows its picture on it.
        player.addHolder(new SurfaceView(app).getHolder());
        player.startPlayer(false, VodPlayer.TYPE_M3U8, MOVIE);
        // The first start must give exactly one data source. It must report buffering in category
        // 0, then afterBuffer, and nothing else.
        assertTrue(Screen.waitFor(() -> player.isPlaying() && Screen.played.size() == 1));
        assertEquals(DataSource.toDataSource(MOVIE), Screen.played.get(0));
        assertEquals(List.of("buffering 0", "afterBuffer"), events);

        // Seeking to 65432 ms opens the movie again: a second data source is set and buffering
        // comes in category 2.
        player.seekTo(65432);
        assertTrue(Screen.waitFor(() -> Screen.played.size() == 2));
        assertTrue(events.contains("buffering 2"));

        // Played to its end, the movie rests until the next seek.
        assertTrue(Screen.waitFor(() -> players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED));
        players.get(players.size() - 1).invokeCompletionListener();
        // 1.5 seconds of looper time let the completion callback reach the listener before it is
        // checked.
        Screen.idle(1.5);
        assertEquals("completion", events.get(events.size() - 1));
        assertFalse(player.isPlaying());
        // After completion, a seek to 0 still reopens the movie, which gives a third data source.
        player.seekTo(0);
        assertTrue(Screen.waitFor(() -> Screen.played.size() == 3));

        // The shadow throws this IOException when the broken address is set as a data source. The
        // player must turn it into onError.
        ShadowMediaPlayer.addException(DataSource.toDataSource(BROKEN), new IOException("unplayable"));
        player.startPlayer(false, VodPlayer.TYPE_M3U8, BROKEN);
        assertTrue(Screen.waitFor(() -> events.contains("error")));
        // close is called, then closePlayer, so both teardown paths run after an error.
        player.close();
        player.closePlayer();
    }

    @Test
    public void livePlayerKeepsOnePlayerAndDropsWhatEnded() throws Exception {
        final List<String> events = new ArrayList<>();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));
        LivePlayer player = new LivePlayer(app);
        player.setOnDownloadChangeListener(new LivePlayer.OnDownloadChangeListener() {
            public void onAfterDownload() {
            }

            public void onChange(int p, int r) {
                events.add("change");
            }

            public void onStartDownload() {
            }

            public void onInfo(int what) {
            }
        });
        player.setOnMediaListener(new LivePlayer.OnLiveMediaListener() {
            public void onError() {
            }

            public void onPrepared(MediaPlayer mp) {
            }
        });
        SurfaceView surface = new SurfaceView(app);
        player.addHolder(surface.getHolder());
        // The open is asynchronous, so the test waits until a MediaPlayer exists and has reached
        // STARTED.
        player.open(false, LivePlayer.TYPE_M3U8, STREAM);
        assertTrue(Screen.waitFor(() -> !players.isEmpty() && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED));

        // The surface appearing late shows the player that plays, in place of a second one.
        int made = players.size();
        // Fires surfaceCreated on every callback registered with the fake holder, as if the
        // surface came up after playback began.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(surface.getHolder());
        // The count of MediaPlayers made must not grow, and the one already playing must stay
        // STARTED.
        assertEquals(made, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(made - 1).getState());

        // A TYPE_REAL stream after a download leaves nothing to poll, and its end leaves nothing to pause.
        player.open(false, LivePlayer.TYPE_REAL, "http://media-host.example:8080/real/6");
        assertTrue(Screen.waitFor(() -> players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED));
        // The events are cleared only once the stream plays, so any onChange in the next 2 seconds
        // would mean the player is still polling a download.
        events.clear();
        Screen.idle(2);
        assertEquals(List.of(), events);
        // As on a box, a released player refuses calls.
        players.get(players.size() - 1).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        players.get(players.size() - 1).invokeCompletionListener();
        player.pause();
        player.close();
        player.closePlayer();
    }

    @Test
    public void timeObserverTicksReachItsListeners() throws Exception {
        final List<String> ticks = new ArrayList<>();
        final List<Long> times = new ArrayList<>();
        ITicker ticker = new ITicker() {
            public void onMinute(Time time) {
                ticks.add("minute");
                times.add(time.toMillis(true));
            }

            public void onSecond(Time time) {
                ticks.add("second");
            }
        };
        // Built with 0, the observer must deliver a second tick and then a minute tick within 1.05
        // s. Later ticks are allowed, so only the first two are compared.
        TimeObserver seconds = new TimeObserver(app, 0);
        seconds.addHandler(ticker);
        Screen.idle(1.05);
        assertTrue(ticks.size() >= 2 && ticks.subList(0, 2).equals(List.of("second", "minute")));
        // Released before the next observer, so its ticks cannot mix into the minute-only list.
        seconds.release();

        ticks.clear();
        // The one-argument observer ticks only on minutes, driven here by the system's time-tick
        // broadcast.
        TimeObserver minutes = new TimeObserver(app);
        minutes.addHandler(ticker);
        // The broadcast is sent directly, and 0.1 s of looper time delivers it before the list is
        // compared.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Screen.idle(0.1);
        assertEquals(List.of("minute"), ticks);
        // The minute tick must carry the current time, within 1000 ms of the shadow clock.
        assertTrue(Math.abs(times.get(times.size() - 1) - ShadowSystem.currentTimeMillis()) < 1000);
        minutes.release();
    }

    @Test
    public void exitStartsANewClearedTask() {
        ExitActivity.execute(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), intent.getComponent().getClassName());
        // Masking with the three flags lets the intent carry other flags while all three must be
        // set.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        assertEquals(flags, intent.getFlags() & flags);
    }

    @Test
    public void realPlayerFollowsOnlyARedirect() {
        RealPlayer player = new RealPlayer(app);
        // A /real/ address follows its redirect to the stream it points at.
        assertEquals("http://media-host.example:8080/live/6.rm", player.Get_RealPlayerLink("http://media-host.example:8080/real/6"));
        String image = "http://media-host.example:8080/img/ch1.png";
        // An address that gives no redirect, here an image, comes back unchanged.
        assertEquals(image, player.Get_RealPlayerLink(image));
    }
}
