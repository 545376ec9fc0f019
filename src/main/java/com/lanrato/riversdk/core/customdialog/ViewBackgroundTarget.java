package com.lanrato.riversdk.core.customdialog;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.request.target.CustomViewTarget;

/**
 * Puts a loaded image as a view's background (Glide's targets set an ImageView's image instead);
 * when the load fails, the error drawable, if any, becomes the background.
 */
public class ViewBackgroundTarget extends CustomViewTarget<View, Drawable> {

    public ViewBackgroundTarget(View view) {
        super(view);
    }

    @Override
    public void onResourceReady(Drawable resource) {
        getView().setBackground(resource);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        if (errorDrawable != null) {
            getView().setBackground(errorDrawable);
        }
    }
}
