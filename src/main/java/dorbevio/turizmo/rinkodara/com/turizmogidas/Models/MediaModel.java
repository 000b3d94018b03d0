/*
 * Models one row of the media cache table, identified by its id, and copies the remote file it
 * points to into app storage. Fields are filled lazily: most getters call loadData() once, and
 * isLoadedData becomes true only when the row is found. cache() checks the network and both
 * storage permissions, downloads through FileDownloader into the external files directory as
 * "<id>.<extension>", then marks the row cached with a timestamp through save(). Static helpers
 * either insert rows at once, or queue them in delayedEntries with ids counted up from MAX(id),
 * for saveDelayedEntries() to write in one transaction.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.common.util.ArrayUtils;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.InternetState;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.DrawableConverter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FileDownloader;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaModel {

    /**
     * Set true only after loadData() finds the row and never reset. Later database changes are
     * seen only where a method calls loadData() explicitly, as removeCache() does.
     */
    private boolean isLoadedData = false;
    public static final int TYPE_FOTO = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_GPS = 3;
    private static final String TAG = "MediaModel";
    /**
     * The error codes are all positive because isCachingPossible() returns 0 for "possible", and
     * callers test for a value greater than zero.
     */
    public static final int ERROR_NO_INTERNET = 1;
    public static final int ERROR_NO_PERMISSIONS = 2;
    public static final int ERROR_NULL = 3;
    public static final int ERROR_OTHER = 4;
    /**
     * Looked for in the flags array passed to addListDelayed(). When present, the queued row gets
     * field_is_360 set.
     */
    public static final int FLAG_360 = 1;
    /**
     * Sentinel for setCacheTimestamp(): it is replaced by the current Unix time in seconds.
     */
    private static final int TIMESTAMP_NOW = -1;
    /**
     * Shared by every delayed add. A value of -1 or 0 means the next id must first be read as
     * MAX(id) from the table. saveDelayedEntries() sets it back to -1 so that the next batch reads
     * the table again.
     */
    private static long lastMediaId = -1;
    /**
     * Rows queued here already have ids returned to callers but are not in the database yet. Until
     * saveDelayedEntries() runs, loadData() finds no row for those ids, and save() updates
     * nothing.
     */
    private static List<ContentValues> delayedEntries = new ArrayList<ContentValues>();


    private int mediaId;
    private String externalUrl;
    private String localFileName;
    private boolean isCached;
    private long cacheTimestamp;
    private String extension;
    /**
     * url and uri are built once and kept; neither cache() nor removeCache() clears them.
     */
    private URL url;
    private Uri uri;
    private boolean is360;

    /**
     * Static, so the StrictMode policy in getBitmap() is applied once per process, to whichever
     * thread calls getBitmap() first.
     */
    private static boolean permissionsBuilt = false;

    /**
     * Does no database work; the row is read on the first getter that needs it.
     */
    public MediaModel(int mediaId) {
        setMediaId(mediaId);
    }

    /**
     * An id of 0 or below returns false without a query. A query exception is logged, and the
     * current isLoadedData is returned.
     */
    public boolean loadData() {

        if (getMediaId() <= 0) {
            return false;
        }

        Cursor cursor = null;
        try {
            cursor = App.getDb().query(
                    DbHelper.T_MEDIA_CACHE,
                    new String[]{
                            DbHelper.field_media_url,
                            DbHelper.field_media_file_name,
                            DbHelper.field_is_cached,
                            DbHelper.field_media_timestamp,
                            DbHelper.field_extension,
                            DbHelper.field_is_360},
                    DbHelper.field_media_id + "=?",
                    new String[]{String.valueOf(getMediaId())},
                    null,
                    null,
                    null
            );

            // Columns are read by index, in the order of the projection above. Only the first
            // matching row is used.
            if (cursor.moveToFirst()) {
                setExternalUrl(cursor.getString(0));
                localFileName = cursor.getString(1);
                isCached = cursor.getInt(2) > 0;
                setCacheTimestamp(
                        cursor.getInt(3)
                );
                setExtension(cursor.getString(4));
                is360 = cursor.getInt(5) > 0;

                isLoadedData = true;
            }

        } catch (Exception e) {
            Log.e(TAG, "Query ERROR in MediaModel.loadData(): " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isLoadedData;
    }

    private static void checkDirExists() {
        App.getExternalFilesDir().mkdirs();
    }

    /**
     * Writes url, file name, cached flag, timestamp and extension, but not is360, which keeps its
     * stored value. The row is updated by id and never inserted.
     */
    private void save() {

        Log.d(TAG, "save()");

        ContentValues contentValues = new ContentValues();
        contentValues.put(DbHelper.field_media_url, getExternalUrl());
        contentValues.put(DbHelper.field_media_file_name, getLocalFileName());
        contentValues.put(DbHelper.field_is_cached, isCached());
        contentValues.put(DbHelper.field_media_timestamp, getCacheTimestamp());
        contentValues.put(DbHelper.field_extension, getExtension());

        // If update throws, setTransactionSuccessful() is skipped, so endTransaction() rolls the
        // change back.
        DbHelper.getDb().beginTransaction();

        try {
            int result = DbHelper.getDb().update(
                    DbHelper.T_MEDIA_CACHE,
                    contentValues,
                    DbHelper.field_media_id + "=?",
                    new String[]{String.valueOf(getMediaId())}
            );
            Log.d(TAG, "save() success for mediaId: " + getMediaId() + ". Updated rows: " + result);
            DbHelper.getDb().setTransactionSuccessful();

        } catch (SQLiteException e) {
            Log.d(TAG, "DB ERROR saving MediaCache data: " + e);
            e.printStackTrace();
        } finally {
            DbHelper.getDb().endTransaction();
        }
    }

    /**
     * Inserts at once. newId stays 0 when insertOrThrow fails, so callers receive 0 as the id in
     * that case.
     */
    public static int add(String url, String extension) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(DbHelper.field_media_url, url);
        contentValues.put(DbHelper.field_extension, extension);

        long newId = 0;

        try {
            newId = App.getDb().insertOrThrow(DbHelper.T_MEDIA_CACHE, null, contentValues);
        } catch (Exception e) {
            Log.d(TAG, "DB INSERT to media_cache failed: " + e.getMessage());
        }

        return (int)newId;
    }

    /**
     * The id is assigned now and the row is written later by saveDelayedEntries(). Only id, url
     * and, when flagged, is360 are queued.
     */
    private static int addDelayed(String url, int[] flags) {
        long newId = getNextSequenceId();

        ContentValues contentValues = new ContentValues();
        contentValues.put(DbHelper.field_media_id, newId);
        contentValues.put(DbHelper.field_media_url, url);

        if (ArrayUtils.contains(flags, FLAG_360)) {
            contentValues.put(DbHelper.field_is_360, true);
        }

        delayedEntries.add(contentValues);

        return (int)newId;
    }

    public static int addDelayed(String externalUrl) {
        return addDelayed(externalUrl, null);
    }

    /**
     * All queued rows are written in one transaction. SQLiteDatabase.insert returns -1 instead of
     * throwing on a failed row, so one bad row does not undo the batch. The counter is taken first
     * only for the log message.
     */
    public static void saveDelayedEntries() {
        long startTime = System.nanoTime();

        int counter = delayedEntries.size();

        DbHelper.getDb().beginTransaction();

        try {
            for (ContentValues data : delayedEntries) {
                DbHelper.getDb().insert(DbHelper.T_MEDIA_CACHE, null, data);
            }

            // The queue and the id counter are reset only after every insert ran. On an
            // SQLiteException the queue is kept for a later call.
            delayedEntries = new ArrayList<>();
            lastMediaId = -1;

            DbHelper.getDb().setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            DbHelper.getDb().endTransaction();
        }

        Log.d(TAG, "saveDelayedEntries() TOTAL TIME FOR SAVING " + counter + " media items: " + Utils.duration(startTime));
    }

    /**
     * On the first call, or after a reset, the method reads MAX(id) and adds one; later calls just
     * increment in memory. For example, with MAX 41 the queued ids are 42, 43, 44. If the query
     * yields no row, lastMediaId stays -1 and that value is returned.
     */
    private static long getNextSequenceId() {
        if (lastMediaId > 0) {
            lastMediaId++;
        } else {
            Cursor cursor = App.getDb().query(DbHelper.T_MEDIA_CACHE,
                    new String[]{"MAX(" + DbHelper.field_media_id + ") as lastId"},
                    null,
                    null,
                    null,
                    null,
                    null);

            try {
                if (cursor.moveToFirst()) {
                    lastMediaId = cursor.getInt(0);
                    lastMediaId++;
                } else {
                    Log.e(TAG, "getNextSequenceId() query failed");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        return lastMediaId;
    }

    /**
     * Returns the ids in List.toString form, for example "[5, 6, 7]", with 0 for a failed insert.
     * A null list gives "[]".
     */
    public static String addList(List<String> externalUrls) {
        if (externalUrls == null) {
            return "[]";
        }
        Log.d(TAG, "addList(). size: " + externalUrls.size());

        List<Integer> ids = new ArrayList<>();

        for (String url : externalUrls) {
            ids.add(add(url, ""));
        }

        return ids.toString();
    }

    public static List<Integer> addListDelayed(List<String> externalUrls) {
        return addListDelayed(externalUrls, null);
    }

    /**
     * externalUrls must not be null, since it is iterated directly. The same flags apply to every
     * URL in the list.
     */
    public static List<Integer> addListDelayed(List<String> externalUrls, int[] flags) {
        List<Integer> ids = new ArrayList<>();

        for (String url : externalUrls) {
            ids.add(addDelayed(url, flags));
        }

        return ids;
    }

    /**
     * Caches the model. If not cached yet. Checks for internet and read & write permissions first.
     * Automatically checks if the object is already in the Db
     * @param callback notified about success or the error code, may be null
     */
    public void cache(CacheCallback callback) {
        // Calling isCached() also loads the row. An already cached model succeeds at once, without
        // checking the network or permissions.
        if (isCached()) {
            Log.d(TAG, "cache() allready cached to: " + getLocalFilePath());
            if (callback != null) callback.onSuccess();
        } else {
            int cachePossible = isCachingPossible();

            // The non-zero code is passed on unchanged, which is what MediaCacheBuilder branches
            // on.
            if (cachePossible > 0) {
                if (callback != null) {
                    callback.onFailure(cachePossible);
                }

                return;
            }

            checkDirExists();

            // For example, id 12 with extension "jpg" gives "12.jpg". getExtension() falls back to
            // "bad" when no extension can be found.
            final String fileName = String.valueOf(getMediaId()) + "." + getExtension();
            FileDataModel data = new FileDataModel();
            data.setFileName(fileName);
            data.setSourceURL(getExternalUrl());

            Log.d(TAG, "cache() fileName: " + fileName + " of " + getExternalUrl());

            // The fields are set and saved before the caller's onSuccess runs, so the caller
            // already sees isCached() as true.
            FileDownloader downloadTask = new FileDownloader(new CacheCallback() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "cache() downloadTask->onSuccess() for " + getExternalUrl());
                    setCacheTimestamp(TIMESTAMP_NOW);
                    localFileName = fileName;
                    isCached = true;
                    save();

                    if (callback != null) callback.onSuccess();
                }

                @Override
                public void onFailure(int errorCode) {
                    Log.d(TAG, "downloadTask->onFailure() for " + getExternalUrl());
                    if (callback != null) callback.onFailure(errorCode);
                }
            });

            downloadTask.execute(data);
        }
    }

    /**
     * A null list and a failed isCachingPossible() check both report onFinished(ERROR_NULL, 0)
     * without touching any model. Null entries are removed from the caller's own list. An empty
     * list gets onSuccess() and never onStarted(). Every model then reports to the same callback.
     */
    public static void cacheList(List<MediaModel> mediaList, CacheListCallback callback) {
        Log.d(TAG, "cacheList()");

        if (mediaList == null) {
            callback.onFinished(ERROR_NULL, 0);
            return;
        }

        int cachePossible = isCachingPossible();

        if (cachePossible > 0) {
            callback.onFinished(ERROR_NULL, 0);
            return;
        }

        mediaList.removeAll(Collections.singleton(null));
        // The total is set before any model starts, so the callback knows how many results to
        // expect.
        callback.setTotalCallbacks(mediaList.size());

        if (mediaList.size() == 0) {
            callback.onSuccess();
            return;
        }

        callback.onStarted();

        for (MediaModel model : mediaList) {
            model.cache(callback);
        }
    }

    /**
     * Caches the model. If not cached yet. Checks for internet and read & write permissions first.
     */
    @Deprecated
    public void cache() {
        cache(null);
    }

    public interface CacheCallback {
        public void onSuccess();
        public void onFailure(int errorCode);
    }

    public int getMediaId() {
        return mediaId;
    }

    /**
     * Like the other lazy getters, this triggers loadData() until the row has been found once.
     */
    private String getExternalUrl() {
        if (!isLoadedData()) {
            loadData();
        }

        return externalUrl;
    }

    public boolean isCached() {
        if (!isLoadedData()) {
            loadData();
        }

        return isCached;
    }

    private long getCacheTimestamp() {
        if (!isLoadedData()) {
            loadData();
        }

        return cacheTimestamp;
    }

    private void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    private void setExternalUrl(String externalUrl) {
        this.externalUrl = externalUrl;
    }

    /**
     * Stored as Unix time in seconds; the TIMESTAMP_NOW sentinel stands for the current time, and
     * any other argument, such as a stored value read back, is kept as given.
     */
    private void setCacheTimestamp(int cacheTimestamp) {
        if (cacheTimestamp == TIMESTAMP_NOW) {
            this.cacheTimestamp = System.currentTimeMillis() / 1000;
        } else {
            this.cacheTimestamp = cacheTimestamp;
        }
    }

    /**
     * Does not check the cached flag. While localFileName is null, string concatenation yields a
     * path ending in "/null".
     */
    public String getLocalFilePath() {
        return App.getExternalFilesDir() + "/" + getLocalFileName();
    }

    private String getLocalFileName() {
        if (!isLoadedData()) {
            loadData();
        }

        return localFileName;
    }

    private void setExtension(String extension) {
        this.extension = extension;
    }

    private boolean isLoadedData() {
        return isLoadedData;
    }

    public String getAnyUrl() {
        return isCached() ? getLocalFilePath() : getExternalUrl();
    }

    /**
     * Builds unloaded models from the parsed ids, with no database access.
     */
    public static List<MediaModel> getMediaList(String json) {
        List<Integer> idList = Utils.stringToIntegerList(json);
        List<MediaModel> mediaList = new ArrayList<>();

        for (Integer mediaId : idList) {
            mediaList.add(new MediaModel(mediaId));
        }

        return mediaList;
    }

    /**
     * Uncached media are fetched from the network through getURL().
     */
    public Drawable getDrawable() {
        Log.d(TAG, "getDrawable");
        if (this.isCached()) {
            return Drawable.createFromPath(getLocalFilePath());
        } else {
            return DrawableConverter.getDrawableFromUrl(getURL());
        }
    }

    /**
     * The result is kept after the first success. On MalformedURLException the field stays null,
     * so the next call tries again.
     */
    public URL getURL() {
        if (!isLoadedData()) {
            loadData();
        }

        if (url == null) {
            try {
                if (this.isCached()) {
                    url = new File(this.getLocalFilePath()).toURI().toURL();
                } else {
                    url = new URL(this.getExternalUrl());
                }
            } catch (MalformedURLException e) {
                Log.d(TAG, "getURL() failed to make URL object");
                e.printStackTrace();
            }
        }

        Log.d(TAG, "getURL(): " + url);
        return url;
    }

    /**
     * Unlike getURL(), the local path is parsed as given, with no file scheme added.
     */
    public Uri getUri() {
        Log.d(TAG, "getUri()");
        if (this.uri == null) {
            try {
                if (isCached()) {
                    this.uri = Uri.parse(getLocalFilePath());
                } else {
                    this.uri = Uri.parse(getExternalUrl());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Null when the row or its URL is missing.
        Log.d(TAG, "getUri: " + this.uri);
        return this.uri;
    }

    /**
     * Returns null below API 9. Otherwise it decodes the local file, or opens a blocking HTTP
     * connection on the calling thread. A null result covers IO errors and undecodable data.
     */
    public Bitmap getBitmap() {
        if (Build.VERSION.SDK_INT > 8) {
            if (!permissionsBuilt) {
                // allows the network download below to run on the calling thread
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                permissionsBuilt = true;
            }


            Bitmap bm = null;
            if (this.isCached()) {
                bm = BitmapFactory.decodeFile(this.getFile().getAbsolutePath());
            } else {
                try {
                    HttpURLConnection connection = (HttpURLConnection) this.getURL().openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    bm = BitmapFactory.decodeStream(input);
                } catch (IOException e) {
                    Log.d(TAG, "ERROR generating bitmap");
                    e.printStackTrace();
                }
            }

            return bm;
        }

        return null;
    }

    /**
     * If the row has not been loaded yet, the getExternalUrl() call loads it, but the loaded value
     * is then replaced by the URL-derived one. Loading first, as getType() does, keeps the stored
     * extension. The result, including "bad", is kept in the field.
     */
    private String getExtension() {
        if (Utils.isEmpty(extension)) {
            this.extension = Utils.getFileExtension(getExternalUrl());
        }

        if (Utils.isEmpty(this.extension)) {
            Log.d(TAG, "NO EXTENSION FOR FILE " + getMediaId());
            this.extension = "bad";
        }

        return extension;
    }

    /**
     * Returns null while the media is not cached, so callers must check isCached() first.
     */
    public File getFile() {
        if (isCached()) {
            return new File(getLocalFilePath());
        } else {
            Log.e(TAG, "ERROR getFile(): returning null because the media is not yet cached");
            return null;
        }
    }

    public interface OnBitmapPreparedListener {
        public void onPrepared(Bitmap bitmap);
        public void onError(int errorCode);
    }

    /**
     * Decodes the bitmap off the main thread. A null result reaches the listener in onPostExecute,
     * as ERROR_NO_INTERNET when offline and ERROR_OTHER otherwise.
     */
    private class FilePreparator extends AsyncTask<String, Void, Bitmap> {
        private final OnBitmapPreparedListener prepareListener;
        /**
         * Stays ERROR_OTHER unless the offline branch changes it. It is written in doInBackground
         * and read in onPostExecute.
         */
        private int errorCode = ERROR_OTHER;

        FilePreparator(OnBitmapPreparedListener prepareListener) {
            this.prepareListener = prepareListener;
        }

        protected Bitmap doInBackground(String... params) {
            if (isCached()) {
                Log.d(TAG, "preparing local file: " + getLocalFilePath());
                return BitmapFactory.decodeFile(getLocalFilePath());
            } else {
                // The network is checked only when the media is not cached; a cached file is
                // decoded offline.
                if (!InternetState.isNetworkAvailable(App.getAppContext())) {
                    Log.d(TAG, "No internet");
                    errorCode = ERROR_NO_INTERNET;
                    return null;
                }

                try {
                    URL url = new URL(getExternalUrl());
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    return BitmapFactory.decodeStream(input);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        protected void onPreExecute() {
        }

        // ON RESULT - pass the bitmap or the error to the listener
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            if (bitmap == null) {
                prepareListener.onError(errorCode);
            } else {
                prepareListener.onPrepared(bitmap);
            }
        }

        // PROGRESS
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * A new task is created each time because an AsyncTask instance can run only once.
     */
    public void prepareBitmap(OnBitmapPreparedListener prepareListener) {
        Log.d(TAG, "prepareBitmap()");
        new FilePreparator(prepareListener).execute();
    }

    /**
     * The network is checked first, so a device that is offline reports ERROR_NO_INTERNET even
     * when permissions are also missing. Both read and write permission must be granted.
     */
    public static int isCachingPossible() {
        if (!InternetState.isNetworkAvailable(App.getAppContext())) {
            Log.d(TAG, "No internet");
            return ERROR_NO_INTERNET;
        }

        int readPermission = ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (readPermission != PackageManager.PERMISSION_GRANTED ||
                writePermission != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Permissions not granted");
            return ERROR_NO_PERMISSIONS;
        }

        return 0;
    }

    /**
     * Null entries are skipped. The count includes models marked uncached even when deleting their
     * file failed.
     */
    public static void deleteCacheList(List<MediaModel> mediaList) {
        Log.d(TAG, "deleteCacheList()");
        if (mediaList == null) return;

        int counter = 0;
        for (MediaModel mediaModel : mediaList) {
            if (mediaModel != null && mediaModel.removeCache()) counter++;
        }

        Log.d(TAG, "deleteCacheList Deleted " + counter + " files from " + mediaList.size() + " objects");
    }

    public boolean removeCache() {
        // Read the row again: a model loaded before its file was cached still says uncached.
        loadData();
        if (isCached()) {
            // getFile() is non-null here because isCached() was just true. The result of the
            // delete is only logged, and the row is marked uncached either way.
            Log.d(TAG, "removeCache(): " + getFile().delete() + " for " + getAnyUrl());
            isCached = false;
            save();
            return true;
        } else {
            Log.d(TAG, "removeCache() not deleting because not cached ID " + getMediaId() + ", path: " + getAnyUrl());
            return false;
        }
    }

    /**
     * Not lazy: it reads false until loadData() or another getter has run.
     */
    public boolean is360() {
        return is360;
    }

    /**
     * Matching is case-sensitive: "png" gives TYPE_FOTO, while "PNG", "bad" or any unlisted
     * extension gives 0.
     */
    public int getType() {
        loadIfNeeded();

        switch (getExtension()) {
            case "mp4":
                return TYPE_VIDEO;

            case "jpg":
            case "jpeg":
            case "png":
                return TYPE_FOTO;

            case "gpx":
                return TYPE_GPS;

            default:
                return 0;
        }
    }

    private void loadIfNeeded() {
        if (!isLoadedData()) {
            loadData();
        }
    }

    /**
     * Reads only in-memory ids, so no model is loaded.
     */
    public static ArrayList<Integer> mediaToIdList(List<MediaModel> mediaList) {
        ArrayList<Integer> idList = new ArrayList<>();
        for (MediaModel media : mediaList) {
            idList.add(media.getMediaId());
        }

        return idList;
    }
}
