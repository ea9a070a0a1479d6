/*
 * Holds the views, preferences, loaded ad list and picked index that the image controller, its
 * layout builder and its listeners all share.
 */
package com.talrevex.advertisement.zipper.image;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;

import com.talrevex.ad.net.AdItem;
import com.project.util.image.SmartImageView;

import java.util.List;

class AdZipperImageState {
    public Context context;

    public SharedPreferences prefs;
    public SmartImageView adImage;
    public SmartImageView backgroundImage;
    public AdZipperImageView container;
    public Button closeButton;
    public List<AdItem> adList;
    /**
     * Index into adList chosen by the weighted pick; read on click.
     */
    public int currentIndex;
    final AdZipperImageController owner;

    AdZipperImageState(AdZipperImageController controller) {
        owner = controller;
    }
}
