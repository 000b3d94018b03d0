/*
 * Represents a trip stored as a Firestore document. name, privacy and pois map to document fields,
 * and getters marked @Exclude stay out of serialization. The document id and reference come from
 * setReference. addPoi and removePoi push the whole pois array to the document at once, while
 * removePoiByPosition and setName change only the local object until save() hands it to
 * MyTripsHelper. A PoiModel2 list is built lazily from the ids and is dropped whenever the ids
 * change.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.util.Log;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.Exclude;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.mytrips.MyTripsHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MyTripModelFire {
    private static String TAG = "MyTripModelFire";
    private String id; // firebase documento id
    public String name;
    public String privacy;
    public ArrayList<Integer> pois = new ArrayList<>();
    private ArrayList<PoiModel2> poiList = null;

    private DocumentReference reference;

    // getters
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrivacy() {
        return privacy;
    }

    public ArrayList<Integer> getPois() {
        return pois;
    }

    @Exclude
    public DocumentReference getReference() {
        return reference;
    }

    @Exclude
    public int getPoiCount() {
        return pois.size();
    }

    @Exclude
    public ArrayList<Integer> getPoiListIds() {
        return getPois();
    }

    @Exclude
    public boolean isPoiInTrip(int poiID) {
        return getPoiListIds().contains(poiID);
    }

    /**
     * Changes the local ids, then pushes the whole pois field. The cached poiList is dropped, so
     * getPoiList rebuilds it from the new ids.
     */
    public void removePoi(int poiID) {
        Log.d(TAG, "removePoi " + poiID);
        Utils.removeIntegerFromList(poiID, this.pois);
        poiList = null;
        synchPoiList();
    }

    /**
     * No duplicate check is made here, so adding an id already in the trip stores it twice.
     */
    public void addPoi(int poiID) {
        Log.d(TAG, "addPoi " + poiID);
        this.pois.add(poiID);
        poiList = null;
        synchPoiList();
    }

    /**
     * Sends the whole current pois array as the document's pois field. Without a reference the
     * change stays local and nothing is sent.
     */
    private void synchPoiList() {
        Log.d(TAG, "synchPoiList to " + pois.toString());
        if (this.reference == null) {
            Log.d(TAG, "Reference yra NULL");
            return;
        }

        reference.update("pois", pois);
    }

    /**
     * Must be given a non-null reference, because the document id is read from it straight away.
     */
    public void setReference(DocumentReference reference) {
        this.reference = reference;
        this.id = this.reference.getId();
    }

    @Exclude
    public MediaModel getThumbMedia() {
        Log.d(TAG, "getThumbMedia()");
        if (getPoiCount() == 0) {
            return null;
        }

        MediaModel media = null;
        for (PoiModel2 poi : getPoiList()) {
            if (poi.getThumbMedia() != null) {
                media = poi.getThumbMedia();
                break;
            }
        }
        return media;
    }

    @Exclude
    public PoiModel2 getPoiBySequence(int position) {
        Log.d(TAG, "getPoiBySequence");
        return getPoiList().get(position);
    }

    @Exclude
    public ArrayList<PoiModel2> getPoiList() {
        Log.d(TAG, "getFilteredPoiList()");

        if (this.poiList != null)
            return this.poiList;

        poiList = new ArrayList<>();

        int sequence = 1;
        for (Integer id : getPoiListIds()) {
            PoiModel2 tmpPoi = new PoiModel2(id);
            tmpPoi.setSequenceInList(sequence);
            poiList.add(tmpPoi);

            sequence++;
        }

        return poiList;
    }

    /**
     * An int argument picks List.remove(int index), not removal by value. Nothing is sent to
     * Firestore until save(). The cached poiList is dropped with it.
     */
    public void removePoiByPosition(int position) {
        Log.d(TAG, "removePoiByPosition()");
        this.pois.remove(position);
        poiList = null;
    }

    public void save() {
        MyTripsHelper.firestoreUpdateTrip(this);
    }

    /**
     * Firestore assigns the new document's id through add(). The pois field is written only for a
     * positive poiID, so a trip made with 0 has no pois field at first.
     */
    public static void createTrip(String name, int poiID) {
        Log.d(TAG, "createTrip");

        Map<String, Object> tripDataMap = new HashMap<>();
        tripDataMap.put("name", name);
        tripDataMap.put("privacy", "private");
        tripDataMap.put("last_activity", "nau");
        if (poiID > 0) {
            tripDataMap.put("pois", Arrays.asList(poiID));
        }

        App.user.getFireTripsRef().add(tripDataMap);
    }

    public void setName(String tripName) {
        this.name = tripName;
    }
}
