/*
 * Holds one task row of a game. GameModel.getTasks fills it through setLoadResults, and its
 * resource ids become MediaModel objects on demand. Quiz options come from four option columns;
 * when the answer type is photo, each option is read as a media id and gets its own MediaModel.
 * getAllMedia gathers the audio, photo, help photo, photo options and, for a positive help POI id,
 * that POI's media, so that GameModel can cache or delete them. For route tasks the destination
 * LatLng is built once from lat and lon.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.database.Cursor;
import android.util.Log;

import com.mapbox.mapboxsdk.geometry.LatLng;

import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GameQuestionModel {

    private static String TAG = "GameQuestionModel";
    /**
     * Order fixes the cursor indices in setLoadResults: 0 is the task id, 17 the answer type, 23
     * the help POI id, and 24 to 27 are option0 to option3.
     */
    static String[] selectColumns   = new String[]{
            DbHelper.game_tasks_task_id,
            DbHelper.game_tasks_game_id,
            DbHelper.game_tasks_order_nr,
            DbHelper.game_tasks_type,
            DbHelper.game_tasks_text,
            DbHelper.game_tasks_lat,
            DbHelper.game_tasks_lng,
            DbHelper.game_tasks_show_finished_track,
            DbHelper.game_tasks_show_task_track,
            DbHelper.game_tasks_show_task_marker,
            DbHelper.game_tasks_show_left_task_distance,
            DbHelper.game_tasks_track,
            DbHelper.game_tasks_radius,
            DbHelper.game_tasks_question_type,
            DbHelper.game_tasks_photo_res_id,
            DbHelper.game_tasks_show_full_photo,
            DbHelper.game_tasks_audio_res_id,
            DbHelper.game_tasks_answer_type,
            DbHelper.game_tasks_correct_option,
            DbHelper.game_tasks_correct_qr_value,
            DbHelper.game_tasks_appendix_text,
            DbHelper.game_tasks_help_text,
            DbHelper.game_tasks_help_photo_res_id,
            DbHelper.game_tasks_help_poi_id,
            DbHelper.game_tasks_option +"0",
            DbHelper.game_tasks_option +"1",
            DbHelper.game_tasks_option +"2",
            DbHelper.game_tasks_option +"3",
    };
    /**
     * Compared against the type column; tasks of TYPE_NAVIGATION skip option parsing.
     */
    public static String TYPE_QUIZ            = "quiz";
    public static String TYPE_NAVIGATION        = "route";

    public static String QUESTION_ID        = "question_id";

    private Integer gameID;
    private Integer taskID;
    private Integer orderNr;
    private String type;
    private String text;
    private Double lat;
    private Double lng;
    private Boolean showFinishedTrack;
    private Boolean showTaskTrack;
    private Boolean showTaskMarker;
    private Boolean showLeftTaskDistance;
    private String track;
    private Integer radius;
    private String questionType;
    /**
     * -1 marks no resource; the media getters build a MediaModel only for ids above 0.
     */
    private Integer photoResID = -1;
    private Boolean showFullPhoto;
    private Integer audioResID = -1;

    private String answerType;
    /**
     * Non-empty option texts in column order; stays null for navigation tasks.
     */
    private ArrayList<String> options;

    private Integer correctOption;
    private String correctQrValue;
    private String appendixText;
    private String helpText;
    private Integer helpPhotoResID = -1;
    private Boolean helpShowFullPhoto;
    private int helpPoiId; // 0 means id not set
    private Integer helpAudioResID = -1;
    /**
     * Cached by getRouteDestinationLatLng after its first call.
     */
    private LatLng mapboxDestinationLatLng = null;

    /**
     * Matched against the questionType and answerType columns. ANSWER_TYPE_PHOTO makes setOptions
     * treat the options as media ids.
     */
    public static String QUESTION_TYPE_TEXT     = "text";
    public static String QUESTION_TYPE_AUDIO    = "audio";
    public static String QUESTION_TYPE_PHOTO    = "fototext";
    public static String ANSWER_TYPE_TEXT       = "text";
    public static String ANSWER_TYPE_PHOTO      = "foto";
    public static String ANSWER_TYPE_QR         = "qr";

    static String selectTables  = DbHelper.T_GAME_TASKS;
    private MediaModel photoMedia;
    private MediaModel audioMedia;
    private MediaModel helpPhotoMedia;

    /**
     * Starts as an empty list rather than null, so getAllMedia can call addAll even when no photo
     * options were parsed.
     */
    private ArrayList<MediaModel> photoOptionsMedia = new ArrayList<>();

    /**
     * Stays null unless setOptions ran with the photo answer type.
     */
    private ArrayList<Integer> photoOptions;

    public ArrayList<Integer> getPhotoOptions() {
        return this.photoOptions;
    }
    public void setPhotoOptions(ArrayList<Integer> ids) {
        this.photoOptions = ids;
    }

    public ArrayList<MediaModel> getPhotoOptionsMedia() {
        return this.photoOptionsMedia;
    }
    public void setPhotoOptionsMedia(ArrayList<MediaModel> media) {
        this.photoOptionsMedia = media;
    }


    /**
     * Package-private because rows are created by GameModel.getTasks, which then calls
     * setLoadResults.
     */
    GameQuestionModel () {
    }

    /**
     * Reads the current cursor row by the column order of selectColumns. The answer type is set
     * before the options so that setOptions can tell whether they are media ids. Any exception
     * ends the method in the catch: fields set before the failing step keep their values, the rest
     * keep their defaults, and getTasks still adds the partly filled task.
     */
    public void setLoadResults(Cursor cursor) {
        Log.d(TAG, "setLoadResults() task ID:  " + cursor.getInt(0));
        try {
            this.setTaskID(cursor.getInt(0));
            this.setGameID(cursor.getInt(1));

            this.setOrderNr(cursor.getInt(2));
            this.setType(cursor.getString(3));
            this.setText(cursor.getString(4));
            this.setLat(cursor.getDouble(5));
            this.setLon(cursor.getDouble(6));
            this.setShowFinishedTrack(cursor.getInt(7) > 0);
            this.setShowTaskTrack(cursor.getInt(8) > 0);
            this.setShowTaskMarker(cursor.getInt(9) > 0);
            this.setShowLeftTaskDistance(cursor.getInt(10) > 0);
            this.setTrack(cursor.getString(11));
            this.setRadius(cursor.getInt(12));
            this.setQuestionType(cursor.getString(13));
            this.setPhotoResID(cursor.getInt(14));
            this.setShowFullPhoto(cursor.getInt(15) > 0);
            this.setAudioResID(cursor.getInt(16));

            this.setAnswerType(cursor.getString(17));
            this.setCorrectOption(cursor.getInt(18));
            this.setCorrectQrValue(cursor.getString(19));

            this.setAppendixText(cursor.getString(20));
            this.setHelpText(cursor.getString(21));
            this.setHelpPhotoResID(cursor.getInt(22));
            this.helpPoiId = cursor.getInt(23);

            // A null type throws here; the catch then swallows it and options stay null. Route
            // tasks also keep options null.
            if (!this.getType().equals(TYPE_NAVIGATION)) {
                ArrayList<String> options = new ArrayList<>();
                // Empty option columns are skipped, so positions shift: option0 "A", an empty
                // option1 and option2 "C" give ["A","C"], with "C" at index 1.
                for (int i = 0; i < 4; i++) {
                    if (!Utils.isEmpty(cursor.getString(24 + i))) {
                        options.add(cursor.getString(24 + i));
                    }
                }
                this.setOptions(options);
            }

        } catch (Exception e) {
            Log.d(TAG, "ERROR setting up query results from cursor");
            e.printStackTrace();
        }
    }



    // ----------------------------------------------------- Getters and Setters

    public Integer getTaskID() {
        return taskID;
    }

    public void setTaskID(Integer taskID) {
        this.taskID = taskID;
    }

    public Integer getGameID() {
        return gameID;
    }

    public void setGameID(Integer gameID) {
        this.gameID = gameID;
    }

    public Integer getOrderNr() {
        return orderNr;
    }

    public void setOrderNr(Integer orderNr) {
        this.orderNr = orderNr;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lng;
    }

    public void setLon(Double lon) {
        this.lng = lon;
    }

    public Boolean getShowFinishedTrack() {
        return showFinishedTrack;
    }

    public void setShowFinishedTrack(Boolean showFinishedTrack) {
        this.showFinishedTrack = showFinishedTrack;
    }

    public Boolean getShowTaskTrack() {
        return showTaskTrack;
    }

    public void setShowTaskTrack(Boolean showTaskTrack) {
        this.showTaskTrack = showTaskTrack;
    }

    public Boolean getShowTaskMarker() {
        return showTaskMarker;
    }

    public void setShowTaskMarker(Boolean showTaskMarker) {
        this.showTaskMarker = showTaskMarker;
    }

    public Boolean getShowLeftTaskDistance() {
        return showLeftTaskDistance;
    }

    public void setShowLeftTaskDistance(Boolean showLeftTaskDistance) {
        this.showLeftTaskDistance = showLeftTaskDistance;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    /**
     * Returns the value of the radius column, as set through setRadius.
     */
    public Integer getRouteDestinationRadius() {
        return radius;
    }

    public void setRadius(Integer radius) {
        this.radius = radius;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public Boolean getShowFullPhoto() {
        return showFullPhoto;
    }

    public void setShowFullPhoto(Boolean showFullPhoto) {
        this.showFullPhoto = showFullPhoto;
    }

    public String getAnswerType() {
        return answerType;
    }

    public void setAnswerType(String answerType) {
        this.answerType = answerType;
    }

    public ArrayList<String> getOptions() {
        return options;
    }

    /**
     * With the photo answer type, each option string is parsed as an integer media id: ["12","15"]
     * gives photoOptions [12,15] and two MediaModels. A non-numeric option throws
     * NumberFormatException after options has been assigned, which leaves both photo lists as they
     * were. Any other answer type, or a null one, leaves the photo lists untouched.
     */
    public void setOptions(ArrayList<String> options) {
        this.options = options;
        if (this.getAnswerType() != null && this.getAnswerType().equals(ANSWER_TYPE_PHOTO)) {
            ArrayList<MediaModel> optionsMedia = new ArrayList<>();
            ArrayList<Integer> ids = new ArrayList<>();
            for (String option : options) {
                Integer mediaId = Integer.valueOf(option);
                ids.add(mediaId);
                optionsMedia.add(new MediaModel(mediaId));
            }
            this.setPhotoOptions(ids);
            this.setPhotoOptionsMedia(optionsMedia);
        }
    }

    public Integer getCorrectOption() {
        return correctOption;
    }

    public void setCorrectOption(Integer correctOption) {
        this.correctOption = correctOption;
    }

    public String getCorrectQrValue() {
        return correctQrValue;
    }

    public void setCorrectQrValue(String correctQrValue) {
        this.correctQrValue = correctQrValue;
    }

    public String getAppendixText() {
        return appendixText;
    }

    public void setAppendixText(String appendixText) {
        this.appendixText = appendixText;
    }

    public String getHelpText() {
        return helpText;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public Boolean getHelpShowFullPhoto() {
        return helpShowFullPhoto;
    }

    public void setHelpShowFullPhoto(Boolean helpShowFullPhoto) {
        this.helpShowFullPhoto = helpShowFullPhoto;
    }

    public Integer getPhotoResID() {
        return photoResID;
    }

    public void setPhotoResID(Integer photoResID) {
        this.photoResID = photoResID;
    }

    public Integer getAudioResID() {
        return audioResID;
    }

    public void setAudioResID(Integer audioResID) {
        this.audioResID = audioResID;
    }

    public Integer getHelpPhotoResID() {
        return helpPhotoResID;
    }

    public void setHelpPhotoResID(Integer helpPhotoResID) {
        this.helpPhotoResID = helpPhotoResID;
    }

    public Integer getHelpAudioResID() {
        return helpAudioResID;
    }

    public void setHelpAudioResID(Integer helpAudioResID) {
        this.helpAudioResID = helpAudioResID;
    }

    /**
     * Built on the first call when photoResID is above 0, otherwise null.
     */
    public MediaModel getPhotoMedia() {
        if (this.photoMedia == null && this.photoResID > 0) {
            this.photoMedia = new MediaModel(this.photoResID);
        }
        return this.photoMedia;
    }

    /**
     * Built on the first call when audioResID is above 0, otherwise null.
     */
    public MediaModel getAudioMedia() {
        if (this.audioMedia == null && this.audioResID > 0) {
            this.audioMedia = new MediaModel(this.audioResID);
        }
        return this.audioMedia;
    }

    /**
     * Built on the first call when helpPhotoResID is above 0, otherwise null.
     */
    public MediaModel getHelpPhotoMedia() {
        if (this.helpPhotoMedia == null && this.helpPhotoResID > 0) {
            this.helpPhotoMedia = new MediaModel(this.helpPhotoResID);
        }
        return this.helpPhotoMedia;
    }

    /**
     * Entries can be null when a resource id is not positive; GameModel.getAllMedia removes them.
     * The help POI is built anew on every call, and its media are added only when it reports that
     * it is loaded.
     */
    public List<MediaModel> getAllMedia() {
        List<MediaModel> items = new ArrayList<>();
        items.add(this.getAudioMedia());
        items.add(this.getPhotoMedia());
        items.add(this.getHelpPhotoMedia());
        items.addAll(this.getPhotoOptionsMedia());
        // A helpPoiId of 0 means no POI, so the lookup is skipped.
        if (this.getHelpPoiId() > 0) {
            Log.d(TAG, "Yra POI " + this.getHelpPoiId());
            PoiModel2 helpPoi = new PoiModel2(this.getHelpPoiId());
            if (helpPoi.isLoaded()) {
                Log.d(TAG, "Pridedu media is  " + this.getHelpPoiId());
                items.addAll(helpPoi.getAllMedia());
            }
        }
        return items;
    }

    public int getHelpPoiId() {
        return this.helpPoiId;
    }

    /**
     * Built on the first call from the current lat and lon; later setLat or setLon calls do not
     * change the object returned.
     */
    public LatLng getRouteDestinationLatLng() {
        if (this.mapboxDestinationLatLng == null) {
            this.mapboxDestinationLatLng = new LatLng(this.getLat(), this.getLon());
        }
        return this.mapboxDestinationLatLng;
    }

}
