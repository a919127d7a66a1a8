package com.alrevio.motutv1.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * The loading dialog: a spinning progress bar in the given theme.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
        setContentView(new ProgressBar(context));
    }
}
