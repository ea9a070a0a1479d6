/*
 * Stand-in for it.gmariotti.cardslib.library.view.CardGridView (the card library is not served):
 * a GridView of cards (android:numColumns and the other GridView attributes apply).
 * setExternalAdapter shows an animation adapter (ListViewAnimations) that wraps the card adapter,
 * while the card adapter stays the one that is notified of changes.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.nhaarman.listviewanimations.appearance.AnimationAdapter;

import it.gmariotti.cardslib.library.internal.CardGridArrayAdapter;

public class CardGridView extends GridView {

    public CardGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the animation adapter, which wraps cardAdapter. */
    public void setExternalAdapter(AnimationAdapter externalAdapter, CardGridArrayAdapter cardAdapter) {
        setAdapter(externalAdapter);
    }
}
