/*
 * Holds the views, preferences, loaded ad list and picked index shared by the video view,
 * controller, layout builder and listeners.
 */
package com.talrevex.advertisement.zipper.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.talrevex.ad.net.AdItem;
import com.project.util.image.SmartImageView;

import java.util.List;

class AdZipperVideoState {
    public Context context;

    public SharedPreferences prefs;
    public AdZipperVideoView container;
    public Button closeButton;
    public SmartImageView coverImage;
    public List<AdItem> adList;
    public VideoView videoView;
    public ProgressBar progressBar;
    public int currentIndex;
    /**
     * The view that created this state; init also stores that same view in container.
     */
    final AdZipperVideoView hostView;

    AdZipperVideoState(AdZipperVideoView view) {
        hostView = view;
    }
}
