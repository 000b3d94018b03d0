package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.ListenerRegistration;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.LocaleHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyTripModelFire;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.mytrips.MyTripsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Singleton holding the app's default SharedPreferences together with the in-memory trip list and
 * the trip update callbacks, which are keyed by a caller-chosen string id.
 */
public class UserPreferencesManager {
    private static final String TAG = "UserPreferencesManager";
    // Variables to frequently check
    public static final String LANGUAGE_ID = "LANGUAGE_ID";
    public static final String LANGUAGE_TAG = "LANGUAGE_TAG";
    public static final String LOGIN_TYPE = "LOGIN_TYPE";
    public static final String USER_ID = "USER_ID";
    public static final String IMG_URL = "IMG_URL";
    public static final String USER_NAME = "USER_NAME";
    private static final String AUTH_TOKEN = "AUTH_TOKEN";
    private static final String MYTRIPS_SYNCHED_APP2SERVER = "MYTRIPS_SYNCHED_APP2SERVER";
    private static final String SESSION_ID = "SESSION_ID";
    private static final String USER_EMAIL = "USER_EMAIL";
    // Instance for Singleton model
    private static UserPreferencesManager instance;
    private SharedPreferences defPreferences;
    // Listener for updating trip list, each one attached to a key in hashmap
    private Map<String, onTripUpdatesListener> tripUpdateCallbacks;
    /**
     * This same list object is passed to MyTripsHelper.registerTripsListener and handed to every
     * callback, so callers see a live list rather than a snapshot.
     */
    private ArrayList<MyTripModelFire> tripList;
    public interface onTripUpdatesListener {
        void onUpdate(ArrayList<MyTripModelFire> tripList);
    }
    /**
     * Flattened POI ids of every trip, rebuilt on each trip update; a POI that is in several trips
     * appears once per trip.
     */
    private ArrayList<Integer> allPoisInTrips;

