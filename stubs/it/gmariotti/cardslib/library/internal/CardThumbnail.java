/*
 * Stand-in for it.gmariotti.cardslib.library.internal.CardThumbnail (the card library is not
 * served): the image that a card shows beside its inner content, from a drawable resource.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class CardThumbnail {

    private int mDrawableResource;

    public CardThumbnail(Context context) {
    }

    public void setDrawableResource(int drawableResource) {
        mDrawableResource = drawableResource;
    }

    public int getDrawableResource() {
        return mDrawableResource;
    }
}
