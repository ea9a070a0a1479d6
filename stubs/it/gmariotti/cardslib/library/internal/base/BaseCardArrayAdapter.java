/*
 * Stand-in for it.gmariotti.cardslib.library.internal.base.BaseCardArrayAdapter (the card
 * library is not served): the array adapter of cards that the grid adapters extend. Each row is
 * inflated from mRowLayoutId, by default the layout list_card_layout (src/main/res), whose card
 * view has the id list_cardId; the build makes their R under the staggered grid's package.
 */
package it.gmariotti.cardslib.library.internal.base;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import it.gmariotti.cardslib.library.extra.staggeredgrid.R;
import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.view.base.CardViewWrapper;

import java.util.List;

public abstract class BaseCardArrayAdapter extends ArrayAdapter<Card> {

    protected Context mContext;
    protected int mRowLayoutId = R.layout.list_card_layout;

    public BaseCardArrayAdapter(Context context, List<Card> cards) {
        super(context, 0, cards);
        mContext = context;
    }

    /**
     * Hook for a row's multi-choice (contextual action) handling. The cards of this stand-in have
     * no multi-choice mode, so each row keeps its card's own click.
     */
    protected void setupMultichoice(View view, Card card, CardViewWrapper cardView, int position) {
    }
}
