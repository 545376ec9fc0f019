/*
 * Builds an ACTION_SEND intent around the text and attaches an image when the file can be
 * published through the media store. It then opens the chooser with a fixed request code, so the
 * result comes back to the calling activity.
 */
package com.jaltevia.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;

import java.io.File;

/**
 * The system share sheet, started for a result so the launcher activity can tell the game when the
 * sheet closes.
 */
public class SystemShare {
    private static final ILogger logger = LogFactory.getLogger();

    /**
     * Request code of the share sheet; UnityPlayerActivity.SHARECODE checks the same value.
     */
    public static final int SHARE_REQUEST_CODE = 10000;

    /**
     * Shares the text, with the image when imagePath names a readable file (handed over through
     * the media store, which gives a content:// address other apps may read).
     */
    public static void share(Activity activity, String imagePath, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).canRead()) {
            try {
                // insertImage copies the file into the shared image collection and returns its
                // content address as text, or null when the insert fails.
                String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                        imagePath, new File(imagePath).getName(), null);
                if (uri != null) {
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } catch (Exception e) {
                // A failed insert is only logged, and the share still goes out as text alone.
                logger.error("occur exception: " + e);
            }
        }
        activity.startActivityForResult(Intent.createChooser(intent, null), SHARE_REQUEST_CODE);
    }
}
