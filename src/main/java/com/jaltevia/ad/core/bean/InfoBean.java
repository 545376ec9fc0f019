/*
 * Plain holder filled through setters; both fields stay null until set.
 */
package com.jaltevia.ad.core.bean;

/**
 * One entry of the ad plugin list: a short name and the plugin's full class name.
 */
public class InfoBean {
    private String adSimpleName;
    private String adClassName;

    public String getAdClassName() {
        return adClassName;
    }

    public void setAdClassName(String adClassName) {
        this.adClassName = adClassName;
    }

    public void setAdSimpleName(String adSimpleName) {
        this.adSimpleName = adSimpleName;
    }
}
