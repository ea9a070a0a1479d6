/*
 * Stand-in for it.gmariotti.cardslib.library.internal.base.BaseCard (the card library is not
 * served): what a card and its header share, the inner layout that each fills.
 */
package it.gmariotti.cardslib.library.internal.base;

import android.content.Context;

public abstract class BaseCard {

    protected int mInnerLayout;

    protected BaseCard(Context context, int innerLayout) {
        mInnerLayout = innerLayout;
    }

    /** The layout resource inflated inside this part of the card. */
    public int getInnerLayout() {
        return mInnerLayout;
    }
}
