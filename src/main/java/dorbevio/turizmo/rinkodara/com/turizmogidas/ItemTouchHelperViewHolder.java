package dorbevio.turizmo.rinkodara.com.turizmogidas;

/**
 * A view holder that shows when its row is picked up for a drag and when it is dropped.
 */
public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
