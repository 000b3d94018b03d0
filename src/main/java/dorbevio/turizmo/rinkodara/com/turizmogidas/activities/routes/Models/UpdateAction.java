/*
 * Carries the navigation action the routes screen should show, plus whether it came from a back
 * press; moveActionUp rewrites the action one level toward the route list.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.Models;

import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.TourismFragment;

public class UpdateAction {
    private static final String TAG = UpdateAction.class.getSimpleName();
    private String action;
    private boolean onBackPressed = false;

    public UpdateAction(String action, boolean onBackPressed) {
        this.action = action;
        this.onBackPressed = onBackPressed;
    }

    public UpdateAction(String action) {
        this.action = action;
        onBackPressed = false;
    }

    public String getAction() {
        return action;
    }

    public boolean isOnBackPressed() {
        return onBackPressed;
    }


    /**
     * The view model sets this before moving up, so observers can use isOnBackPressed to tell back
     * navigation from a new selection.
     */
    public void setOnBackPressed(boolean onBackPressed) {
        this.onBackPressed = onBackPressed;
    }

    /**
     * Overrides current action with its parent action (poiClick -> routeClick -> routeList)
     */
    public void moveActionUp() {
        // Example: POI_CLICK becomes ROUTE_DETAIL, and a second call makes it ROUTE_LIST; any
        // other value, including ROUTE_LIST itself, is logged and left unchanged.
        switch (action) {
            case TourismFragment.ACTION_ROUTE_DETAIL:
                action = TourismFragment.ACTION_ROUTE_LIST;
                break;
            case TourismFragment.ACTION_POI_CLICK:
                action = TourismFragment.ACTION_ROUTE_DETAIL;
                break;
            default:
                Log.e(TAG, "moveActionUp() cant move up for action: " + action);
        }
    }

}
