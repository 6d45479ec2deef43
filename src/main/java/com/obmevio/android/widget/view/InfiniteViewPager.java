/*
 * A ViewPager whose two-argument setCurrentItem wraps the requested index into the adapter's count
 * and adds a base offset from the adapter. Pages can then be addressed by their real index while
 * the pager sits far from position 0.
 */
package com.obmevio.android.widget.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class InfiniteViewPager extends ViewPager {
    public InfiniteViewPager(@NonNull Context context) {
        super(context);
    }

    public InfiniteViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        int itemCount = getAdapter().getCount();
        if (itemCount == 0) {
            super.setCurrentItem(item, smoothScroll);
        } else {
            // For example, with a count of 5 and an offset of 500, item 7 becomes 500 + 2 = 502.
            // With Java's remainder, item -1 becomes 499.
            int newItem = getOffsetAmount() + (item % itemCount);
            super.setCurrentItem(newItem, smoothScroll);
        }
    }

    /**
     * The offset comes only from an adapter that implements OffsetProvider; any other adapter, or
     * an empty one, gets 0.
     */
    private int getOffsetAmount() {
        if (getAdapter().getCount() == 0) {
            return 0;
        } else if (getAdapter() instanceof OffsetProvider) {
            return ((OffsetProvider) getAdapter()).getOffset();
        }

        return 0;
    }

    public interface OffsetProvider {

        int getOffset();
    }
}
