/*
 * Part of the stand-in for the card library it.gmariotti.cardslib (not served; the app names it
 * only in the layout list_card_layout): the view of one card, built in code on the support
 * CardView. From top: the header row (the header's inner layout, whose first TextView shows the
 * title, and the overflow button that opens the header's popup menu), then the thumbnail beside
 * the card's inner layout, which the card fills in setupInnerViewElements. A click on it goes to
 * the card's click listener.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.view.base.CardViewWrapper;

/**
 * In this stub the card view wires only a click on the whole card, the header's overflow popup, a
 * thumbnail from a drawable resource and the inner layout. The library's CardView also supports
 * long clicks, clicks on parts of the card and expandable sections, none of which are handled
 * here.
 */
public class CardView extends android.support.v7.widget.CardView implements CardViewWrapper {

    private final LinearLayout headerRow;
    private final FrameLayout headerFrame;
    private final ImageButton overflowButton;
    private final ImageView thumbnailView;
    private final FrameLayout innerFrame;
    private View innerView;
    private Card card;
    private boolean forceReplaceInnerLayout;
    private boolean recycle;

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setUseCompatPadding(true);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(padding, padding, padding, padding);
        addView(column);

        headerRow = new LinearLayout(context);
        headerRow.setGravity(Gravity.CENTER_VERTICAL);
        headerFrame = new FrameLayout(context);
        headerRow.addView(headerFrame, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        overflowButton = new ImageButton(context);
        overflowButton.setImageResource(android.R.drawable.ic_menu_more);
        overflowButton.setBackground(null);
        overflowButton.setContentDescription("More");
        headerRow.addView(overflowButton);
        column.addView(headerRow);

        LinearLayout mainRow = new LinearLayout(context);
        mainRow.setGravity(Gravity.CENTER_VERTICAL);
        thumbnailView = new ImageView(context);
        thumbnailView.setPadding(0, 0, padding, 0);
        mainRow.addView(thumbnailView);
        innerFrame = new FrameLayout(context);
        mainRow.addView(innerFrame, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        column.addView(mainRow);
    }

    @Override
    public void setCard(final Card card) {
        boolean keepInnerView = recycle && forceReplaceInnerLayout && innerView != null;
        this.card = card;
        LayoutInflater inflater = LayoutInflater.from(getContext());

        final CardHeader header = card.getCardHeader();
        headerFrame.removeAllViews();
        headerRow.setVisibility(header != null ? VISIBLE : GONE);
        if (header != null) {
            if (header.getInnerLayout() != 0) {
                View headerView = inflater.inflate(header.getInnerLayout(), headerFrame, false);
                headerFrame.addView(headerView);
                TextView titleView = firstTextView(headerView);
                if (titleView != null) {
                    titleView.setText(header.getTitle());
                }
            }
            boolean overflow = header.isButtonOverflowVisible() && header.getPopupMenu() != 0;
            overflowButton.setVisibility(overflow ? VISIBLE : GONE);
            overflowButton.setOnClickListener(!overflow ? null : new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(v.getContext(), v);
                    popup.inflate(header.getPopupMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (header.getPopupMenuListener() != null) {
                                header.getPopupMenuListener().onMenuItemClick(card, item);
                            }
                            return true;
                        }
                    });
                    popup.show();
                }
            });
        }

        int thumbnail = card.getCardThumbnail() != null
                ? card.getCardThumbnail().getDrawableResource() : 0;
        thumbnailView.setVisibility(thumbnail != 0 ? VISIBLE : GONE);
        if (thumbnail != 0) {
            thumbnailView.setImageResource(thumbnail);
        }

        if (!keepInnerView) {
            innerFrame.removeAllViews();
            innerView = card.getInnerLayout() != 0
                    ? inflater.inflate(card.getInnerLayout(), innerFrame, false) : null;
            if (innerView != null) {
                innerFrame.addView(innerView);
            }
        }
        card.setupInnerViewElements(innerFrame, innerView);

        setOnClickListener(card.getOnClickListener() == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                card.getOnClickListener().onClick(card, v);
            }
        });
        setClickable(card.getOnClickListener() != null);
    }

    private static TextView firstTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = firstTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public Card getCard() {
        return card;
    }

    @Override
    public void setForceReplaceInnerLayout(boolean forceReplace) {
        forceReplaceInnerLayout = forceReplace;
    }

    @Override
    public void setRecycle(boolean recycle) {
        this.recycle = recycle;
    }
}
