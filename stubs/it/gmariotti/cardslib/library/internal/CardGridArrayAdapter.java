/*
 * Stand-in for it.gmariotti.cardslib.library.internal.CardGridArrayAdapter (the card library is
 * not served): the adapter of a CardGridView, one card view (list_card_layout) per card.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.extra.staggeredgrid.R;
import it.gmariotti.cardslib.library.internal.base.BaseCardArrayAdapter;
import it.gmariotti.cardslib.library.view.base.CardViewWrapper;

import java.util.List;

public class CardGridArrayAdapter extends BaseCardArrayAdapter {

    public CardGridArrayAdapter(Context context, List<Card> cards) {
        super(context, cards);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(mRowLayoutId, parent, false);
        }
        // Unlike the card library, which skips the binding when the row holds no list_cardId view,
        // this stub calls on the null result and throws.
        CardViewWrapper cardView = (CardViewWrapper) view.findViewById(R.id.list_cardId);
        Card card = getItem(position);
        cardView.setForceReplaceInnerLayout(Card.equalsInnerLayout(cardView.getCard(), card));
        cardView.setRecycle(convertView != null);
        cardView.setCard(card);
        return view;
    }
}
