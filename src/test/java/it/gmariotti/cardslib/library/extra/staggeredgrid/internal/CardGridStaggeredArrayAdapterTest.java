/*
 * Checks that a CardGridStaggeredView given a CardGridStaggeredArrayAdapter holds, right after
 * setAdapter, one CardViewWrapper per card, each showing the inner text its card set. Three cards
 * use the platform one-line list item layout and write their own text into text1. The test pairs
 * each found card view with its card through getCard() and a card-to-text map.
 */
package it.gmariotti.cardslib.library.extra.staggeredgrid.internal;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.gmariotti.cardslib.library.extra.staggeredgrid.view.CardGridStaggeredView;
import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.view.base.CardViewWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CardGridStaggeredArrayAdapterTest {

    @Test
    public void laysOutOneCardViewPerCardWithItsInnerContent() {
        Context context = RuntimeEnvironment.getApplication();
        List<Card> cards = new ArrayList<Card>();
        Map<Card, String> texts = new HashMap<Card, String>();
        for (int i = 0; i < 3; i++) {
            final String text = "card " + i;
            // An anonymous subclass lets each card capture its own text and write it when its
            // inner views are set up.
            Card card = new Card(context, android.R.layout.simple_list_item_1) {
                @Override
                public void setupInnerViewElements(ViewGroup parent, View view) {
                    ((TextView) view.findViewById(android.R.id.text1)).setText(text);
                }
            };
            cards.add(card);
            texts.put(card, text);
        }

        CardGridStaggeredView grid = new CardGridStaggeredView(context);
        grid.setAdapter(new CardGridStaggeredArrayAdapter(context, cards));

        List<CardViewWrapper> cardViews = new ArrayList<CardViewWrapper>();
        collect(grid, cardViews);
        assertEquals(cards.size(), cardViews.size());
        for (CardViewWrapper cardView : cardViews) {
            TextView inner = (TextView) ((View) cardView).findViewById(android.R.id.text1);
            // remove both fetches and consumes the card's text, so a card shown by two views gets
            // null the second time and fails.
            assertEquals(texts.remove(cardView.getCard()), inner.getText().toString());
        }
        // An empty map proves every card was matched by some view.
        assertEquals(0, texts.size());
    }

    private static void collect(View view, List<CardViewWrapper> cardViews) {
        // The search stops at a card view without looking inside it; other groups are searched in
        // child order.
        if (view instanceof CardViewWrapper) {
            cardViews.add((CardViewWrapper) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), cardViews);
            }
        }
    }
}
