/*
 * Stand-in for it.gmariotti.cardslib.library.view.CardGridView (the card library is not served):
 * a GridView of cards (android:numColumns and the other GridView attributes apply).
 * setExternalAdapter shows a wrapper of the card adapter, such as an animation adapter, while
 * the card adapter stays the one that is notified of changes.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

import it.gmariotti.cardslib.library.internal.CardGridArrayAdapter;

public class CardGridView extends GridView {

    public CardGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the external adapter, which wraps cardAdapter. */
    public void setExternalAdapter(ListAdapter externalAdapter, CardGridArrayAdapter cardAdapter) {
        setAdapter(externalAdapter);
    }
}
