/*
 * Stand-in for it.gmariotti.cardslib.library.internal.Card (the card library is not served): a
 * card with a header, a thumbnail, an inner layout that subclasses fill in
 * setupInnerViewElements, and a click listener. A card view (view.CardView) shows it.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.base.BaseCard;

public class Card extends BaseCard {

    /** Listener of clicks on a card. */
    public interface OnCardClickListener {
        void onClick(Card card, View view);
    }

    private CardHeader mCardHeader;
    private CardThumbnail mCardThumbnail;
    private OnCardClickListener mOnClickListener;
    private boolean mIsSwipeable;

    public Card(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    /**
     * Fills the inner view, which was inflated from the inner layout into parent. Subclasses bind
     * their data here.
     */
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }

    public void addCardHeader(CardHeader cardHeader) {
        mCardHeader = cardHeader;
    }

    public CardHeader getCardHeader() {
        return mCardHeader;
    }

    public void addCardThumbnail(CardThumbnail cardThumbnail) {
        mCardThumbnail = cardThumbnail;
    }

    public CardThumbnail getCardThumbnail() {
        return mCardThumbnail;
    }

    public void setOnClickListener(OnCardClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public OnCardClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public boolean isSwipeable() {
        return mIsSwipeable;
    }

    public void setSwipeable(boolean isSwipeable) {
        mIsSwipeable = isSwipeable;
    }

    /** The view that expands the card; this stand-in has no expandable cards, so none. */
    public View getViewToClickToExpand() {
        return null;
    }

    /** Whether both cards are there and use the same inner layout. */
    public static boolean equalsInnerLayout(Card oldCard, Card newCard) {
        return oldCard != null && newCard != null
                && oldCard.getInnerLayout() == newCard.getInnerLayout();
    }
}