    /**
     Private constructor
     */
    private UserPreferencesManager(Context context){
        Log.d(TAG,"UserPreferencesManager()");
        tripList = new ArrayList<>();
        allPoisInTrips = new ArrayList<>();
        tripUpdateCallbacks = new HashMap<>();
        Log.d(TAG,"android.os.Build.VERSION: "+Build.VERSION.SDK_INT);
        defPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     Static getter
     @return singleton UserPreferencesManager object
     @param context Application context is needed only first time, on reinitialization you can enter null for performance reasons
     */
    public static UserPreferencesManager getInstance(Context context){
        // It is usually a bad idea to memorize context anywhere in apps
        // Best to use App.getAppContext(); because it is stored using application XML
        if (instance == null){
            // The context is used only on this first creation and is ignored on later calls, so
            // the first call must pass a real Context.
            instance = new UserPreferencesManager(context);
        }

        return instance;
    }


    /**
     Locale getter
     */
    public Locale getLocale() {
        return new Locale(getUserLangTag());
    }

    /**
     * Both stay null until initiateFirestore has run.
     */
    private DocumentReference fireUser;
    private CollectionReference fireTrips;
    /**
     Loads user data: a stored profile starts the user's Firestore trips
     */
    public void loadUserData(){
        Log.d(TAG,"loadUserData()");
        if (isLoggedIn()) {
            initiateFirestore();
        }
    }
    /**
     Saves user data
     */
    public void saveUserProfile(int userId, String sessionId, String loginType, String imgURL, String userName, String userEmail, String token) {
        Log.d(TAG,"saveUserProfile()");
        SharedPreferences.Editor editor = defPreferences.edit();

        // Keys are written as literals equal to the constants above. USER_ID is stored as an int,
        // so reading it with getString throws ClassCastException.
        editor.putInt("USER_ID", userId);
        editor.putString("SESSION_ID", sessionId);
        editor.putString("LOGIN_TYPE", loginType);
        editor.putString("IMG_URL",imgURL);
        editor.putString("USER_NAME",userName);
        editor.putString("USER_EMAIL",userEmail);
        editor.putString("AUTH_TOKEN",token);
        editor.putBoolean(MYTRIPS_SYNCHED_APP2SERVER,true);

        // apply() writes to disk asynchronously, but the new values can be read from this
        // SharedPreferences at once.
        editor.apply();
        initiateFirestore();
    }


    /**
     Initialize firestore user trips collection and data listener
     */
    private void initiateFirestore(){
        Log.d(TAG,"initiateFirestore");
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Firestore settings must be set before any other use of this FirebaseFirestore instance,
        // otherwise the call throws IllegalStateException.
        db.setFirestoreSettings(new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .build());
        Map<String, Object> activityObject = new HashMap<>();
        activityObject.put("last_activity", "now");

        // set() without merge replaces the user document's fields with only last_activity.
        fireUser = db.collection("users").document(String.valueOf(App.user.getUserId()));
        fireUser.set(activityObject);

        fireTrips = fireUser.collection("trips");
        // The first snapshot reports every trip as ADDED, so the list starts empty.
        tripList.clear();
        // The registration is kept so logOut can stop the listener.
        firestoreListener = MyTripsHelper.registerTripsListener(tripList, new MyTripsHelper.onTripUpdateListener() {
            @Override
            public void onUpdate() {
                // A new list is built instead of clearing the old one, so a list taken earlier
                // from getAllPoisInTrips keeps its old contents.
                allPoisInTrips = new ArrayList<>();
                for (MyTripModelFire trip:tripList) {
                    allPoisInTrips.addAll(trip.getPoiListIds());
                }
                // Callbacks run only after allPoisInTrips is rebuilt, so they already see the new
                // ids.
                postToTripUpdateCallbacks();
                Log.d(TAG,"onUpdate(): Trip list updated, POIs in any trips: "+allPoisInTrips.toString());
            }
        });
    }
    /**
     Check if database is filled enough to show main content
     */
    public boolean isDbReady(){
        // A missing db_ready key reads as -1, so it counts as not ready.
        return (getUserPrefValue("db_ready") == 1);
    }

    private ListenerRegistration firestoreListener;
    /**
     Register callback methods to be callsed on every trip update
     @param callback altough triplist can be called from userprefmanager at anytime, callback solution will not consume cpu time
     */
    public void addTripUpdatesListener(String id, onTripUpdatesListener callback){
        Log.d(TAG,"addTripUpdatesListener");
        // One callback per id; registering the same id again replaces the earlier callback.
        tripUpdateCallbacks.put(id,callback);
    }

    /**
     DE-Register callback methods, cleanup
     @param id key the callback was registered with
     */
    public void removeTripUpdateListener(String id){
        Log.d(TAG,"removeTripUpdateListener "+tripUpdateCallbacks.size());
        tripUpdateCallbacks.remove(id);
        Log.d(TAG,"total left: "+tripUpdateCallbacks.size());
    }
    /**
     Post updates to all listeners
     */
    private void postToTripUpdateCallbacks(){
        Log.d(TAG,"postToTripUpdateCallbacks() "+tripUpdateCallbacks.size());
        if (tripUpdateCallbacks.size() == 0){
            Log.d(TAG,"0 callbacks, stopping");
        }
        // An exception from one callback ends this round, so callbacks later in the unordered
        // HashMap miss the update. Adding or removing callbacks from inside onUpdate ends it the
        // same way, through ConcurrentModificationException.
        try {
            //Creating an iterator
            Iterator iterator = tripUpdateCallbacks.entrySet().iterator();

            //Iterating over elements of HashMap
            while (iterator.hasNext()) {
                Map.Entry<String, onTripUpdatesListener> entry = (Map.Entry) iterator.next();;
                Log.d(TAG,"posting to "+entry.getKey());
                entry.getValue().onUpdate(tripList);
            }
        }catch (Exception e){
            // Failing listeners are ignored
        }
    }

    /**
     Get all POIs in all trips
     @return Return array of ids
     */
    public ArrayList<Integer> getAllPoisInTrips() {
        return allPoisInTrips;
    }


    /**
     Deletes all user information and reset
     */
    public void logOut() {
        Log.d(TAG,"logOut()");
        SharedPreferences.Editor editor = defPreferences.edit();

        // USER_ID is set to -1 rather than removed; getUserId returns -1 in both cases, so
        // isLoggedIn is false either way.
        editor.putInt(USER_ID, -1);
        editor.remove("SESSION_ID");
        editor.remove("LOGIN_TYPE");
        editor.remove("IMG_URL");
        editor.remove("USER_NAME");
        editor.remove("USER_EMAIL");
        editor.remove("AUTH_TOKEN");
        editor.remove("MYTRIPS_SYNCHED_APP2SERVER");

        editor.apply();
        // Stop listening to trip updates
        if (firestoreListener != null) {
            firestoreListener.remove();
        }
    }

    /**
     generic key grabber
     */
    public String getPrefValue(String userPrefKey) {
        // Only for string-valued keys; int keys such as USER_ID or db_ready throw
        // ClassCastException here.
        return defPreferences.getString(userPrefKey, null);
    }

    /**
     User id Getter
     @return Returns -1 if not logged in
     */
    public int getUserId() {
        return defPreferences.getInt(USER_ID, -1);
    }

    /**
     User name getter
     @return Returns empty string if not set
     */
    public String getName() {
        return defPreferences.getString(USER_NAME, "");
    }

    /**
     User img url getter
     @return Returns empty string if not set
     */
    public String getImgUrl() {
        return defPreferences.getString(IMG_URL, "");
    }

    /**
     User session ID getter
     @return Returns null if not logged in
     */
    public String getSessionId() {
        return defPreferences.getString("SESSION_ID", null);
    }

    /**
     FireBase Auth token getter
     @return Returns null if not logged in
     */
    private String getAuthToken() {
        return defPreferences.getString("AUTH_TOKEN", null);
    }

    /**
     Returns collection reference for firebase collection trips (get().addOnCompleteListener() )
     @return null if firestore was not initiated
     */
    public CollectionReference getFireTripsRef(){
        return fireTrips;
    }

    /**
     * Returns list of all trips for this user.
     *
     @return ArrayList of Trips for this user, null after resetTripList()
     */
    public ArrayList<MyTripModelFire> getTripList() {
        Log.d(TAG,"getTripList()");
        return tripList;
    }

    /**
     * Resets trip array
     */
    public void resetTripList() {
        // getTripList returns null after this.
        tripList = null;
    }

    /**
     Checks if profile image url is set
     @return Returns boolean if profile image exists
     */
    public Boolean isImg() {
        // A one-character URL also counts as no image.
        if (getImgUrl().length() > 1) return true;
        return false;
    }

    /**
     Check if user is still loged in
     @return Returns boolean if session still exists
     */
    public boolean isLoggedIn() {
        // The logout marker -1 and any other id of 0 or below count as logged out.
        return (getUserId() > 0);
    }

    /**
     Find user language id
     @param context passed to LocaleHelper
     @return Returns -1 if could not get
     @deprecated  Using SharedPreferences directly is uncorrect. Use proper helper class
     */
    @Deprecated
    public static int getUserLangId(Context context) {
        // Returns saved translation localisation
        return LocaleHelper.getLangId(context);
    }
    /**
     Find user language tag
     @return Returns empty String if could not get
     @deprecated  Using SharedPreferences directly is incorrect. Use proper helper class
     */
    @Deprecated
    public String getUserLangTag() {
        return LocaleHelper.getLanguage(App.getAppContext());
    }

    /**
     Get user integer preferences
     @return Return -1 if not found
     */
    public int getUserPrefValue(String UserPrefKey) {
        // A stored -1 cannot be told apart from a missing key.
        return defPreferences.getInt(UserPrefKey, -1);
    }

    /**
     * Set user integer preferences
     */
    public void setUserPrefValue(String UserPrefKey, int Value) {
        SharedPreferences.Editor editor = defPreferences.edit();
        editor.putInt(UserPrefKey, Value);
        editor.apply();
    }
}
