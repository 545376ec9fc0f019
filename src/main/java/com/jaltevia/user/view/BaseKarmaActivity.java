/*
 * Base activity that owns one progress dialog. The dialog is created on first use, reused on later
 * shows, and dismissed when the activity is destroyed.
 */
package com.jaltevia.user.view;

import android.app.Activity;

import com.jaltevia.log.LogFactory;
import com.jaltevia.user.util.KarmaUtils;
import com.jaltevia.user.widget.KarmaProgressDialog;

public class BaseKarmaActivity extends Activity {
    private KarmaProgressDialog proDialog = null;

    public void showDialog() {
        if (proDialog == null) {
            // The first call creates the dialog and keeps whatever KarmaUtils.showDialog returns.
            // Later calls reshow that same instance.
            proDialog = KarmaUtils.showDialog(new KarmaProgressDialog(this));
        } else {
            proDialog.show();
        }
    }

    public void closeDialog() {
        try {
            if (proDialog != null && proDialog.isShowing()) {
                proDialog.dismiss();
            }
        } catch (Exception e) {
            LogFactory.getLogger().error("occur exception: " + e);
        }
    }

    /**
     * Returns early when the activity is already finishing or destroyed, so repeated calls do
     * nothing.
     */
    public void closeActivity() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDialog();
    }
}
