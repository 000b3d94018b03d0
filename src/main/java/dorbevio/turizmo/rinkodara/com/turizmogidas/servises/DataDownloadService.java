/*
 * IntentService that caches route or game content for offline use, handling one intent at a time
 * on its worker thread. Callers build an intent with newInstance, naming ACTION_ROUTE_CACHE or
 * ACTION_GAME_CACHE and an item id. onHandleIntent records the id in the static runningActions
 * map, which isDownloadRunning reads, and then calls cacheRoute or cacheGame. Both start the
 * model's cache operation with a CacheListCallback that drives a progress notification through
 * CacheNotifyManager, sends local broadcasts whose action is the action string, and removes the id
 * from runningActions when done. Routes also start a map region download over the route bounds.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.servises;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.ArrayMap;
import android.util.Log;
import android.widget.Toast;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.CacheListCallback;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.MapDownloadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DataDownloadService extends IntentService {
    /**
     * Extra keys carried by the broadcasts that report progress and completion.
     */
    public static final String BUNDLE_ERROR_CODE = "errorCode";
    private static final String TAG = "DataDownloadService";
    public static  final String ACTION_ROUTE_CACHE = "routeCache";
    public static final String ACTION_GAME_CACHE = "gameCache";
    public static final String BUNDLE_DOWNLOAD_ITEM_ID = "id";
    public static final String BUNDLE_IS_FINISHED = "is_finished";
    public static final String BUNDLE_PROGRESS = "progress";
    private static final String BUNDLE_PROGRESS_CHANGED_ITEM_ID = "progressChangedItemId";
    private String action;
    private int id;

    /**
     * Shared by all CacheNotifyManager instances; each create increments it, so downloads get
     * notification ids 1, 2, 3 and so on, plus matching channel ids "stuff_1", "stuff_2".
     */
    private static int LAST_NOTIFICATION_ID;
    /**
     * Maps each action to the ids being downloaded. It is static so screens can query it through
     * isDownloadRunning without binding.
     */
    public static ArrayMap<String, List<Integer>> runningActions = new ArrayMap<>();

    public static boolean isDownloadRunning(String action, int id) {
        Log.d(TAG,"isDownloadRunning() "+runningActions.toString());
        // True only when the action key exists and its list holds the id; contains compares the
        // boxed Integer by value.
        if (runningActions.containsKey(action) && runningActions.get(action).contains(id)) {
            Log.d(TAG,"Contains in action ["+action+"] ID "+id);

            return true;
        } else {
            Log.d(TAG,"DOES NOT CONTAIN in action ["+action+"] ID "+id);
            return false;
        }
    }

    /**
     * Builds the intent that callers pass to startService: the action picks the kind of download
     * and the extra carries the item id.
     */
    public static Intent newInstance(Context context, String action, int itemId) {
        Intent intent = new Intent(context, DataDownloadService.class);
        intent.setAction(action);
        intent.putExtra(BUNDLE_DOWNLOAD_ITEM_ID, itemId);
        return intent;
    }


    public DataDownloadService() {
        // The name given to the IntentService worker thread.
        super("CacheService");
        Log.d(TAG,"DataDownloadService()");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG,"onCreate()");
        // Puts fresh, empty lists under both action keys, replacing any left by an earlier
        // instance; the handlers look up these keys.
        runningActions.put(ACTION_ROUTE_CACHE, new ArrayList<>());
        runningActions.put(ACTION_GAME_CACHE, new ArrayList<>());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG,"onHandleIntent()");
        if (intent == null || intent.getAction() == null) return;
        // The id and action fields hold the current intent's values. The finish callbacks use
        // their own ids, as a later intent changes these fields while a download still runs.
        id = intent.getIntExtra(BUNDLE_DOWNLOAD_ITEM_ID, -1);
        action = intent.getAction();
        // The id is added before any work starts, so isDownloadRunning reports true for the whole
        // download. The same id queued twice is listed twice.
        runningActions.get(action).add(id);
        Log.d(TAG,"PO PRIDEJIMA "+runningActions.toString());


        switch (intent.getAction()) {
            case ACTION_ROUTE_CACHE:
                Log.d(TAG, "action: ACTION_ROUTE_CACHE ");
                cacheRoute(id);
                break;
            case ACTION_GAME_CACHE:
                Log.d(TAG, "action: ACTION_GAME_CACHE ");
                cacheGame(id);
                break;
            default:
                Log.d(TAG, "action unknown: " + intent.getAction());
                break;
        }
    }

    private void cacheGame(int id) {
        Log.d(TAG,"cacheGame()");
        // The same intent object carries every progress broadcast and the final one for this game.
        Intent intent = new Intent(ACTION_GAME_CACHE);
        intent.putExtra(BUNDLE_DOWNLOAD_ITEM_ID, id);

        GameModel game = GameModel.getOne(id);
        if (game == null) {
            Log.e(TAG,"ERROR: icon_game.xml not found gameId: "+id);
            broadCastFinishedTask(intent, MediaModel.ERROR_OTHER);
            // removeAll with a singleton list removes every copy of the id and avoids
            // List.remove(int), which would treat the id as an index.
            runningActions.get(ACTION_GAME_CACHE).removeAll(Collections.singletonList(id));
            return;
        }

        CacheNotifyManager notification;
        notification = new CacheNotifyManager();

        game.cache(new CacheListCallback() {
            @Override
            public void onStarted() {
                Log.d(TAG, "onRunning()");
                notification.create(game.getName());
            }

            @Override
            public void onProgressChange(int count, float percentage) {
                // Broadcasts the item count, not the percentage; the percentage goes only to the
                // notification, truncated to an int.
                intent.putExtra(BUNDLE_PROGRESS, count);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                notification.changeProgress((int) percentage);
            }

            // Removal uses this game's id, as the fields may already hold a later intent's values
            // while downloads run.
            @Override
            public void onFinished(int errorCode, float successRate) {
                Log.d(TAG, "FINISHED. errorCode: " + errorCode + ", Success rate: " + successRate);
                notification.setFinished(errorCode);
                // The intent still holds the last progress extra; this adds the finished flag and
                // the error code.
                broadCastFinishedTask(intent, errorCode);
                // PAALINA IS LISTO
                runningActions.get(ACTION_GAME_CACHE).removeAll(Collections.singletonList(id));
            }
        });
    }

    private void broadCastFinishedTask(Intent intent, int errorCode) {
        intent.putExtra(BUNDLE_IS_FINISHED, true);
        intent.putExtra(BUNDLE_ERROR_CODE, errorCode);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        // Any positive error code counts as failure; zero or a negative code counts as success.
        int msgResId = errorCode > 0 ? R.string.error_download_unsuccesfull : R.string.msg_download_complete;
        Toast.makeText(getBaseContext(), getString(msgResId), Toast.LENGTH_SHORT).show();
    }

    private void cacheRoute(int routeId) {
        Log.d(TAG,"cacheRoute()");
        final RouteModel route = new RouteModel(routeId);

        // When the route data is not loaded, nothing is cached and no broadcast or notification is
        // sent; the route is no longer counted as downloading.
        if (!route.isRouteLoaded()) {
            runningActions.get(ACTION_ROUTE_CACHE).removeAll(Collections.singletonList(routeId));
            return;
        }

        CacheNotifyManager notification;

        notification = new CacheNotifyManager();


        LatLngBounds bounds = route.getMapboxRouteBounds();
        // The map region download starts before the route cache and whatever that cache's result;
        // 8, 14 and the route id are passed as they stand.
        MapDownloadManager.downloadMapRegion(getApplicationContext(), bounds, 8, 14, routeId);

        route.cache(new CacheListCallback() {
            @Override
            public void onStarted() {
                Log.d(TAG, "onRunning()");
                notification.create(route.getName());
            }

            @Override
            public void onProgressChange(int count, float percentage) {
                // Route progress only updates the notification; unlike games, no progress
                // broadcast is sent.
                notification.changeProgress((int) percentage);
            }

            @Override
            public void onFinished(int errorCode, float successRate) {
                Log.d(TAG, "Marvo FINISHED. errorCode: "+errorCode+", Success rate: "+successRate);
                notification.setFinished(errorCode);

                // ANNOUNCE TASK IS FINISHED
                Log.d(TAG,"broadcastinu RouteClick su id: "+routeId);
                // A new intent without BUNDLE_IS_FINISHED, so receivers see only the id and error
                // code for a finished route.
                Intent intent = new Intent(ACTION_ROUTE_CACHE);
                intent.putExtra(BUNDLE_DOWNLOAD_ITEM_ID, routeId);
                intent.putExtra(BUNDLE_ERROR_CODE, errorCode);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                int msgResId = errorCode > 0 ? R.string.error_download_unsuccesfull : R.string.route_downloaded_succesfully;

                // show toast
                Toast.makeText(getApplicationContext(), getString(msgResId), Toast.LENGTH_SHORT).show();

                // PAALINA IS LISTO
                Log.d(TAG,"Dabar listas "+runningActions.toString());
                Log.d(TAG,"Removed  from action "+ACTION_ROUTE_CACHE+" id "+routeId);
                runningActions.get(ACTION_ROUTE_CACHE).removeAll(Collections.singletonList(routeId));
            }
        });
    }

    @Override public IBinder onBind(Intent intent) {
        Log.d(TAG,"onBind()");
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG,"onDestroy()");
        Log.d(TAG,"Dabar listas "+runningActions.toString());
        super.onDestroy();
    }


    /**
     * One instance per download. create must run first, because changeProgress and setFinished use
     * the builder and manager that it sets.
     */
    class CacheNotifyManager {
        private NotificationCompat.Builder mBuilder;
        private NotificationManager mNotificationManager;
        private int id;

        protected void create(String message) {
            LAST_NOTIFICATION_ID++;
            // Copied into the field so that creates for later downloads do not change this
            // notification's id.
            id = LAST_NOTIFICATION_ID;
            String notificationID = "stuff_"+LAST_NOTIFICATION_ID;
            String text = getString(R.string.msg_download_in_progress);
            mBuilder = new NotificationCompat.Builder(getApplicationContext(), notificationID)
                    .setContentTitle(message)
                    .setContentText(text)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.ic_download);

            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // On API 26 and above each notification gets its own channel, named after the title,
            // with no sound or badge.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                Log.d(TAG, "Build.VERSION.SDK_INT >= Build.VERSION_CODES.O");
                NotificationChannel notificationChannel = new NotificationChannel(notificationID, message,
                        NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setSound(null,null);
                notificationChannel.setShowBadge(false);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            // A determinate bar at 0 of 100.
            mBuilder.setProgress(100,0,false);

            mNotificationManager.notify(id, mBuilder.build());

        }

        public void changeProgress(int percent) {
            mBuilder.setProgress(100, percent, false);

            // Issue the notification
            mNotificationManager.notify(id, mBuilder.build());
        }

        public void setFinished(int errorCode) {
            try {
                // Blocks the calling thread for one second before the final update; an
                // interruption is only printed and the update still goes out.
                TimeUnit.SECONDS.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String message = getString(errorCode > 0 ? R.string.error_download_unsuccesfull : R.string.msg_download_complete);
            mBuilder.setContentText(message);
            // Lets the user dismiss the notification and removes the progress bar.
            mBuilder.setAutoCancel(true).setOngoing(false).setProgress(0,0,false);
            mNotificationManager.notify(id, mBuilder.build());
        }
    }
}
