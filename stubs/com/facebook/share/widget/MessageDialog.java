// Stand-in for com.facebook.share.widget.MessageDialog (Facebook SDK, Messenger share). There is no
// Messenger: a link is sent through the system share sheet, with no result (FaceBookShare reports the
// share on its next resume).
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public class MessageDialog {
    private MessageDialog() {
    }

    /** Links are the only content the stand-in can send. */
    public static boolean canShow(Class<?> contentType) {
        // True for links even with no Messenger app installed, where the SDK checks for it.
        return ShareLinkContent.class.equals(contentType);
    }

    public static void show(Activity activity, ShareLinkContent content) {
        activity.startActivity(ShareDialog.shareIntent(content));
    }
}
