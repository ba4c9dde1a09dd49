package com.velteno.libterms;

import java.util.ArrayList;

/**
 * Skin of the terms screens: drawable resource ids and ARGB colours. A null field keeps the
 * layout's own styling.
 */
public final class TermsUIConfig {

    public Integer acceptButtonBackgroundImage;
    public Integer activityBackgroundImage;
    public Integer ageSeekBarThumbImage;
    public Integer ageSeekBarProgressImage;
    public Integer ageSeekBarTextBackgroundImage;
    public Integer labelColor;
    public Integer ageSeekBarTextColor;
    public Integer linkTextColor;
    public Integer acceptButtonTextColor;

    /**
     * The fields in a fixed order, nulls included, so the config can travel in an intent or a
     * saved instance state.
     */
    public ArrayList<Integer> uiConfigAsArrayList() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(acceptButtonBackgroundImage);
        list.add(activityBackgroundImage);
        list.add(ageSeekBarThumbImage);
        list.add(ageSeekBarProgressImage);
        list.add(ageSeekBarTextBackgroundImage);
        list.add(labelColor);
        list.add(ageSeekBarTextColor);
        list.add(linkTextColor);
        list.add(acceptButtonTextColor);
        return list;
    }

    /**
     * The reverse of {@link #uiConfigAsArrayList()}.
     */
    public static TermsUIConfig uiConfigFromList(ArrayList<Integer> list) {
        TermsUIConfig config = new TermsUIConfig();
        config.acceptButtonBackgroundImage = list.get(0);
        config.activityBackgroundImage = list.get(1);
        config.ageSeekBarThumbImage = list.get(2);
        config.ageSeekBarProgressImage = list.get(3);
        config.ageSeekBarTextBackgroundImage = list.get(4);
        config.labelColor = list.get(5);
        config.ageSeekBarTextColor = list.get(6);
        config.linkTextColor = list.get(7);
        config.acceptButtonTextColor = list.get(8);
        return config;
    }
}
