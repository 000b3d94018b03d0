/*
 * Maps one game from the API's JSON through Gson and stores a list of games in the local database.
 * saveGamesList builds one games-table row per game, swapping the photo URL for the id that
 * MediaModel.addDelayed returns. Inside the same loop it hands each game's tasks to
 * GameTask.saveTaskList, which commits them in their own transaction before any game row is
 * written. After the loop it flushes the queued media entries, then writes all game rows in one
 * transaction with replace.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.api.response_models.games;

import android.content.ContentValues;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class Game {
    private static String TAG = "Game";

    @Expose
    @SerializedName("game_id")
    public Integer game_id;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("order_nr")
    public Integer orderNr;

    @Expose
    @SerializedName("description")
    public String description;

    @Expose
    @SerializedName("photo_url")
    public String photoUrl;

    @Expose
    @SerializedName("duration")
    public Integer duration;

    @Expose
    @SerializedName("distance")
    public Integer distance;

    @Expose
    @SerializedName("difficulty")
    public Integer difficulty;

    @Expose
    @SerializedName("travel_type")
    public String travelType;

    @Expose
    @SerializedName("city_id")
    public Integer cityId;

    @Expose
    @SerializedName("start_lat")
    public Double startLat;

    @Expose
    @SerializedName("start_lng")
    public Double startLng;

    @Expose
    @SerializedName("download_data_size")
    public Long downloadDataSize;

    @Expose
    @SerializedName("games_is_cached")
    public String gameIsCached;

    @Expose
    @SerializedName("tasks")
    public List<GameTask> tasks;

    public static void saveGamesList(List<Game> gameList) {

        ArrayList<ContentValues> values = new ArrayList<>();
        long startTime;
        startTime = System.nanoTime();

        for (Game game : gameList) {
            // Stays null when photoUrl is empty, so the photo resource column is written as null
            // rather than left out.
            Integer gameIconId = null;
            if (!Utils.isEmpty(game.photoUrl)) {
                gameIconId = MediaModel.addDelayed(game.photoUrl);
            }

            ContentValues fields = new ContentValues();

            fields.put(DbHelper.games_game_id, game.game_id);
            fields.put(DbHelper.games_name, game.name);
            fields.put(DbHelper.games_order_nr, game.orderNr);
            fields.put(DbHelper.games_description, game.description);
            fields.put(DbHelper.games_city_id, game.cityId);
            fields.put(DbHelper.games_start_lat, game.startLat);
            fields.put(DbHelper.games_start_lng, game.startLng);
            fields.put(DbHelper.games_duration, game.duration);
            fields.put(DbHelper.games_distance, game.distance);
            fields.put(DbHelper.games_difficulty, game.difficulty);
            fields.put(DbHelper.games_photo_res_id, gameIconId);
            fields.put(DbHelper.games_travel_type, game.travelType);
            fields.put(DbHelper.games_data_size, game.downloadDataSize);
            // The cached flag is a String and is stored exactly as received, with no conversion to
            // 0 or 1.
            fields.put(DbHelper.games_is_cached, game.gameIsCached);

            // Only the game row is queued here; the tasks saved next are committed at once by
            // saveTaskList, so they can exist even if the game rows below are later rolled back.
            values.add(fields);
            // TASKS
            GameTask.saveTaskList(game.tasks, game.game_id); // save tasks
        }

        Log.d(TAG, "save(): prepared data in " + Utils.duration(startTime));

        // Must run after the loop, because the icon ids put into the rows above only refer to
        // media entries that are queued until this flush.
        MediaModel.saveDelayedEntries(); // save all delayed media entries
        // Restarting the timer makes the closing log line measure only the database write, not the
        // preparation.
        startTime = System.nanoTime();

        // PUT INTO DATABASE
        DbHelper.getDb().beginTransaction(); // start adding games
        try {
            // replace inserts each row, and a row that conflicts with an existing one on a unique
            // key replaces it, so saving the same list again updates rows instead of failing.
            for (ContentValues fields : values) {
                DbHelper.getDb().replace(DbHelper.T_GAMES, null, fields);
            }

            // Without this mark, endTransaction in the finally block rolls back every game row
            // written in the loop.
            DbHelper.getDb().setTransactionSuccessful();

        } catch (SQLiteException e) {
            // The error is only logged and not rethrown, so the caller cannot tell that no game
            // rows were kept.
            Log.d(TAG, "DB ERROR saving GAME data: " + e.getMessage());

        } finally {
            // Runs on success and on failure, so the transaction is always closed; it commits only
            // if it was marked successful above.
            DbHelper.getDb().endTransaction();
            Log.d(TAG, "save(): finished saving Games in " + Utils.duration(startTime));
        }
    }
}
