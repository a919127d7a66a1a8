/*
 * Tells registered ITicker listeners the current time either every second or every minute, as
 * chosen once by tickType in the constructor. Second mode drives itself with a Handler callback
 * that reposts to the next whole uptime second. Minute mode registers a receiver for the system
 * ACTION_TIME_TICK broadcast. Both modes refresh the shared curTime before notifying, and release
 * must be called to stop the callbacks and unregister the receiver.
 */
package com.alrevio.motutv1.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.List;

public class TimeObserver {
    Context context;
    private Time curTime;
    private Handler handler;
    private List<ITicker> listeners = new ArrayList<>();
    private Runnable callback;
    private int tickType = 0;

    private BroadcastReceiver eventsReceiver;
    private IntentFilter intentFilter;

    public TimeObserver(final Context context) {
        this(context, 1);
    }

    // tick type 0 ticks every second, 1 every minute
    public TimeObserver(final Context context, final int tickType) {
        this.context = context;
        this.tickType = tickType;

        curTime = new Time();
        curTime.setToNow();

        // Any tickType other than 0 or 1 registers nothing, so no listener is ever called.
        switch (tickType) {
            case 0: {
                registerSeconds();
            }
            break;
            case 1: {
                registerMinutes();
            }
            break;
        }
    }

    private void offset(long offMillis) {
        curTime.set(curTime.toMillis(true) + offMillis);
        notifyTimeChanged();
    }

    public void release() {
        if (eventsReceiver != null) {
            context.unregisterReceiver(eventsReceiver);
        }
        if (handler != null) {
            handler.removeCallbacks(callback);
        }
    }

    public void addHandler(ITicker handler) {
        listeners.add(handler);
    }

    private void notifyTimeChanged() {
        switch (tickType) {
            // second ticks fall through and also notify onMinute
            case 0: {
                for (ITicker t : listeners) {
                    t.onSecond(curTime);
                }
            }
            case 1: {
                for (ITicker t : listeners) {
                    t.onMinute(curTime);
                }
            }
            break;
        }
    }

    private void registerSeconds() {
        handler = new Handler();
        callback = new Runnable() {
            @Override
            public void run() {
                curTime.setToNow();
                notifyTimeChanged();
                long n = SystemClock.uptimeMillis();
                // Posts for the next whole second of uptime: with n = 12345 the callback runs at
                // 13000, so ticks stay aligned instead of drifting by the time each run takes.
                TimeObserver.this.handler.postAtTime(callback, n - (n % 1000) + 1000);
            }
        };
        // This first run happens inside the constructor, before any listener can be added, so it
        // notifies nobody; it also needs the constructing thread to have a Looper for new
        // Handler().
        callback.run();
    }

    private void registerMinutes() {
        eventsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                curTime.setToNow();
                notifyTimeChanged();
            }
        };

        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);

        context.registerReceiver(eventsReceiver, intentFilter, null, handler);
    }

}
