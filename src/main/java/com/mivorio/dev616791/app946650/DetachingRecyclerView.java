/*
 * A RecyclerView that clears its adapter whenever it is detached from its window, so a detached
 * view stops holding the adapter.
 */
package com.mivorio.dev616791.app946650;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A {@link RecyclerView} which detaches itself from its adapter on
 * Window detach.
 */
public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // With true as the second argument, the views currently shown are removed and recycled as
        // the adapter is cleared.
        swapAdapter(null, true);
    }
}
