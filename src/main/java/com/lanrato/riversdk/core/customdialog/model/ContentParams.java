package com.lanrato.riversdk.core.customdialog.model;

/**
 * The custom dialog's content: its text and colour, and a background given as an image URL, a
 * colour text ("#RRGGBB") or a drawable, as the title's.
 */
public class ContentParams extends TitleParams {
}
