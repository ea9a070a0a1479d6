/*
 * Stand-in for it.gmariotti.cardslib.library.internal.CardHeader (the card library is not
 * served): the header of a card, an inner layout that shows the title, and an overflow button
 * that opens a popup menu and reports the clicked item with the card.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.MenuItem;

import it.gmariotti.cardslib.library.internal.base.BaseCard;

public class CardHeader extends BaseCard {

    /** Listener of the items of the header's popup menu. */
    public interface OnClickCardHeaderPopupMenuListener {
        void onMenuItemClick(BaseCard card, MenuItem item);
    }

    private String mTitle;
    private boolean mIsButtonOverflowVisible;
    private int mPopupMenu;
    private OnClickCardHeaderPopupMenuListener mPopupMenuListener;

    /** innerLayout is the header's layout; its first TextView shows the title. */
    public CardHeader(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setButtonOverflowVisible(boolean visible) {
        mIsButtonOverflowVisible = visible;
    }

    public boolean isButtonOverflowVisible() {
        return mIsButtonOverflowVisible;
    }

    /** This stand-in has no expandable cards, so the expand button never shows. */
    public boolean isButtonExpandVisible() {
        return false;
    }

    /** The menu resource that the overflow button opens, and the listener of its items. */
    public void setPopupMenu(int menuRes, OnClickCardHeaderPopupMenuListener listener) {
        mPopupMenu = menuRes;
        mPopupMenuListener = listener;
    }

    public int getPopupMenu() {
        return mPopupMenu;
    }

    public OnClickCardHeaderPopupMenuListener getPopupMenuListener() {
        return mPopupMenuListener;
    }
}
