/*
 * Stand-in for it.gmariotti.cardslib.library.view.base.CardViewWrapper (the card library is not
 * served): the view that shows one card in a row of a card adapter (view.CardView).
 */
package it.gmariotti.cardslib.library.view.base;

import it.gmariotti.cardslib.library.internal.Card;

public interface CardViewWrapper {

    /** Shows this card. */
    void setCard(Card card);

    /** The card shown, or null. */
    Card getCard();

    /**
     * Set when the card that comes next has the inner layout of the one shown: its inner content
     * is then replaced in the inner view already there instead of a new one.
     */
    void setForceReplaceInnerLayout(boolean forceReplace);

    /** Set when this view is reused for another card. */
    void setRecycle(boolean recycle);
}
