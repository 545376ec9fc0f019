/*
 * Resolves app resources by name. Each get…Id method calls Resources.getIdentifier with a resource
 * type string from Params.CONSTVALUE and the app's own package name, and the matching fetch method
 * passes that id back to Resources. One shared instance is built from the first context given and
 * reused afterwards. Params.init() must run before any lookup.
 */
package com.jaltevia.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.jaltevia.log.LogFactory;

import org.xmlpull.v1.XmlPullParser;

public class ResManager {
    private Resources res;
    private String apkPackageName;
    private Context context;

    private static ResManager instance;

    /**
     * Later calls ignore their context argument and return the instance built from the first one.
     */
    public static ResManager getInstance(Context context) {
        if (instance == null) {
            instance = new ResManager(context);
        }
        return instance;
    }

    private ResManager(Context context) {
        // Resources, package name and context are captured once; lookups never refresh them.
        this.res = context.getResources();
        this.apkPackageName = context.getPackageName();
        this.context = context;
    }

    /**
     * getIdentifier returns 0 when no resource matches. The fetch methods below then throw
     * Resources.NotFoundException.
     */
    public int getDrawableId(String name) {
        return res.getIdentifier(name, Params.CONSTVALUE[167], apkPackageName);
    }

    public int getResAnimId(String name) {
        return res.getIdentifier(name, Params.CONSTVALUE[193], apkPackageName);
    }

    public XmlPullParser getResApkAnimXml(String name) {
        return res.getAnimation(getResAnimId(name));
    }

    public int getResArrayId(String name) {
        return res.getIdentifier(name, Params.CONSTVALUE[194], apkPackageName);
    }

    public int getResBooleanId(String name) {
        return res.getIdentifier(name, Params.CONSTVALUE[195], apkPackageName);
    }

    public int getResColor(String name) {
        return res.getColor(getResColorId(name));
    }

    public int getResColorId(String name) {
        return res.getIdentifier(name, Params.CONSTVALUE[196], apkPackageName);
    }

    public float getResDimens(String name) {
        return res.getDimension(getResDimensId(name));
    }

    public int getResDimensId(String name) {
        return res.getIdentifier(name, Params.CONSTVALUE[197], apkPackageName);
    }

    public Drawable getResDrawable(String name) {
        return res.getDrawable(getDrawableId(name));
    }

    public int getResLayoutId(String name) {
        return res.getIdentifier(name, Params.CONSTVALUE[198], apkPackageName);
    }

    /**
     * Inflates with a null parent, so the layout's root is not attached, and layout parameters
     * that need a parent are not applied.
     */
    public View getResLayoutView(String name) {
        return ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                res.getLayout(getResLayoutId(name)), null);
    }

    public int getResRawId(String name) {
        return res.getIdentifier(name, Params.CONSTVALUE[199], apkPackageName);
    }

    public String getResString(String name) {
        LogFactory.getLogger().debug("get string name: " + name);
        return res.getString(getResStringId(name));
    }

    public int getResStringId(String name) {
        LogFactory.getLogger().debug("get string name: %s, string: %s", name, apkPackageName);
        return res.getIdentifier(name, Params.CONSTVALUE[174], apkPackageName);
    }

    public int getResStyle(String name) {
        return res.getIdentifier(name, Params.CONSTVALUE[200], apkPackageName);
    }

    public boolean getRestRoolean(String name) {
        return res.getBoolean(getResBooleanId(name));
    }

    public int getRestViewID(String name) {
        return res.getIdentifier(name, Params.CONSTVALUE[201], apkPackageName);
    }

    /**
     * Searches only the given view's hierarchy for the id named resName. Returns null when no view
     * in it carries that id.
     */
    public View getResView(View layoutView, String resName) {
        return layoutView.findViewById(getRestViewID(resName));
    }
}
