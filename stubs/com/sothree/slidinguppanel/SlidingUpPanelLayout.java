/*
 * Stand-in for the sliding up panel layout com.sothree.slidinguppanel.SlidingUpPanelLayout (its
 * state and listener under obfuscated names). It holds two children: the main content, and the
 * panel, which slides between collapsed (its top part shows at the bottom, below the content)
 * and expanded (it covers the layout). A vertical drag on the panel's top part moves it and, on
 * release, settles it in the nearer state; a tap there while collapsed expands it. The
 * collapsed height is the panel's minimum height (android:minHeight), 68dp when it has none.
 * Each move is reported with the slide offset and each settled state with its callback.
 */
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlidingUpPanelLayout extends ViewGroup {

    private b_2 listener;
    private c state = c.COLLAPSED;
    /** 0 collapsed, 1 expanded. */
    private float offset;
    private final int touchSlop;
    private float downY;
    private float downOffset;
    private boolean dragging;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPanelSlideListener(b_2 listener) {
        this.listener = listener;
    }

    public c getPanelState() {
        return state;
    }

    /** Moves the panel to the expanded or collapsed state. */
    public void setPanelState(c newState) {
        if (newState != c.DRAGGING) {
            settle(newState == c.EXPANDED ? 1 : 0);
        }
    }

    private View panel() {
        return getChildAt(1);
    }

    private int collapsedHeight() {
        int height = panel().getMinimumHeight();
        return height > 0 ? height : (int) (68 * getResources().getDisplayMetrics().density);
    }

    /** How far the panel travels between collapsed and expanded. */
    private int range() {
        return getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - collapsedHeight();
    }

    private void slideTo(float newOffset) {
        offset = Math.max(0, Math.min(1, newOffset));
        requestLayout();
        if (listener != null) {
            listener.a(panel(), offset);
        }
    }

    private void settle(float newOffset) {
        slideTo(newOffset);
        state = offset == 1 ? c.EXPANDED : c.COLLAPSED;
        if (listener != null) {
            if (state == c.EXPANDED) {
                listener.b(panel());
            } else {
                listener.a(panel());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(innerHeight - collapsedHeight(), MeasureSpec.EXACTLY));
        panel().measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        View main = getChildAt(0);
        main.layout(left, top, left + main.getMeasuredWidth(), top + main.getMeasuredHeight());
        int panelTop = top + (int) (range() * (1 - offset));
        panel().layout(left, panelTop, left + panel().getMeasuredWidth(),
                panelTop + panel().getMeasuredHeight());
    }

    /** Whether y lies on the panel's top part, which shows when collapsed and drags the panel. */
    private boolean onPanelTop(float y) {
        return y >= panel().getTop() && y < panel().getTop() + collapsedHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                downY = ev.getY();
                downOffset = offset;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a drag that starts on the panel's top part moves it; children keep taps
                // and the rest of the expanded panel keeps its own scrolling.
                if (onPanelTop(downY) && Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    state = c.DRAGGING;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch.
                downY = ev.getY();
                downOffset = offset;
                dragging = false;
                return onPanelTop(downY);
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    state = c.DRAGGING;
                }
                if (dragging) {
                    slideTo(downOffset + (downY - ev.getY()) / range());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settle(offset >= 0.5f ? 1 : 0);
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && state == c.COLLAPSED) {
                    settle(1);
                }
                return true;
            default:
                return true;
        }
    }
}
