/*
 * List scrolls move the handle by offset over scrollable range, but not while the bubble shows. A
 * touch clamps its y over the view height to 0..1, then scales that to an item index and scroll
 * target. Lifting or cancelling hides the bubble.
 */
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small working replacement for the recyclerviewfastscroll library's FastScroller: a handle beside
 * a RecyclerView that follows its scrolling; dragging it scrolls the list to the same proportion
 * and shows the adapter's section title (SectionTitleProvider) in a bubble.
 */
public class FastScroller extends FrameLayout {

    private final View mHandle;
    private final TextView mBubble;
    private RecyclerView mRecyclerView;

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mHandle = new View(context);
        mHandle.setBackgroundColor(Color.GRAY);
        addView(mHandle, new LayoutParams((int) (6 * density), (int) (40 * density), Gravity.RIGHT));
        mBubble = new TextView(context);
        mBubble.setBackgroundColor(Color.DKGRAY);
        mBubble.setTextColor(Color.WHITE);
        mBubble.setVisibility(INVISIBLE);
        addView(mBubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                if (mBubble.getVisibility() != VISIBLE && range > 0) {
                    moveHandle((float) rv.computeVerticalScrollOffset() / range);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RecyclerView.Adapter adapter = mRecyclerView == null ? null : mRecyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mBubble.setVisibility(INVISIBLE);
            return true;
        }
        float proportion = Math.max(0, Math.min(1, event.getY() / getHeight()));
        int position = (int) (proportion * (adapter.getItemCount() - 1));
        mRecyclerView.scrollToPosition(position);
        moveHandle(proportion);
        if (adapter instanceof SectionTitleProvider) {
            mBubble.setText(((SectionTitleProvider) adapter).getSectionTitle(position));
            mBubble.setY(mHandle.getY());
            mBubble.setVisibility(VISIBLE);
        }
        return true;
    }

    private void moveHandle(float proportion) {
        mHandle.setY(proportion * (getHeight() - mHandle.getHeight()));
    }
}
