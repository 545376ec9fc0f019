/*
 * Every public method turns a resource name into an id through the private getIdentifier. The
 * string and colour methods then resolve that id to its value.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;

/**
 * Looks up the app's resources by name, in the app's own package.
 */
public class ResourceUtils {

    private static int getIdentifier(Context context, String name, String type) {
        // getIdentifier returns 0 for an unknown name. getLayoutId and getResourceId pass that 0
        // on, while getString and getColor then throw Resources.NotFoundException.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        return context.getString(getIdentifier(context, name, "string"));
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    /**
     * A view id.
     */
    public static int getResourceId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    /**
     * The colour's value (not its id).
     */
    public static int getColor(Context context, String name) {
        return context.getResources().getColor(getIdentifier(context, name, "color"), context.getTheme());
    }
}
