/*
 * Stand-in for it.gmariotti.cardslib.library.extra.staggeredgrid.view.CardGridStaggeredView (the
 * card library is not served): a scrolling staggered grid of cards. Its adapter's cards are laid
 * out in two columns, each next card at the end of the shorter column, so cards of different
 * heights pack without gaps; it lays them out again when the adapter's data or its width change.
 */
package it.gmariotti.cardslib.library.extra.staggeredgrid.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import it.gmariotti.cardslib.library.extra.staggeredgrid.internal.CardGridStaggeredArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class CardGridStaggeredView extends ScrollView {

    private static final int COLUMNS = 2;
    private final LinearLayout[] columns = new LinearLayout[COLUMNS];
    private final List<View> views = new ArrayList<View>();
    private CardGridStaggeredArrayAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            layoutCards();
        }

        @Override
        public void onInvalidated() {
            layoutCards();
        }
    };

    public CardGridStaggeredView(Context context) {
        super(context);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < COLUMNS; i++) {
            columns[i] = new LinearLayout(context);
            columns[i].setOrientation(LinearLayout.VERTICAL);
            row.addView(columns[i], new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        addView(row);
    }

    public void setAdapter(CardGridStaggeredArrayAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.setCardGridView(this);
        adapter.registerDataSetObserver(observer);
        layoutCards();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw && adapter != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    layoutCards();
                }
            });
        }
    }

    /** Puts each card's view at the end of the shorter column, reusing the views it had. */
    private void layoutCards() {
        int[] heights = new int[COLUMNS];
        int columnWidth = getWidth() / COLUMNS;
        for (LinearLayout column : columns) {
            column.removeAllViews();
        }
        List<View> old = new ArrayList<View>(views);
        views.clear();
        for (int position = 0; position < adapter.getCount(); position++) {
            int shortest = 0;
            for (int i = 1; i < COLUMNS; i++) {
                if (heights[i] < heights[shortest]) {
                    shortest = i;
                }
            }
            View view = adapter.getView(position, position < old.size() ? old.get(position) : null,
                    columns[shortest]);
            views.add(view);
            columns[shortest].addView(view);
            if (columnWidth > 0) {
                view.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                heights[shortest] += view.getMeasuredHeight();
            } else {
                // Before the first layout, heights are unknown: the cards alternate.
                heights[shortest] += 1;
            }
        }
    }
}
