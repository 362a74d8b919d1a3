// Stand-in for com.felipecsl.asymmetricgridview (not served in this package or for androidx): an item that spans
// columns and rows of an asymmetric grid.
package com.felipecsl.asymmetricgridview;

import android.os.Parcelable;

public interface AsymmetricItem extends Parcelable {
    int getColumnSpan();

    int getRowSpan();
}
