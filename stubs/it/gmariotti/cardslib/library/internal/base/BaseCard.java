/*
 * Stand-in for it.gmariotti.cardslib.library.internal.base.BaseCard (the card library is not
 * served): what a card and its header share, the context and the inner layout that each fills.
 */
package it.gmariotti.cardslib.library.internal.base;

import android.content.Context;

public abstract class BaseCard {

    protected Context mContext;
    protected int mInnerLayout;

    protected BaseCard(Context context, int innerLayout) {
        mContext = context;
        mInnerLayout = innerLayout;
    }

    public Context getContext() {
        return mContext;
    }

    /** The layout resource inflated inside this part of the card. */
    public int getInnerLayout() {
        return mInnerLayout;
    }
}
