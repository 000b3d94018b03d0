package dorbevio.turizmo.rinkodara.com.turizmogidas.api.requests;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyTripModelFire;

import java.util.ArrayList;
import java.util.List;

/**
 * Serialized as the JSON body of pushTripList. Field names are the wire keys, so renaming one
 * changes the request.
 */
public class PushTripListRequest {
    private static final String TAG = "PushTripListRequest";

    public int delete_missing_trips = 1;
    public List<Trip> trips = new ArrayList<Trip>();

    private class Trip {
        public Integer trip_id;
        public String name;
        public String trip_hash;
        public List<Integer> pois;
        public Integer version;

        public Trip() {}
    }

    /**
     * The user's trips as the trips listener keeps them. Their Firestore ids are not numbers, so
     * trip_id stays null and the server numbers them.
     */
    public void loadUserTrips() {
        for (MyTripModelFire userTrip : App.user.getTripList()) {
            Trip trip = new Trip();
            trip.name = userTrip.getName();
            trip.pois = userTrip.getPoiListIds();
            trips.add(trip);
        }
    }
}
