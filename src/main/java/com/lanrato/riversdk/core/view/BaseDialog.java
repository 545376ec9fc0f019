/*
 * Gives the SDK's dialogs a shared look: no title bar and a transparent window background, so the
 * subclass's own layout draws the visible frame. It also offers a way to dim the screen behind the
 * dialog.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the SDK's dialogs: no title, a transparent window, and a dimmed screen behind it.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Activity activity) {
        super(activity);
        // requestWindowFeature must come before any content is set, so it runs in the constructor,
        // ahead of any subclass setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * How dark the screen behind the dialog is: 0 clear, 1 black.
     */
    public void setBackgroundAlpha(float alpha) {
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(alpha);
        }
    }
}
