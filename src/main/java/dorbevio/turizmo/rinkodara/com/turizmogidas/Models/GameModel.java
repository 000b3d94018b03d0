/*
 * Represents one game row from the games table together with the tasks and media that belong to
 * it. A caller gets a model through getOne, or sets an id and calls loadData, which copies the row
 * into fields through setLoadResults. Tasks are queried on the first getTasks call and then kept
 * in memory. getAllMedia gathers the game photo and the media of each task. cache and deleteCache
 * hand that list to MediaModel and then record the new cached flag with save, which writes back
 * only that one column.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyTime;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GameModel {

    private static String TAG                   = "GameModel";
    public static String GAME_ID                = "game_id";
    /**
     * Order here fixes the cursor indices used by setLoadResults: index 0 is the game id and index
     * 13 the cached flag. Adding, removing or reordering an entry here must be matched there.
     */
    static String[] selectColumns   = new String[]{                       // keep names the same as in DB Helper
            DbHelper.games_game_id,
            DbHelper.games_name,
            DbHelper.games_description,
            DbHelper.games_order_nr,
            DbHelper.games_city_id,
            DbHelper.games_start_lat,
            DbHelper.games_start_lng,
            DbHelper.games_duration,
            DbHelper.games_distance,
            DbHelper.games_difficulty,
            DbHelper.games_photo_res_id,
            DbHelper.games_travel_type,
            DbHelper.games_data_size,
            DbHelper.games_is_cached
    };

    static String selectTables  = DbHelper.T_GAMES;


    /**
     * Set true only by a successful loadData and never reset, so a model that loaded once stays
     * marked as loaded.
     */
    private boolean isLoaded = false;
    private Integer gameID;
    private String name;
    private String description;
    /**
     * Starts at 0 so that getPhotoMedia builds no MediaModel until a positive id has been loaded.
     */
    private Integer photosResId = 0;
    private Integer orderNr;
    private Integer cityId;
    private Double startLat;
    private Double startLng;
    private Integer duration;
    private Integer distance;
    private Integer difficulty;
    private String travelType;
    private Long dataSize;
    private boolean isCached;
    /**
     * Built lazily by getPhotoMedia and reused on later calls.
     */
    private MediaModel photoMedia;

    // related data. Keeping as caches to avoid querying several times from database
    // Initialize on demand using get functions
    private LinkedList<GameQuestionModel> questions;

    public GameModel () {
    }

    /**
     * Only stores the id; nothing is read from the database until loadData is called.
     */
    public GameModel(int gameId) {
        Log.d(TAG, "GameModel()");
        setGameID(gameId);
    }


    /**
     * Returns a filled model, or null when no games row matches the id or reading the row failed,
     * so callers must check for null.
     */
    public static GameModel getOne(int gameId) {
        GameModel gm = new GameModel();
        gm.setGameID(gameId);
        if (gm.loadData()) {
            return gm;
        }
        return null;
    }




    // !---------------------------- Db LOAD DATA
    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * Queries the row whose id equals getGameID and copies it in through setLoadResults. Returns
     * false when no row matches or a SQLiteException is raised while reading. Once the query has
     * returned, the cursor is closed in finally.
     */
    public boolean loadData() {
        Log.d(TAG, "loadGameData(" + this.getGameID() + ")");
        SQLiteDatabase db = App.getDb();
        Cursor cursor = db.query(this.selectTables, this.selectColumns,
                DbHelper.games_game_id + " = " + this.getGameID(), null, null, null, null);
        try {
            // moveToFirst is false for an empty result, which leaves isLoaded unchanged.
            if (cursor.moveToFirst()) {
                this.setLoadResults(cursor);
                isLoaded = true;
            }
        } catch (SQLiteException e) {
            Log.d(TAG, "Query ERROR loadGameData(): " + e.getMessage());
        } finally {
            cursor.close();
        }


        return isLoaded;
    }



    /**
     * Reads the columns by position in the order of selectColumns, so the cursor must already
     * point at a row that carries those columns in that order.
     */
    public void setLoadResults(Cursor cursor) {
        this.setGameID(cursor.getInt(0));
        this.setName(cursor.getString(1));
        this.setDescription(cursor.getString(2));
        this.setOrderNr(cursor.getInt(3));
        this.setCityId(cursor.getInt(4));
        this.setStartLat(cursor.getDouble(5));
        this.setStartLng(cursor.getDouble(6));
        this.setDuration(cursor.getInt(7));
        this.setDistance(cursor.getInt(8));
        this.setDifficulty(cursor.getInt(9));
        this.setPhotosResId(cursor.getInt(10));
        this.setTravelType(cursor.getString(11));
        this.dataSize = cursor.getLong(12);
        // The flag is stored as an integer, and any value above 0 counts as cached: 1 gives true
        // and 0 gives false.
        this.setIsCached(cursor.getInt(13) > 0);
    }
    // !---------------------------- End Db LOAD DATA


    // !---------------------------- CACHE
    public void deleteCache() {
        Log.d(TAG, "deleteCache()");
        MediaModel.deleteCacheList(getAllMedia(true));
        setIsCached(false);
        save();
    }

    /**
     * Forwards start and progress events to the caller unchanged. The flag is set and saved only
     * when MediaModel reports onFinished, so it stays false on any other outcome.
     */
    public void cache(final CacheListCallback callback) {
        Log.d(TAG, "Cache()");
        // Captured so that the anonymous callback can reach this model.
        final GameModel game = this;
        MediaModel.cacheList(getAllMedia(true), new CacheListCallback() {
            @Override
            public void onStarted() {
                callback.onStarted();
            }

            @Override
            public void onProgressChange(int index, float mProgress) {
                callback.onProgressChange(index, mProgress);
            }

            @Override
            public void onFinished(int index, float mProgress) {
                Log.d(TAG, "onFinished()");
                // The flag is set and saved before the caller's onFinished runs, so the caller
                // already sees the updated row.
                game.setIsCached(true);
                game.save();
                callback.onFinished(index, mProgress);
            }
        });
    }

    /**
     * Adds the game photo first, then each task's media in task order; getTasks loads the tasks if
     * they are not cached yet.
     */
    public List<MediaModel> getAllMedia(boolean cached) {
        List<MediaModel> items = new ArrayList<>();
        items.add(this.getPhotoMedia());
        for (GameQuestionModel task : this.getTasks()) {
            items.addAll(task.getAllMedia());
        }
        // The media getters return null when no resource id is set, and removing the singleton
        // null drops every such entry, so MediaModel receives only real items.
        items.removeAll(Collections.singleton(null));

        return items;
    }


    // !---------------------------- END CACHE

    // !---------------------------- DATABASE SAVING

    public void save() {
        Log.d(TAG, "save()");
        // Only the cached flag is written; other fields changed in memory are not persisted.
        ContentValues cv = new ContentValues();
        cv.put(DbHelper.games_is_cached, this.isCached());
        // The update runs inside a transaction. endTransaction in finally commits only if
        // setTransactionSuccessful was reached, so an SQLiteException from update rolls the change
        // back.
        DbHelper.getDb().beginTransaction();
        try {
            App.getDb().update(selectTables, cv, DbHelper.games_game_id + "=?", new String[] { String.valueOf(this.getGameID())});
            DbHelper.getDb().setTransactionSuccessful();
            Log.d(TAG, "Game saved succesfully");
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            DbHelper.getDb().endTransaction();
        }
    }
    // !---------------------------- END DATABASE SAVING


    public void setPhotosResId(int id) {
        this.photosResId = id;
    }

    /**
     * Creates the MediaModel on the first call when photosResId is positive and returns null
     * otherwise.
     */
    public MediaModel getPhotoMedia() {
        if (this.photoMedia == null && this.photosResId > 0) {
            this.photoMedia = new MediaModel(this.photosResId);
        }
        return this.photoMedia;
    }
    public boolean isCached() {
        return this.isCached;
    }


    // ----------------------------------------------------- Getters and Setters

    public Integer getGameID() {
        return gameID;
    }

    public void setGameID(Integer gameID) {
        this.gameID = gameID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getPhotosResId() {
        return photosResId;
    }

    public void setPhotosResId(Integer resId) {
        this.photosResId = resId;
    }


    public Integer getOrderNr() {
        return orderNr;
    }

    public void setOrderNr(Integer orderNr) {
        this.orderNr = orderNr;
    }

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public Double getStartLat() {
        return startLat;
    }

    public void setStartLat(Double startLat) {
        this.startLat = startLat;
    }

    public Double getStartLng() {
        return startLng;
    }

    public void setStartLng(Double startLng) {
        this.startLng = startLng;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getDistance() {
        return distance;
    }

    /**
     * Divides by 1000 and formats with at most one decimal digit: 2340 gives 2.34, shown as "2.3",
     * and 3000 gives "3". A value of 0 or less gives an empty string. DecimalFormat uses the
     * decimal separator of the default locale.
     */
    public String getFormatedDistance() {
        Log.d(TAG, "getFormatedDistance for: " + this.getDistance());
        if (this.getDistance() <= 0) {
            return "";
        }
        return new DecimalFormat("0.#").format(this.getDistance() / 1000.0);
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public Integer getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Integer difficulty) {
        this.difficulty = difficulty;
    }

    public String getTravelType() {
        return travelType;
    }

    public void setTravelType(String travelType) {
        this.travelType = travelType;
    }



    /**
     * Parses the description as HTML into styled text for display.
     */
    public Spanned getHtmlDescription() {
        return Html.fromHtml(this.getDescription());
    }


    /**
     * Returns an empty string for a duration of 0 or less; otherwise PrettyTime formats the stored
     * duration in its full format.
     */
    public String getPrettyTime() {
        if (this.getDuration() <= 0) {
            return "";
        }
        PrettyTime pt = new PrettyTime();
        pt.setFormat(PrettyTime.FULL_FORMAT);
        return pt.getDurationString(this.getDuration());
    }






    /**
     * Returns the cached list when there is one. Otherwise it queries every task row for this game
     * id, builds one GameQuestionModel per row and keeps the list. No ORDER BY is given, so rows
     * keep the order the query returns. If an exception stops the loop, the rows read so far stay
     * cached and later calls return them without querying again.
     */
    public LinkedList<GameQuestionModel> getTasks() {

        Log.d(TAG, "getTasks() for gameId: " + this.getGameID());
        if (this.questions != null) {
            return this.questions;
        }

        this.questions = new LinkedList<>();
        SQLiteDatabase db = App.getDb();
        Cursor cursor = db.query(GameQuestionModel.selectTables, GameQuestionModel.selectColumns,
                DbHelper.game_tasks_game_id + "=" + this.getGameID(), null, null, null, null);
        Log.d(TAG, "Running query");
        try {
            while (cursor.moveToNext()) {
                Log.d(TAG, "Prideta taskas: ");
                GameQuestionModel task = new GameQuestionModel();
                task.setLoadResults(cursor);
                this.questions.add(task);
            }
        } catch (Exception e) {
            Log.d(TAG, "Query ERROR in getTasks: " + e.getMessage());
        } finally {
            cursor.close();
        }

        Log.d(TAG, "RETURN questions of size " + this.questions.size());

        return this.questions;
    }

    /**
     * Linear search over getTasks. equals compares the boxed ids by value. Returns null when no
     * task matches.
     */
    public GameQuestionModel getQuestion(Integer questionId) {
        for (GameQuestionModel task : this.getTasks()) {
            if (task.getTaskID().equals(questionId)) {
                return task;
            }
        }
        return null;
    }


    public void setIsCached(boolean isCached) {
        this.isCached = isCached;
    }

    /**
     * Returns the value read from the data size column, unchanged.
     */
    public Long getDataSizeKb() {
        return this.dataSize;
    }
}
