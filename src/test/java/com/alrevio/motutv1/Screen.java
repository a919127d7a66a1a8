package com.alrevio.motutv1;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.homefortv.buzziptv.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the start and the tests share: the backend stand-in, media info for any stream, as the
 * box's media engine would give, and running the main looper alongside the app's own threads.
 */
class Screen {
    /** The streams handed to a MediaPlayer, newest last. */
    static final List<DataSource> played = new CopyOnWriteArrayList<>();

    static void startBackend() {
        Backend.start();
        played.clear();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            played.add(dataSource);
            return new ShadowMediaPlayer.MediaInfo(3600000, 0);
        });
    }

    /** Runs the main looper, its clock kept with the real one, for the given seconds. */
    static void idle(double seconds) throws InterruptedException {
        for (long end = System.nanoTime() + (long) (seconds * 1e9); System.nanoTime() < end; ) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; ) {
            if (condition.getAsBoolean())
                return true;
            idle(0.02);
        }
        return condition.getAsBoolean();
    }

    /** Launches LiveTvActivity by its launcher intent; the caller ends it with end. */
    static ActivityController<LiveTvActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        // A box has no touch screen.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        return Robolectric.buildActivity(LiveTvActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
    }

    /** Clicks the refresh button and waits for the categories and the first channel's preview. */
    static void refresh(LiveTvActivity activity) throws InterruptedException {
        activity.findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> activity.channelTypes.size() > 3 && !activity.loadingDialog.isShowing());
        idle(1);
    }

    /** Pauses and destroys the activity, so that its relogin stops retrying. */
    static void end(ActivityController<? extends Activity> controller) {
        controller.pause().stop().destroy();
    }

    /**
     * Sends a key's down and up as the box's window does: to the activity's dialog in front, else
     * to the activity. A direction key that nothing takes moves the focus.
     */
    static void press(Activity activity, int keyCode) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog != null && dialog.isShowing() ? dialog.getContext() : null;
        while (owner instanceof ContextWrapper && owner != activity)
            owner = ((ContextWrapper) owner).getBaseContext();
        Window.Callback front = owner == activity ? dialog : activity;
        Window window = owner == activity ? dialog.getWindow() : activity.getWindow();
        boolean taken = front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        int direction = keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        if (!taken && direction != 0) {
            View focused = window.getDecorView().findFocus();
            View next = focused == null ? null : focused.focusSearch(direction);
            if (focused == null)
                window.getDecorView().requestFocus(direction);
            else if (next != null)
                next.requestFocus(direction);
        }
        front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle(0.1);
    }

    static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
            texts.add(String.valueOf((Object) ReflectionHelpers.getField(shadowOf(toast), "text")));
        return texts;
    }
}
