package dorbevio.turizmo.rinkodara.com.turizmogidas;

/**
 * An adapter whose rows can be dragged to a new position by SimpleItemTouchHelperCallback.
 */
public interface ItemTouchHelperAdapter {

    /**
     * Called for each one-step move while a row is dragged.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * Called once when the dragged row is dropped.
     */
    void onMoveEnded();
}
