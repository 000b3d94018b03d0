/*
 * Fetches event and news documents from Firestore, maps them into model objects and passes the
 * results to an OnReceived callback instead of returning them. Event reads go through toEvent to
 * set the document id, then through loadPlace, which follows the place reference and then the city
 * reference. The callback waits for that chain, so an event's place and city are filled in before
 * the caller sees it. News reads map documents directly, with no further lookups. The event list
 * query reads App.user, so a user must be set before getEventList is called.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.api;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.CityFBModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.EventListModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.EventModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.EventPlaceModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.NewsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads events and news from Firestore. Every callback runs on the main thread, once per call.
 */
public class FirestoreHandler {
    private static final String TAG = FirestoreHandler.class.getSimpleName();

    /**
     * Both collections are ordered by the same dateStart field. Firestore leaves out any document
     * that lacks the field it orders by, so news entries need a dateStart to be listed.
     */
    private static final String COLLECTION_EVENTS = "events";
    private static final String COLLECTION_NEWS = "news";
    private static final String FIELD_DATE_START = "dateStart";

    /**
     * getEvent and getNewsEntry can pass null here, so receivers of a single item must check for
     * it.
     */
    public interface OnReceived<T> {
        void onReceived(T data);
    }

    /**
     * The first events, by start, shown in the user's language, each with its place and the
     * place's city. A failed read gives an empty list.
     */
    public static void getEventList(int limit, OnReceived<EventListModel> callback) {
        // The event is matched when its active-langs array holds the user's language tag. The
        // limit applies after the ordering, so a limit of 5 gives the five earliest starts in that
        // language.
        FirebaseFirestore.getInstance().collection(COLLECTION_EVENTS)
                .whereArrayContains(EventModel.FIELD_ACTIVE_LANGS, App.user.getUserLangTag())
                .orderBy(FIELD_DATE_START)
                .limit(limit)
                .get()
                .addOnCompleteListener(task -> {
                    EventListModel eventList = new EventListModel();
                    // One task per event, so the callback can wait until every place lookup has
                    // finished.
                    List<Task<Void>> placeTasks = new ArrayList<>();
                    if (task.isSuccessful()) {
                        // Events are appended in the order the query returns them, so eventList
                        // keeps the dateStart order.
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            EventModel event = toEvent(document);
                            eventList.add(event);
                            // loadPlace fills in the same event object that is already in the
                            // list, so the list shows the place once the task finishes.
                            placeTasks.add(loadPlace(event));
                        }
                    } else {
                        // On failure placeTasks stays empty, and whenAllComplete of an empty list
                        // completes at once, so the callback still receives the empty list.
                        Log.w(TAG, "getEventList failed", task.getException());
                    }
                    // The list is handed over once every place has been read or has failed.
                    Tasks.whenAllComplete(placeTasks).addOnCompleteListener(done -> callback.onReceived(eventList));
                });
    }

    /**
     * One event with its place, or null when the document is missing or the read fails.
     */
    public static void getEvent(String id, OnReceived<EventModel> callback) {
        FirebaseFirestore.getInstance().collection(COLLECTION_EVENTS).document(id).get()
                .addOnCompleteListener(task -> {
                    // getResult is read only after isSuccessful, because reading the result of a
                    // failed task throws. For a document that does not exist, getException is null
                    // and the log line has no stack trace.
                    if (!task.isSuccessful() || !task.getResult().exists()) {
                        Log.w(TAG, "getEvent " + id + " not found", task.getException());
                        callback.onReceived(null);
                        return;
                    }
                    EventModel event = toEvent(task.getResult());
                    // The callback fires whether or not the place lookup succeeded. If it failed,
                    // the event comes back with placeModel still null.
                    loadPlace(event).addOnCompleteListener(done -> callback.onReceived(event));
                });
    }

    /**
     * The newest news first. A failed read gives an empty list.
     */
    public static void getNewsList(int limit, OnReceived<List<NewsModel>> callback) {
        // Sorted by descending dateStart, so a limit of 10 gives the ten latest entries.
        FirebaseFirestore.getInstance().collection(COLLECTION_NEWS)
                .orderBy(FIELD_DATE_START, Query.Direction.DESCENDING)
                .limit(limit)
                .get()
                .addOnCompleteListener(task -> {
                    List<NewsModel> newsList = new ArrayList<>();
                    if (task.isSuccessful()) {
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            // toObject maps fields by name. The document id is not a field, so it
                            // is copied in from getId.
                            NewsModel news = document.toObject(NewsModel.class);
                            news.setId(document.getId());
                            newsList.add(news);
                        }
                    } else {
                        Log.w(TAG, "getNewsList failed", task.getException());
                    }
                    // Called exactly once, with an empty list when the read failed.
                    callback.onReceived(newsList);
                });
    }

    /**
     * One news entry, or null when the document is missing or the read fails.
     */
    public static void getNewsEntry(String id, OnReceived<NewsModel> callback) {
        FirebaseFirestore.getInstance().collection(COLLECTION_NEWS).document(id).get()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful() || !task.getResult().exists()) {
                        Log.w(TAG, "getNewsEntry " + id + " not found", task.getException());
                        callback.onReceived(null);
                        return;
                    }
                    // The id comes from the argument, which is the document id that was requested.
                    NewsModel news = task.getResult().toObject(NewsModel.class);
                    news.setId(id);
                    callback.onReceived(news);
                });
    }

    /**
     * Used by both the list read and the single read, so events from either path carry their
     * document id.
     */
    private static EventModel toEvent(DocumentSnapshot document) {
        EventModel event = document.toObject(EventModel.class);
        event.setId(document.getId());
        return event;
    }

    /**
     * Reads the event's placeRef into placeModel, then the place's cityRef into its city. An
     * event without a place completes at once.
     */
    private static Task<Void> loadPlace(EventModel event) {
        // Tasks.forResult gives an already finished task, so callers treat an event without a
        // place the same as one whose place has loaded.
        if (event.placeRef == null)
            return Tasks.forResult(null);

        // continueWithTask chains the city read onto the place read, so the returned task finishes
        // only after both. If the place read fails, getResult throws and the returned task fails.
        // Listeners still fire, with placeModel left null.
        return event.placeRef.get().continueWithTask(placeTask -> {
            DocumentSnapshot placeDocument = placeTask.getResult();
            if (!placeDocument.exists())
                return Tasks.forResult(null);

            EventPlaceModel place = placeDocument.toObject(EventPlaceModel.class);
            place.setId(placeDocument.getId());
            // placeModel is set before the city is read, so an event keeps its place even when the
            // city is missing or cannot be read.
            event.placeModel = place;
            if (place.cityRef == null)
                return Tasks.forResult(null);

            // continueWith is enough here because no further task follows. The lambda returns null
            // to satisfy Task<Void>.
            return place.cityRef.get().continueWith(cityTask -> {
                DocumentSnapshot cityDocument = cityTask.getResult();
                if (cityDocument.exists()) {
                    place.city = cityDocument.toObject(CityFBModel.class);
                    place.city.setId(cityDocument.getId());
                }
                return null;
            });
        });
    }
}
