package com.cynomex.obj;

/**
 * A text ad: a title and a line of text.
 */
public class CynoMexAd {
    public final String title;
    public final String text;

    public CynoMexAd(String title, String text) {
        this.title = title;
        this.text = text;
    }
}
