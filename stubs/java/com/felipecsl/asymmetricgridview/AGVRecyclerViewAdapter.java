// Stand-in for com.felipecsl.asymmetricgridview (not served in this package or for androidx): a RecyclerView
// adapter whose items tell their column and row spans.
package com.felipecsl.asymmetricgridview;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AGVRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public abstract AsymmetricItem getItem(int position);
}
