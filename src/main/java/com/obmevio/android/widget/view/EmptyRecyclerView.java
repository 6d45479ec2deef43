/*
 * A RecyclerView that swaps visibility with a separate empty view. Whenever the adapter is set or
 * reports onChanged, it shows the empty view and hides itself if the adapter has no items, and
 * does the reverse otherwise.
 */
package com.obmevio.android.widget.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class EmptyRecyclerView extends RecyclerView {
    private View emptyView;

    /**
     * Only onChanged is overridden, and the other AdapterDataObserver callbacks do nothing by
     * default. Range notifications such as notifyItemInserted therefore do not update the empty
     * view; only notifyDataSetChanged does.
     */
    private AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            Adapter<?> adapter = getAdapter();
            if (adapter != null && emptyView != null) {
                if (adapter.getItemCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    setVisibility(View.VISIBLE);
                }
            }
        }
    };

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer is detached from the old adapter first, so an adapter that is swapped out
        // no longer toggles this view.
        if (getAdapter() != null)
            getAdapter().unregisterAdapterDataObserver(dataObserver);
        super.setAdapter(adapter);
        if (adapter != null)
            adapter.registerAdapterDataObserver(dataObserver);
        // This refreshes visibility at once for the new adapter. With a null adapter or no empty
        // view, onChanged leaves both views unchanged.
        dataObserver.onChanged();
    }

    /**
     * Setting the empty view does not refresh visibility, so call it before setAdapter or before
     * the next notifyDataSetChanged.
     */
    public void setEmptyView(View view) {
        emptyView = view;
    }
}
