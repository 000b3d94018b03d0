/*
 * Maps one step of a game from JSON and stores a game's steps in the tasks table. saveTaskList
 * builds one row per task, tagged with the game id from the caller. It writes common columns
 * first, then type-specific columns chosen by type "route" or "quiz"; any other type gets only the
 * common columns. Media URLs are queued through MediaModel.addDelayed and their ids stored, the
 * queue is flushed, and then all rows are written in one transaction. Game.saveGamesList calls it
 * once per game.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.api.response_models.games;

import android.content.ContentValues;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameQuestionModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GameTask {
    private static String TAG = "GameTask";

    /**
     * The switch in saveTaskList compares the task type against these two values; a type matching
     * neither is still saved, only without route or quiz columns.
     */
    private static final String TYPE_ROUTE = "route";
    private static final String TYPE_QUIZ = "quiz";

    /**
     * With no SerializedName, Gson reads this and the other unannotated fields from the JSON key
     * equal to the field name.
     */
    @Expose
    public String type;

    @Expose
    public GameHelp help;

    @Expose
    public GameQuestion question;

    @Expose
    @SerializedName("show_left_task_distance")
    public Boolean showLeftTaskDistance;

    @Expose
    @SerializedName("show_finished_track")
    public Boolean showFinishedTrack;

    @Expose
    @SerializedName("show_task_track")
    public Boolean showTaskTrack;

    @Expose
    @SerializedName("show_task_marker")
    public Boolean showTaskMarker;

    @Expose
    @SerializedName("order_nr")
    public Integer orderNr;

    @Expose
    public Double lat;

    @Expose
    public Double lng;

    @Expose
    public String text;

    @Expose
    public String track;

    @Expose
    public Integer radius;

    @Expose
    public GameAnswer answer;


    public static void saveTaskList (List<GameTask> taskList, Integer gameId){
        Log.d(TAG, "saveTaskList()");

        ArrayList<ContentValues> valuesList = new ArrayList<>();
        long startTime = System.nanoTime();

        for(GameTask task: taskList){
            ContentValues fields = new ContentValues();

            // The game id comes from the caller, not the task, and is what links every task row to
            // its game.
            fields.put(DbHelper.game_tasks_game_id, gameId);
            fields.put(DbHelper.game_tasks_order_nr, task.orderNr);
            fields.put(DbHelper.game_tasks_type, task.type);

            // With no help the three help columns are left out of the row, so the table's defaults
            // apply when the row is inserted.
            if (task.help != null){
                Integer helpPhotoResId = null;
                if(!Utils.isEmpty(task.help.photoUrl)){
                    helpPhotoResId = MediaModel.addDelayed(task.help.photoUrl);
                }
                fields.put(DbHelper.game_tasks_help_text, task.help.text);
                fields.put(DbHelper.game_tasks_help_photo_res_id, helpPhotoResId);
                fields.put(DbHelper.game_tasks_help_poi_id, task.help.poiId);
            }

            // The appendix text is written for every task type, not just quizzes.
            fields.put(DbHelper.game_tasks_appendix_text, task.answer != null ? task.answer.appendixText : null);

            Log.d(TAG, "Saving task.type: " + task.type + ", text: " + task.text);

            switch(task.type){
                case TYPE_ROUTE:
                    fields.put(DbHelper.game_tasks_text, task.text);
                    fields.put(DbHelper.game_tasks_lat, task.lat);
                    fields.put(DbHelper.game_tasks_lng, task.lng);

                    // The four display flags become 1 only when true; false and null both give 0,
                    // so showTaskTrack = null stores 0.
                    fields.put(DbHelper.game_tasks_show_finished_track, task.showFinishedTrack != null && task.showFinishedTrack ? 1: 0);
                    fields.put(DbHelper.game_tasks_show_task_track, task.showTaskTrack != null && task.showTaskTrack ? 1: 0);
                    fields.put(DbHelper.game_tasks_show_task_marker, task.showTaskMarker != null && task.showTaskMarker ? 1: 0);
                    fields.put(DbHelper.game_tasks_show_left_task_distance, task.showLeftTaskDistance != null && task.showLeftTaskDistance ? 1: 0);

                    fields.put(DbHelper.game_tasks_track, task.track);
                    fields.put(DbHelper.game_tasks_radius, task.radius);

                    break;
                case TYPE_QUIZ:
                    Integer photoResId = null, audioResId = null;
                    // A photo or audio id is queued only when the question exists and its URL is
                    // not empty; otherwise that column is written as null.
                    if(task.question != null && !Utils.isEmpty(task.question.photoUrl)){
                        photoResId = MediaModel.addDelayed(task.question.photoUrl);
                    }
                    if(task.question != null && !Utils.isEmpty(task.question.audioUrl)){
                        audioResId = MediaModel.addDelayed(task.question.audioUrl);
                    }

                    fields.put(DbHelper.game_tasks_photo_res_id, photoResId);
                    fields.put(DbHelper.game_tasks_audio_res_id, audioResId);
                    // For a quiz the question's text goes into the same text column that a route
                    // fills from task.text.
                    fields.put(DbHelper.game_tasks_text, task.question != null ? task.question.text: null);
                    fields.put(DbHelper.game_tasks_question_type, task.question != null ? task.question.type: null);
                    fields.put(DbHelper.game_tasks_show_full_photo, task.question != null && task.question.showFullPhoto != null && task.question.showFullPhoto ? 1: 0);

                    fields.put(DbHelper.game_tasks_answer_type, task.answer != null ? task.answer.type : null);

                    if (task.answer != null && task.answer.options != null) {
                        Log.d("ANSWERS", task.answer.options.toString());
                        // always four option columns; photo options are stored as media resource ids
                        for (int ind = 0; ind < 4; ind++){
                            // The column name is the option prefix with the index appended, so ind
                            // 0 to 3 gives the four columns prefix0 to prefix3; text options are
                            // stored as given.
                            if (task.answer.type.equals(GameQuestionModel.ANSWER_TYPE_PHOTO)){
                                Integer answerId = null;
                                // An empty photo option stores null in its column instead of
                                // queuing a media entry.
                                if (!Utils.isEmpty(task.answer.options.get(ind))){
                                    answerId = MediaModel.addDelayed(task.answer.options.get(ind));
                                }
                                fields.put(DbHelper.game_tasks_option + ind, answerId);
                            }else{
                                fields.put(DbHelper.game_tasks_option + ind, task.answer.options.get(ind));
                            }
                        }
                    }

                    // The correct option index and the expected QR value are both stored when an
                    // answer exists, whichever answer type it is.
                    fields.put(DbHelper.game_tasks_correct_option, task.answer != null ? task.answer.correctOption: null);
                    fields.put(DbHelper.game_tasks_correct_qr_value, task.answer != null ? task.answer.correctQRValue: null);

                    break;
            }

            // Added whatever the type, so a task with an unmatched type still gets a row with its
            // common columns.
            valuesList.add(fields);
        }

        Log.d(TAG, "save(): prepared data in " + Utils.duration(startTime));

        // Runs after every addDelayed call in the loop, so each photo, audio and option id written
        // into the rows refers to a media entry saved here.
        MediaModel.saveDelayedEntries(); // save all delayed media entries
        // Restarted so the last log line times only the database write.
        startTime = System.nanoTime();

        // PUT INTO DATABASE
        DbHelper.getDb().beginTransaction(); // start adding tasks

        // All of this game's tasks go in one transaction, so either they are all kept or none are.
        try{
            for (ContentValues fields : valuesList) {
                // replace inserts each row and replaces an existing one that conflicts on a unique
                // key, so saving the same tasks again does not fail.
                DbHelper.getDb().replace(DbHelper.T_GAME_TASKS, null, fields);
            }

            // If an exception skips this line, endTransaction rolls back every task row of this
            // call.
            DbHelper.getDb().setTransactionSuccessful();

        } catch (SQLiteException e) {
            // The error is logged and swallowed, so Game.saveGamesList carries on and goes on to
            // save the game rows.
            Log.d(TAG, "DB ERROR saving GAME data: " + e.getMessage());

        } finally {
            // Always closes the transaction; it commits only when it was marked successful.
            DbHelper.getDb().endTransaction();
            Log.d(TAG, "save(): finished saving Games in " + Utils.duration(startTime));
        }
    }
}
