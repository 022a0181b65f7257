package com.mivorio.dev616791.app946650;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The viewers' pager. It remembers the page view that took the last touch; the activity clears it
 * when another page is selected.
 */
public class PhotoViewPager extends ViewPager {
    View activePage;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX() + getScrollX();
            for (int i = 0; i < getChildCount(); i++) {
                View page = getChildAt(i);
                if (x >= page.getLeft() && x < page.getRight()) {
                    activePage = page;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
