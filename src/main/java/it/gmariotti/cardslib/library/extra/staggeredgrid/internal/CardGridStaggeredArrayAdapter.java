package it.gmariotti.cardslib.library.extra.staggeredgrid.internal;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.extra.staggeredgrid.R;
import it.gmariotti.cardslib.library.extra.staggeredgrid.view.CardGridStaggeredView;
import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.base.BaseCardArrayAdapter;
import it.gmariotti.cardslib.library.view.base.CardViewWrapper;

import java.util.List;

/**
 * Base Adapter to manage data inside a CardGridStaggeredView
 *
 */
public class CardGridStaggeredArrayAdapter extends BaseCardArrayAdapter {

    //--------------------------------------------------------------------------
    //region [Private global objects]
    protected static String TAG = "CardGridStaggeredArrayAdapters";
    //endregion

    //--------------------------------------------------------------------------
    //region [Public properties]

    /**
     * The {@link CardGridStaggeredView}.
     */
    protected CardGridStaggeredView mCardGridView;

    /**
     * Get {@link CardGridStaggeredView}
     *
     * @return {@link CardGridStaggeredView}
     */
    public CardGridStaggeredView getCardGridView() {
        return mCardGridView;
    }

    /**
     * Set {@link CardGridStaggeredView}
     *
     * @param mCardGridView
     */
    public void setCardGridView(CardGridStaggeredView mCardGridView) {
        this.mCardGridView = mCardGridView;
    }
    //endregion

    //--------------------------------------------------------------------------
    //region [Constructors]

    /**
     * @param context Context
     * @param cards   List of {@link it.gmariotti.cardslib.library.internal.Card}
     */
    public CardGridStaggeredArrayAdapter(Context context, List<Card> cards) {
        super(context, cards);
    }
    //endregion

    //--------------------------------------------------------------------------
    //region [Override methods]

    /**
     * Perform de view creation
     *
     * @param position
     * @param convertView
     * @param parent
     * @return View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = convertView;
        boolean recycle = false;

        //Card
        //========================
        Card card = getItem(position);
        // A null card returns convertView unchanged, which may be null.
        if (card != null) {
            //Inflate layout row id
            // Inflate only when no recycled view is given. The recycle flag tells the card view
            // whether it is being reused.
            if (view == null) {
                recycle = false;
                // attachToRoot is false because the list view adds the row itself.
                view = inflater.inflate(mRowLayoutId, parent, false);
            } else {
                recycle = true;
            }

            //CardView
            final CardViewWrapper mInternalCardview = (CardViewWrapper) view.findViewById(R.id.list_cardId);
            // If the row layout has no list_cardId view, the row is returned without a bound card.
            if (mInternalCardview != null) {

                //Check if the other card was of the same type
                boolean hasTheSameInnerLayout = false;
                if (mInternalCardview != null && Card.equalsInnerLayout(mInternalCardview.getCard(), card)) {
                    hasTheSameInnerLayout = true;
                }
                mInternalCardview.setForceReplaceInnerLayout(hasTheSameInnerLayout);

                if (mInternalCardview != null){
                    mInternalCardview.setRecycle(recycle);
                }

                //Save original swipeable values
                boolean originalSwipeable=card.isSwipeable();

                //Disable Swipe on card. Swipe not available in a grid view
                card.setSwipeable(false);

                // Swipe is turned off before setCard, so the grid card is built without it. The
                // card keeps swipeable false afterwards.
                mInternalCardview.setCard(card);

                //Swipeable
                if (originalSwipeable) {
                    // Swipe is only logged here. No swipe handling is set up.
                    Log.d(TAG,"Swipe action not enabled in this type of view");
                }

                //Expand
                if ((card.getCardHeader()!=null && card.getCardHeader().isButtonExpandVisible()) || (card.getViewToClickToExpand()!=null)){
                    // Expand is only logged here. The card's expand settings are left unchanged.
                    Log.d(TAG,"Expand action not enabled in this type of view");
                }
                // Multichoice is wired with the same position this row was bound for.
                setupMultichoice(view, card, mInternalCardview,position);
            }
        }
        return view;
    }

    /**
     * Return the view type of this card; positions outside the list are reserved and returned as they are
     */
    @Override
    public int getItemViewType(int position) {
        // The superclass type is used only for real positions. For example, position -1 returns
        // -1.
        if (position >= 0 && position < getCount()) {
            return super.getItemViewType(position);
        } else {
            //Reserved
            return position;
        }
    }
    //endregion

}
