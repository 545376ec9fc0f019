/*
 * Shows a short notice on a white text view: the "r1_welcome_back" string, a space, then the
 * account. A touch outside it or a timer started by show() dismisses it, and every dismissal,
 * whichever way it came, runs the callback's onDismiss.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * The "welcome back" notice shown after a login, naming the account. It closes itself after
 * SHOW_MILLIS or on a touch, and then tells the callback.
 */
public class WelcomeDialog extends BaseDialog {

    private static final long SHOW_MILLIS = 2000L;

    public interface Callback {
        void onDismiss();
    }

    public WelcomeDialog(Activity activity, String account, final Callback callback) {
        super(activity);
        TextView text = new TextView(activity);
        text.setBackgroundColor(Color.WHITE);
        text.setTextColor(Color.BLACK);
        text.setGravity(Gravity.CENTER);
        text.setPadding(40, 30, 40, 30);
        text.setText(ResourceUtils.getString(activity, "r1_welcome_back") + " " + account);
        setContentView(text);
        // A touch outside dismisses the dialog through the same dismiss listener that the timer
        // reaches.
        setCanceledOnTouchOutside(true);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A null callback is allowed; the dialog then just closes.
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Posted on the decor view, so the timer runs on the UI thread once show() has attached
        // the window.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check leaves alone a dialog that a touch has already closed.
                if (isShowing()) {
                    dismiss();
                }
            }
        }, SHOW_MILLIS);
    }
}
