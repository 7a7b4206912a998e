package com.ixlerel.dev423122.app794532;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * A {@link GridLayoutManager} automatically computing best number of columns to fit
 * into {@link RecyclerView} width as per the width of items views.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);
    /**
     * Base count given to the constructor or setSpanCount; computed counts are applied through the
     * superclass so this value is kept.
     */
    protected int spanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        this.recyclerViewRef = new WeakReference<>(view);
        // Each attach works from the base count, not the one computed by the last call.
        super.setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        this.recyclerViewRef = new WeakReference<>(null);
    }

    protected final int computeSpanCount(int spanCount) {
        RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) return spanCount;

        int finalSpanCount = spanCount;
        final Context context;
        // Before the first layout the width is 0, so the count is worked out again once layout has
        // run.
        if (recyclerView.getWidth() == 0) {
            recyclerView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new SpanCountLayoutListener(recyclerView));
        } else if (ThemeUtils.isAdaptiveGrid(context = recyclerView.getContext())) {
            final int recyclerViewWidth = recyclerView.getWidth();
            // Example: a reference width of 1200 px and 3 spans give 400 px columns; at a width of
            // 1800 px, 3 columns are 200 px off, 4 are 50 px off, 5 are 40 px off and 6 are 100 px
            // off, so 5 is chosen.
            final int standardColumnWidth = ThemeUtils.getReferenceWidth(context) / spanCount;

            int lastProximity = Integer.MAX_VALUE;
            int currentProximity = Integer.MAX_VALUE;

            numberOfColumnsLoop:
            for (int i = 0; i < 9; i++) {
                final int numberOfColumns = spanCount + i;
                final int columnWidth = recyclerViewWidth / numberOfColumns;
                currentProximity = Math.abs(columnWidth - standardColumnWidth);

                if (currentProximity < lastProximity) {
                    finalSpanCount = numberOfColumns;
                    lastProximity = currentProximity;
                } else if (currentProximity > lastProximity) {
                    break numberOfColumnsLoop;
                }
            }
        } else {
            recyclerView.getWidth();
        }
        return finalSpanCount;
    }

    protected final class SpanCountLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanCountLayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @SuppressWarnings("all")
        @Override
        public final void onGlobalLayout() {
            final View view = recyclerView;
            // The listener is removed first so it runs only once; the method name changed at
            // JELLY_BEAN.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));
        }
    }
}
