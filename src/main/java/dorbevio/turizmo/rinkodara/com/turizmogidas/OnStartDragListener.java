package dorbevio.turizmo.rinkodara.com.turizmogidas;

import android.support.v7.widget.RecyclerView;

/**
 * Starts a drag of the given row, for example from a drag handle.
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
