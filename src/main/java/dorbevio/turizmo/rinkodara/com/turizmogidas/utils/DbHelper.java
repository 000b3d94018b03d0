/*
 * Keeps one cached SQLiteOpenHelper for the "marsrutai_db" database, builds its schema by running
 * the SQL statements held in a raw resource, and can delete the database file.
 * getInstance(Context) takes the schema version from stored preferences before building the
 * helper, while getDb() goes through the no-argument getInstance(), which builds with
 * App.getAppContext() and whatever DB_VERSION holds. So the version only reaches the helper if
 * getInstance(Context) runs first. The upgrade and delete paths set the "db_ready" preference to
 * 0. The public static Strings hold the table and column names used in SQL.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("all")
public class DbHelper extends SQLiteOpenHelper{

    private static String TAG = "DbHelper";

    /**
     * Starts at 13; getInstance(Context) overwrites it with a version stored in preferences. A
     * value lower than the stored one makes opening fail through the default onDowngrade.
     */
    private static int DB_VERSION = 13;
    /**
     * Used both as the helper's file name and by Context.deleteDatabase, so the two always refer
     * to the same file.
     */
    private static final String DB_NAME = "marsrutai_db";

    /**
     * Shared by both getInstance overloads; deleteDatabase closes it and sets it to null, so the
     * next getInstance call builds a fresh helper.
     */
    public static DbHelper instance;

    /**
     * DB_VERSION is read only here, so changing it later has no effect on a helper that already
     * exists.
     */
    private DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Reads no preferences, so if this runs first the helper is built with the default version 13.
     */
    private static DbHelper getInstance() {
        if (instance == null)
            instance = new DbHelper(App.getAppContext());
        return instance;
    }

    /**
     * The stored version is read on every call, but it only reaches a helper when instance is
     * null, that is, on the first call or after deleteDatabase. For example, with 14 stored and a
     * file at version 13, the new helper's first open calls onUpgrade(db, 13, 14).
     */
    public static DbHelper getInstance(Context context) {
        // version is taken from the stored preferences, when one is stored:
        int storedVersion = UserPreferencesManager.getInstance(context).getUserPrefValue("DB_VERSION");
        // A stored value of 0 or less leaves DB_VERSION unchanged.
        if (storedVersion > 0) DB_VERSION = storedVersion;
        Log.d("DB instance: ", instance + ",  DB_VERSION: " + DB_VERSION);
        if (instance == null)
            instance = new DbHelper(context);
        return instance;
    }

    /**
     * The first call opens the file, which is when SQLiteOpenHelper runs onCreate or onUpgrade.
     */
    public static SQLiteDatabase getDb(){
        return getInstance().getWritableDatabase();
    }

    /**
     * Runs only when the file has no schema yet; it fills it from the databasev2 raw resource.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate()");
        //create tables:
        resetDatabaseFromFile(db, R.raw.databasev2);
    }

    /**
     * This is not a step-by-step migration: it runs the whole creation script again. Whether
     * existing tables are replaced depends on the statements in that script.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade() from V." + oldVersion + " to V." + newVersion);
        onCreate(db);
        // change Init flag if DB will be created:
        App.user.setUserPrefValue("db_ready", 0);
    }

    /**
     * The whole resource is read into one string, then each statement is run separately inside a
     * single transaction.
     */
    private static void resetDatabaseFromFile(SQLiteDatabase db, int resource) {
        Log.d(TAG, "resetDatabaseFromFile()");
        // Starts empty so that, if reading the resource fails, the matcher finds nothing and an
        // empty transaction is committed.
        String sql = "";
        InputStream in = null;
        try {
            //create tables:
            in = App.getAppContext().getResources().openRawResource(resource);
            // IOUtils.toString(InputStream) decodes the bytes with the platform default charset.
            sql = IOUtils.toString(in);
        } catch (IOException e) {
            Log.e(TAG, "Error loading init SQL from raw", e);
        } catch (SQLException e) {
            Log.e(TAG, "Error executing init SQL", e);
        } finally {
            IOUtils.closeQuietly(in);
        }
        //make db execute them one by one:
        Pattern p = Pattern.compile("([^;]+);$", Pattern.MULTILINE);
        Matcher m = p.matcher(sql);
        // One transaction for all statements makes the rebuild one batch write instead of a commit
        // per statement.
        db.beginTransaction();
        while (m.find()) {
            Log.d(TAG, "================");
            Log.d(TAG, "Executing query: " + m.group());
            SQLiteStatement stmt = db.compileStatement(m.group());
            try {
                // A statement that fails here is logged and skipped, and the loop goes on to the
                // next one.
                stmt.execute();
            } catch (SQLException e) {
                Log.e(TAG, "Error executing init SQL", e);
            }finally {
                // Closing each compiled statement releases it before the next one is compiled.
                stmt.clearBindings();
                stmt.close();
            }
        }
        IOUtils.closeQuietly(in);
        // This is reached after the loop whatever happened to the individual statements, so the
        // ones that succeeded are committed even if others failed.
        db.setTransactionSuccessful();
        db.endTransaction();
        Log.d(TAG, "finished creating tables");
    }

    /**
     * The order matters. The flag is cleared first, then the helper's open connection is closed
     * before the file is removed. Setting instance to null makes the next getInstance build a new
     * helper, whose first open runs onCreate on an empty file.
     */
    public static void deleteDatabase(Context ctx){
        Log.d(TAG, "deleteDatabase()");
        // change Init flag if DB will be created:
        App.user.setUserPrefValue("db_ready", 0);
        // delete db, after closing the cached helper's connection to it:
        if (instance != null) instance.close();
        ctx.deleteDatabase(DB_NAME);
        instance = null;
    }

    // ========================================= bendros lenteles: =================================
    // new_cities table:
    public static String T_CITIES = "new_cities";
    /**
     * The constants below hold table and column names. Several column names, such as "name" and
     * "thumb_res_id", appear in more than one table, so a constant names a column only together
     * with its table.
     */
    public static String cities_id = "city_id";
    public static String cities_name = "name";
    public static String cities_photo_res_id = "photo_res_id";
    public static String cities_thumb_res_id = "thumb_res_id";

    // new_poi_categories table:
    public static String T_POI_CATS = "new_poi_categories";
    /**
     * "_id" is the row id column name that Android's CursorAdapter requires.
     */
    public static String cat_row_id = "_id";
    public static String cat_id = "cat_id";
    public static String cat_name = "name";
    public static String cat_icon_name = "icon_name";
    public static String cat_type = "cat_type";
    public static String cat_thumb_res_id = "thumb_res_id";

    // new_media_cache table:
    public static String T_MEDIA_CACHE = "new_media_cache";
    public static String field_media_id = "media_id";
    public static String field_media_url = "url";
    public static String field_extension = "extension";
    public static String field_is_cached = "is_cached";
    public static String field_media_file_name = "file_name";
    public static String field_is_360 = "is_360";
    public static String field_media_timestamp = "timestamp";


    // ========================================= šviesos maršrutai: =================================
     // new_routes table:
    public static String T_ROUTES = "new_routes";
    public static String routes_id = "route_id";
    public static String routes_name = "name";
    public static String routes_description = "description";
    public static String routes_start_lat = "start_lat";
    public static String routes_start_lng = "start_lng";
    public static String routes_distance = "distance";
    public static String routes_duration = "duration";
    public static String routes_travel_type = "travel_type";
    public static String routes_difficulty = "difficulty";
    public static String routes_surface_asphalt = "surface_asphalt";
    public static String routes_surface_gravel = "surface_gravel";
    public static String routes_surface_forest = "surface_forest";
    public static String routes_surface_singletrack = "surface_singletrack";
    public static String routes_gpx_res_id = "gpx_res_id";
    public static String routes_audio_res_id = "audio_res_id";
    public static String routes_photos_res_ids = "photos_res_ids";
    public static String routes_share_url = "share_url";
    public static String routes_thumb_res_id = "thumb_res_id";
    public static String routes_user_thumb_vote = "user_thumb_vote";
    public static String routes_thumb_rate = "thumb_rate";
    public static String routes_is_cached = "is_cached";
    public static String routes_download_data_size = "download_data_size";
    public static String routes_position = "position";

    // new_route_pois table:
    public static String T_ROUTE_POIS = "new_route_pois";
    public static String rp_route_id = "route_id";
    public static String rp_order_nr = "order_nr";
    public static String rp_poi_id = "poi_id";
    public static String rp_geofence_radius = "geofence_radius";


    // ========================================= poi: =================================
    // new_pois table:
    public static String T_POIS = "new_pois";
    public static String pois_city_id = "city_id";
    public static String pois_poi_id = "poi_id";
    public static String pois_cat_id = "cat_id";
    public static String pois_name = "name";
    public static String pois_description = "description";
    /**
     * The column value is "description_html"; it differs from the constant's name.
     */
    public static String pois_description_tml = "description_html";
    public static String pois_address = "address";
    public static String pois_phone = "phone";
    public static String pois_email = "email";
    public static String pois_url = "url";
    public static String pois_share_url = "share_url";
    public static String pois_lat = "lat";
    public static String pois_lng = "lng";
    public static String pois_visit_time = "visit_time";
    public static String pois_photo360_res_ids = "photo360_res_ids";
    public static String pois_photos_res_id = "photo_res_ids";
    public static String pois_video360_res_ids = "video360_res_ids";
    public static String pois_video_res_ids = "video_res_ids";
    public static String pois_audio_res_id = "audio_res_id";
    public static String pois_thumb_res_id = "thumb_res_id";
    public static String pois_tripadvisor_rate = "tripadvisor_rate";
    public static String pois_thumb_rate = "thumb_rate";
    public static String pois_user_thumb_vote = "user_thumb_vote";
    public static String pois_is_cached = "is_cached";
    public static String pois_download_data_size = "download_data_size";
    public static String pois_ar_content_ids = "ar_content_ids";

    // new_ar_content table:
    public static String T_AR_CONTENT = "new_ar_content";
    /**
     * This table's longitude column is "lon", while the POI table uses "lng".
     */
    public static String ar_id = "id";
    public static String ar_title = "title";
    public static String ar_type = "type";
    public static String ar_media_id = "media_id";
    public static String ar_lat = "lat";
    public static String ar_lon = "lon";
    public static String ar_altitude = "altitude";

    // new_mytrips table:
    public static String T_MYTRIPS = "new_mytrips";
    /**
     * Each trip row has two ids: one assigned in the app and one from the server. The version,
     * hash and last_update columns go with them.
     */
    public static String trip_id_app = "trip_id_app";
    public static String trip_id_server = "trip_id_server";
    public static String trip_version = "version";
    public static String trip_hash = "trip_hash";
    public static String trip_last_update = "last_update";
    public static String trip_user_id = "user_id";
    public static String trip_name = "name";
    /**
     * One column holds the trip's POI ids; its value is "poi_ids_array".
     */
    public static String trip_pois = "poi_ids_array";
    public static String trip_gpx_res_id = "gpx_res_id";

    // ================================= game: =============================
    // game table:
    public static String T_GAMES = "new_games";
    public static String games_game_id = "game_id";
    public static String games_name = "name";
    public static String games_description = "description";
    public static String games_travel_type = "travel_type";
    public static String games_start_lat = "start_lat";
    public static String games_start_lng = "start_lng";
    public static String games_difficulty = "difficulty";
    public static String games_distance = "distance";
    public static String games_duration = "duration";
    public static String games_photo_res_id = "photo_res_id";
    public static String games_city_id = "city_id";
    public static String games_order_nr = "order_nr ";
    public static String games_data_size = "data_size";
    public static String games_is_cached = "is_cached";

    // game tasks table:
    public static String T_GAME_TASKS = "new_game_tasks";
    /**
     * Rows here are tied to new_games through game_id and ordered within a game by order_nr.
     */
    public static String game_tasks_game_id = "game_id";
    public static String game_tasks_task_id = "task_id";
    public static String game_tasks_order_nr = "order_nr";
    public static String game_tasks_type = "type";
    public static String game_tasks_text = "text";
    public static String game_tasks_help_text = "help_text";
    public static String game_tasks_appendix_text = "appendix_text";
    public static String game_tasks_photo_res_id = "photo_res_id";
    public static String game_tasks_help_photo_res_id = "help_photo_res_id";
    public static String game_tasks_lat = "lat";
    public static String game_tasks_lng = "lng";
    public static String game_tasks_radius = "radius";
    public static String game_tasks_audio_res_id = "audio_res_id";
    /**
     * Each task row stores its own track, and the show_* columns below are flags for what is
     * displayed for that task.
     */
    public static String game_tasks_track = "track";
    public static String game_tasks_show_task_marker = "show_task_marker";
    public static String game_tasks_show_task_track = "show_task_track";
    public static String game_tasks_show_finished_track = "show_finished_track";
    public static String game_tasks_show_full_photo = "show_full_photo";
    public static String game_tasks_show_left_task_distance = "show_left_task_distance";
    public static String game_tasks_help_poi_id = "help_poi_id";
    public static String game_tasks_question_type = "question_type";
    public static String game_tasks_answer_type = "answer_type";
    public static String game_tasks_correct_option = "correct_option";
    public static String game_tasks_correct_qr_value = "correct_qr_value";
    public static String game_tasks_option = "option";



}
