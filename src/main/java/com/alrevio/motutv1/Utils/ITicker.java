/*
 * Callback pair through which TimeObserver delivers second and minute ticks.
 */
package com.alrevio.motutv1.Utils;

import android.text.format.Time;

public interface ITicker {

    void onMinute(Time time);

    void onSecond(Time time);
}
