/*
 * Stand-in for the com.project utility package (not served): an ImageView that shows the image of
 * a URL. It hands the loading on to Picasso, which fetches and decodes off the UI thread, sets the
 * image on the UI thread and then tells the listener.
 */
package com.project.util.image;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class SmartImageView extends ImageView {

    public SmartImageView(Context context) {
        super(context);
    }

    public void setImageUrl(String url) {
        setImageUrl(url, null);
    }

    public void setImageUrl(String url, final ImageLoadListener listener) {
        // Picasso refuses an empty path: an ad without this picture leaves the view as it is.
        if (url == null || url.length() == 0) {
            return;
        }
        Picasso.with(getContext()).load(url).into(this, new Callback() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onError() {
            }
        });
    }
}
