package com.lanrato.riversdk.core.customdialog.model;

/**
 * A custom dialog button: its text and colour, a background given as an image URL, a colour text
 * ("#RRGGBB") or a drawable, and the action a click takes ("openWebview" or "openBrowser" with
 * the link, "exit", "close").
 */
public class BtnParams extends TitleParams {
    private String action;
    private String link;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
