/*
 * Builds the whole dialog in the constructor. The no-title feature is requested before
 * setContentView, as Android requires; the other order throws.
 */
package com.jaltevia.user.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Loading dialog of the SDK's screens: a spinning progress bar with no title.
 */
public class KarmaProgressDialog extends Dialog {

    public KarmaProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
    }
}
