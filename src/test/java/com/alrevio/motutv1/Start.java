package com.alrevio.motutv1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.homefortv.buzziptv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the box would: LiveTvActivity through the launcher intent, with the backend
 * stand-in listening. It runs the main looper for -Dseconds, sends the keys of -Dkeys (KeyEvent
 * names without KEYCODE_, comma separated) one by one as Screen.press does, or clicks the view of
 * the screen in front that an entry names by its id, then prints the toasts, the texts on screen
 * and the activity in front, and writes the screen to -Dpng. Not a test: the README's start
 * command runs it alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private final Deque<Activity> activities = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        Screen.startBackend();
        activities.push(Screen.launch().get());
        run(Double.parseDouble(System.getProperty("seconds", "5")));
        String keys = System.getProperty("keys", "");
        for (String key : keys.isEmpty() ? new String[0] : keys.split(",")) {
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + key.trim());
            if (code != KeyEvent.KEYCODE_UNKNOWN)
                Screen.press(activities.peek(), code);
            else
                activities.peek().findViewById(R.id.class.getField(key.trim()).getInt(null)).performClick();
            run(1);
        }
        for (String toast : Screen.toasts())
            System.out.println("toast: " + toast);
        View screen = activities.peek().getWindow().getDecorView();
        print(screen);
        System.out.println("in front: " + activities.peek().getClass().getName());
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("png", "target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Runs the looper for the given seconds, starting what the activity in front starts. */
    private void run(double seconds) throws Exception {
        Screen.idle(seconds);
        Intent next = shadowOf(activities.peek()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            activities.push(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get());
            Screen.idle(seconds);
        }
        while (activities.size() > 1 && activities.peek().isFinishing())
            activities.pop();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("text: " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
