/*
 * Writes each analytics event as a single info-level line under the FAnalytics tag: the event
 * name, a colon, then its values.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.content.Context;
import android.util.Log;

/**
 * Analytics events; each event is written to the log.
 */
public class FAnalytics {
    private static final String TAG = "FAnalytics";

    public static void logOpenList(Context context, String listName) {
        Log.i(TAG, "open_list: " + listName);
    }

    /**
     * For example, "open_list_item: Museum in poi_list".
     */
    public static void logOpenListItem(Context context, String itemName, String listName) {
        Log.i(TAG, "open_list_item: " + itemName + " in " + listName);
    }

    public static void logSelectLanguage(Context context, String langTag) {
        Log.i(TAG, "select_language: " + langTag);
    }
}
