/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenuListView (not served): a ListView whose
 * rows, swiped sideways, move aside and reveal the menu items that its SwipeMenuCreator made for
 * them. A click on a menu item is reported with the row's position, its menu and the item's
 * index; the row then closes unless the listener returns true. Swipe direction 1 swipes rows to
 * the left with the menu on the right, -1 to the right with the menu on the left. Touching
 * another row closes the open one.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

    /** Listener of the clicks on menu items. */
    public interface OnMenuItemClickListener {
        /** Returns true to keep the row's menu open. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    SwipeMenuCreator creator;
    int direction = 1;
    private OnMenuItemClickListener menuItemClickListener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float downSwipe;
    private SwipeMenuLayout touched;
    private SwipeMenuLayout openRow;
    private boolean swiping;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter, this));
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
    }

    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    void menuItemClicked(SwipeMenuLayout row, int index) {
        if (menuItemClickListener == null
                || !menuItemClickListener.onMenuItemClick(row.position, row.menu, index)) {
            row.setSwipe(0);
        }
    }

    /** Starts a swipe once the touch has moved sideways more than it moved up or down. */
    private boolean swipeStarts(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        if (!swiping && touched != null && touched.hasMenu() && dx > touchSlop
                && dx > Math.abs(ev.getY() - downY)) {
            swiping = true;
        }
        return swiping;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                int position = pointToPosition((int) downX, (int) downY);
                View child = position == INVALID_POSITION ? null
                        : getChildAt(position - getFirstVisiblePosition());
                touched = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
                if (openRow != null && openRow != touched) {
                    openRow.setSwipe(0);
                    openRow = null;
                }
                downSwipe = touched != null ? touched.swipe : 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (swipeStarts(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                boolean started = !swiping;
                if (swipeStarts(ev)) {
                    if (started) {
                        // The list drops its press and scroll of this touch.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    touched.setSwipe(downSwipe - direction * (ev.getX() - downX));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    openRow = touched.settle() ? touched : null;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
