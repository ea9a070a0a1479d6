package com.cynomex.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynomex.obj.CynoMexAd;

/**
 * Builds the view of a text ad: its title over its text on a dark panel.
 */
class AdViewBuilder {

    /**
     * @param style
     *            the look of the view; 0, the toast, is the only one
     * @return the view, or null when there is no ad
     */
    static ViewGroup createAdView(Context context, int style, CynoMexAd ad) {
        if (ad == null) {
            return null;
        }
        final int padding = AdUtils.dipToPixels(12, context.getResources().getDisplayMetrics().density);
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xE0263238);
        layout.setPadding(padding, padding, padding, padding);
        final TextView title = new TextView(context);
        title.setText(ad.title);
        title.setTextColor(Color.WHITE);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        layout.addView(title);
        final TextView text = new TextView(context);
        text.setText(ad.text);
        text.setTextColor(Color.LTGRAY);
        layout.addView(text);
        return layout;
    }
}
