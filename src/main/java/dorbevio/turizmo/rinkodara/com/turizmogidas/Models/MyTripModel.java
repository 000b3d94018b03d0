/*
 * Holds one user trip stored as a row of the local SQLite trips table, with its POIs kept as a
 * list of integer ids. A trip comes from the id constructor, which loads the row at once, or from
 * one of the two factories, which build an unsaved model. save() writes all fields in one
 * transaction, inserting the first time and updating afterwards, and delete() removes the row.
 * Both save() and delete() reset the user's cached trip list. POI objects are built lazily from
 * the id list and cached until setPoiListIds replaces it.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyTripModel {
    private static String TAG = "MyTripModel";
    /**
     * The order here fixes the cursor indexes read in loadData: index 4 is the POI id string and 8
     * is the server id. Reordering this array means changing those reads too.
     */
    private static String[] selectColumns = new String[]{
            DbHelper.trip_id_app,
            DbHelper.trip_hash,
            DbHelper.trip_version,
            DbHelper.trip_name,
            DbHelper.trip_pois,
            DbHelper.trip_gpx_res_id,
            DbHelper.trip_user_id,
            DbHelper.trip_last_update,
            DbHelper.trip_id_server
    };

    private int tripIdApp;
    private int tripIdServer;
    private String tripHash = null;
    private int version = 0;
    /**
     * Added to version on every save, so a trip at version 3 is written as 4. Models from
     * createExistingTrip set it to 0, so their version is written unchanged.
     */
    private int versionIncrease = 1;
    private String name;
    private int gpx_res_id;
    private int userId;
    private long lastUpdate;
    private ArrayList<PoiModel2> poiList;
    /**
     * Saved to the trip_pois column through Utils.integerListToString and read back with
     * Utils.stringToIntegerList; poiList is derived from it.
     */
    private List<Integer> poiListIds = new ArrayList<>();
    /**
     * Chooses between insert and update in save(); it turns false after the first successful
     * insert or when a trip is loaded by id.
     */
    private boolean isNewRecord = true;
    private boolean isDataLoaded = false;               // ar buvo loadintas trip is db?
    public MediaModel thumbMedia;

    public MyTripModel() {
        isNewRecord = true;
    }

    /**
     * The row is loaded straight away, but loadData's result is ignored: if no row matches, the
     * model keeps this id and default values for everything else.
     */
    public MyTripModel(Integer tripId) {
        this.tripIdApp = tripId;
        isNewRecord = false;
        loadData();
    }

    /**
     * Looks up the row whose app id equals getId() and fills every field from it. Returns false
     * when there is no such row or the query throws, and true otherwise. The finally block closes
     * the cursor on the early return as well.
     */
    public boolean loadData() {
        String criteria = DbHelper.trip_id_app + "=?";
        String[] args = new String[]{String.valueOf(this.getId())};
        Cursor cur = App.getDb().query(DbHelper.T_MYTRIPS, selectColumns, criteria, args, null, null, null);

        try {
            if (!cur.moveToFirst()) {
                Log.d(TAG, "ERROR. TRIP DOES NOT EXIST");
                return false;
            }
            tripIdApp = cur.getInt(0); //trip_id
            tripHash = cur.getString(1);
            version = cur.getInt(2);
            name = cur.getString(3);
            poiListIds = Utils.stringToIntegerList(cur.getString(4)); //poi list
            gpx_res_id = cur.getInt(5);
            userId = cur.getInt(6);
            lastUpdate = cur.getLong(7);
            tripIdServer = cur.getInt(8);

        } catch (SQLiteException e) {
            Log.d(TAG, "Query ERROR loadData(): " + e.getMessage());
            return false;
        } finally {
            cur.close();
        }

        return true;
    }

    /* Sukuriamas modelis pagal siemis gautus serverio duomenis
     *
     */
    public static MyTripModel createExistingTrip(int uid, int tripID) {
        // The model is still marked new, so its first save inserts a local row. That row has no
        // hash and keeps the server's version because versionIncrease is 0.
        Log.d(TAG, "createTrip() from server uid:" + uid + ", tripIdServer:" + tripID);
        MyTripModel model = new MyTripModel();
        model.userId = uid;
        model.tripIdServer = tripID;
        model.versionIncrease = 0;
        return model;
    }


    /* Sukuriamas naujas trip su nurodytu userId
     */
    public static MyTripModel createTrip(int uid) {
        // Math.round(Math.random() * 123456) gives a whole number from 0 to 123456. For example, a
        // random value of 0.5 gives 61728 and the hash "blab61728".
        Log.d(TAG, "createTrip() uid:" + uid);
        MyTripModel model = new MyTripModel();
        model.userId = uid;
        String rand = String.valueOf(Math.round(Math.random() * 123456));
        model.tripHash = "blab" + rand;
        return model;
    }

    /**
     * Only app ids are read here, and each MyTripModel constructor then runs its own query to load
     * its row. A query failure is logged, and the trips read up to that point are returned.
     */
    public static ArrayList<MyTripModel> getTripListByUser(int uid) {
        Log.d(TAG, "getTripListByUser()");
        ArrayList<MyTripModel> myTripsList = new ArrayList<>();

        Cursor cur = DbHelper.getDb().query(DbHelper.T_MYTRIPS, new String[]{
                        DbHelper.trip_id_app
                },
                DbHelper.trip_user_id + "=? ",
                new String[]{
                        String.valueOf(uid)
                }, null, null, null);

        try {
            while (cur.moveToNext()) {
                myTripsList.add(new MyTripModel(cur.getInt(0)));
            }
        } catch (Exception e) {
            Log.d(TAG, "Query ERROR loadData(): " + e.getMessage());
        } finally {
            cur.close();
        }
        return myTripsList;
    }


    public void save() {
        Log.d(TAG, "save(). isNewRecord: " + isNewRecord);
        Log.d(TAG, "pois: " + this.getPoiListIds().toString());

        // Stored in seconds since the epoch, not milliseconds.
        this.lastUpdate = System.currentTimeMillis() / 1000;

        ContentValues values = new ContentValues();
        values.put(DbHelper.trip_hash, getTripHash());
        values.put(DbHelper.trip_id_server, getIdServer());
        values.put(DbHelper.trip_version, getVersion() + this.versionIncrease);
        values.put(DbHelper.trip_name, getName());
        values.put(DbHelper.trip_pois, getPoiListString());
        values.put(DbHelper.trip_gpx_res_id, this.gpx_res_id);
        values.put(DbHelper.trip_user_id, this.userId);
        values.put(DbHelper.trip_last_update, this.lastUpdate);

        // The transaction is ended in finally. If setTransactionSuccessful was not reached,
        // endTransaction rolls the write back.
        DbHelper.getDb().beginTransaction();
        try {
            if (isNewRecord) {
                // insertOrThrow returns the new row id, which becomes the app id. Clearing
                // isNewRecord makes later saves update this row instead of inserting again.
                this.tripIdApp = (int) App.getDb().insertOrThrow(DbHelper.T_MYTRIPS, null, values);
                isNewRecord = false;
                Log.d(TAG, "sukurta kelione: " + tripIdApp);
            } else {
                App.getDb().update(DbHelper.T_MYTRIPS,
                        values,
                        DbHelper.trip_id_app + "=?",
                        new String[]{String.valueOf(this.getId())});

                Log.d(TAG, "updatinta kelione  " + this.getId());
            }
            DbHelper.getDb().setTransactionSuccessful();

            // Runs only when the write succeeded, so cached trip lists are reset only when the
            // table has changed.
            App.user.resetTripList();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            DbHelper.getDb().endTransaction();
        }
    }

    public int getId() {
        return tripIdApp;
    }

    public String getTripHash() {
        return tripHash;
    }

    public int getVersion() {
        return version;
    }

    public String getName() {
        return this.name;
    }

    public long getLastUpdate() {
        return this.lastUpdate;
    }

    public int getPoiCount() {
        return getPoiListIds().size();
    }

    /**
     * Walks the POIs in trip order and returns the first thumbnail found. It returns null when the
     * trip has no POIs or none of them has a thumbnail.
     */
    public MediaModel getThumbMedia() {
        if (getPoiCount() > 0) {
            for (PoiModel2 pm : getPoiList()) {
                if (pm.getThumbMedia() != null)
                    return pm.getThumbMedia();
            }
        }
        return null;
    }

    /**
     * Builds one PoiModel2 for each id, numbering them from 1 in list order, so ids [7, 3] give
     * sequences 1 and 2. The result is cached until setPoiListIds clears it.
     */
    public ArrayList<PoiModel2> getPoiList() {
        if (this.poiList == null) {
            poiList = new ArrayList<>();
            int sequence = 1;
            for (Integer id : getPoiListIds()) {
                PoiModel2 tmpPoi = new PoiModel2(id);
                tmpPoi.setSequenceInList(sequence);
                poiList.add(tmpPoi);

                sequence++;
            }
        }

        return poiList;
    }

    private String getPoiListString() {
        return Utils.integerListToString(getPoiListIds());
    }

    public List<Integer> getPoiListIds() {
        Log.d(TAG, "getPoiListIds: " + poiListIds.toString());
        return poiListIds;
    }

    public void setPoiListIds(List<Integer> poiListIds) {
        Log.d(TAG, "setPoiListIds: " + poiListIds.toString());
        this.poiListIds = poiListIds;
        poiList = null; // nuresetinu, kad po to uzloadintu is naujo
    }

    public int getUserId() {
        return userId;
    }

    public void addPoiToTrip(int poiID) {
        Log.d(TAG, "addPoiToTrip: " + poiID);
        if (!this.getPoiListIds().contains(poiID))    // kad nesidubliuotu
            this.getPoiListIds().add(poiID);

        Log.d(TAG, "Pois after adding this one: " + this.getPoiListIds().toString());
    }

    /**
     * Reports true only when at least one row was removed. The user's trip list is reset either
     * way.
     */
    public boolean delete() {
        Log.d(TAG, "delete() trip: " + this.getId());
        String criteria = DbHelper.trip_id_app + "=" + this.getId();
        boolean res = App.getDb().delete(DbHelper.T_MYTRIPS, criteria, null) > 0;
        App.user.resetTripList();
        return res;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public int getIdServer() {
        return tripIdServer;
    }
}
