/*
 * Static helpers for the user's trips in Firestore: writing one trip back to its document, keeping
 * a caller-owned list in step with the trips query, looking up a trip by server ID, and turning
 * trip or POI lists into ID lists or JSON text. The listener path carries most of the work: each
 * snapshot's document changes are applied to the shared list in order, and only then is the
 * caller's onUpdate run, so the callback always sees the list after the whole batch. Removing the
 * returned registration stops further changes to the list.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.mytrips;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyTripModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyTripModelFire;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTripsHelper {
    private static final String TAG = "MyTripsHelper";

    /**
     * Three outcomes a sync can report: failure, or success split by whether anything changed.
     */
    public interface onSynchCompleted {
        void onFailure();

        void onSuccessWithChanges();

        void onSuccessWithoutChanges();
    }

    public interface onTripUpdateListener {
        void onUpdate();
    }

    /**
     * Overwrites the document at the trip's stored reference with the trip's fields through set(),
     * so setReference must have been called first, as the listener here does after toObject.
     * Success and failure are only logged; the caller gets no signal either way.
     */
    public static void firestoreUpdateTrip(MyTripModelFire updatedTrip) {
        Log.d(TAG, "firestoreUpdateTrip()");
        updatedTrip.getReference()
                .set(updatedTrip)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "DocumentSnapshot successfully written!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(TAG, "Error writing document", e);
                    }
                });
    }

    /**
     * Listens on the user's trips query and edits tripListToUpdate in place, matching entries to
     * documents by ID. The caller owns the list and should read it only inside callback.onUpdate.
     */
    public static ListenerRegistration registerTripsListener(final ArrayList<MyTripModelFire> tripListToUpdate, final onTripUpdateListener callback) {
        Query ref = App.user.getFireTripsRef();

        return ref.addSnapshotListener((queryDocumentSnapshots, e) -> {
            Log.d(TAG, "registerTripsListener -> onEvent()");
            // On error the list is left as it was and the callback is not run.
            if (e != null) {
                Log.d(TAG, "listen:error", e);
                return;
            }

            // The first snapshot reports every existing document as ADDED, so an empty list is
            // filled on the first event and later events carry only the differences.
            for (DocumentChange dc : queryDocumentSnapshots.getDocumentChanges()) {
                Log.d(TAG, "Change type: " + dc.getType());

                if (dc.getType() == DocumentChange.Type.ADDED) {
                    Log.d(TAG, "Doc added: " + dc.getDocument().getData());
                    MyTripModelFire addedTrip = dc.getDocument().toObject(MyTripModelFire.class);
                    // toObject does not carry the document reference, so it is attached here for
                    // later writes through firestoreUpdateTrip.
                    addedTrip.setReference(dc.getDocument().getReference());
                    tripListToUpdate.add(addedTrip);
                }
                if (dc.getType() == DocumentChange.Type.REMOVED) {
                    Log.d(TAG, "Removed: " + dc.getDocument().getData());
                    for (int i = 0; i < tripListToUpdate.size(); i++) {
                        if (tripListToUpdate.get(i).getId().equals(dc.getDocument().getId())) {
                            tripListToUpdate.remove(i);
                        }
                    }
                }
                if (dc.getType() == DocumentChange.Type.MODIFIED) {
                    Log.d(TAG, "Modified: " + dc.getDocument().getData());
                    for (int i = 0; i < tripListToUpdate.size(); i++) {
                        if (tripListToUpdate.get(i).getId().equals(dc.getDocument().getId())) {
                            // The entry is replaced by a fresh object rather than changed in
                            // place, so code still holding the old object keeps the old fields.
                            MyTripModelFire trip = dc.getDocument().toObject(MyTripModelFire.class);
                            trip.setReference(dc.getDocument().getReference());
                            tripListToUpdate.set(i, trip);
                        }
                    }

                }
            }
            // Runs once per snapshot, after all of its changes are applied.
            callback.onUpdate();
        });
    }

    /**
     * Linear scan returning the first trip whose server ID equals id, or null when none does; for
     * server IDs [3, 7], id 7 gives the second trip and id 5 gives null.
     */
    public static MyTripModel getTripByIDServer(int id, ArrayList<MyTripModel> trips) {

        for (MyTripModel trip : trips) {
            if (trip.getIdServer() == id) {
                return trip;
            }
        }
        Log.d(TAG, "Nerado");
        return null;

    }


    /**
     * Builds one JSON object per trip with app ID, hash, version, name and POI IDs. A
     * JSONException is printed and the object is still added with the keys set before the failure.
     */
    private static String mytripsToJSONString(List<MyTripModel> trips) {
        JSONArray mytripsJSON = new JSONArray();
        for (MyTripModel trip : trips) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("trip_id_app", trip.getId());
                jo.put("trip_hash", trip.getTripHash());
                jo.put("version", trip.getVersion());
                jo.put("name", trip.getName());
                jo.put("pois", intListToJSONArray(trip.getPoiListIds()));
                Log.d(TAG, "Jasontas tripas: " + jo.toString());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            mytripsJSON.put(jo);
        }
        Log.d(TAG, "mytripsToJSONString(): " + mytripsJSON.toString());

        return mytripsJSON.toString();
    }

    private static JSONArray intListToJSONArray(List<Integer> ids) {
        JSONArray result = new JSONArray();
        for (Integer id : ids) {
            result.put(id);
        }
        return result;
    }

    public static boolean isPoiInTripList(int poiId, ArrayList<MyTripModelFire> trip) {
        return false;
    }

    /**
     * Keeps the input order; an empty input gives an empty list.
     */
    public static List<Integer> PoiListToIDList(ArrayList<PoiModel2> poiArrayList) {
        Log.d(TAG, "PoiListToIDList before: " + poiArrayList.toString());
        List<Integer> poiIDList = new ArrayList<>();
        for (PoiModel2 poi : poiArrayList) {
            poiIDList.add(poi.getId());
        }
        Log.d(TAG, "PoiListToIDList after: " + poiIDList.toString());

        return poiIDList;
    }
}
