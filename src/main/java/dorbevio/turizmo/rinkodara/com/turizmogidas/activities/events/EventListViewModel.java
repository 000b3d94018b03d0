/*
 * Loads up to EVENT_LIST_LIMIT events through FirestoreHandler, groups them by adding each one to
 * an EventGroupListModel, and publishes the result through LiveData.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.events;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.EventGroupListModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.EventModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.FirestoreHandler;

/**
 * Holds the events grouped by the day they start. They are loaded once, on the first request, and
 * kept across configuration changes of the activity.
 */
public class EventListViewModel extends ViewModel {
    private static final String TAG = EventListViewModel.class.getSimpleName();

    private static final int EVENT_LIST_LIMIT = 100;

    private MutableLiveData<EventGroupListModel> eventGroups;

    public LiveData<EventGroupListModel> getEventGroups() {
        // The first call creates the LiveData and starts the only query; later calls, such as
        // after a rotation, get the same instance and trigger no new load.
        if (eventGroups == null) {
            eventGroups = new MutableLiveData<>();
            loadEvents();
        }
        return eventGroups;
    }

    private void loadEvents() {
        FirestoreHandler.getEventList(EVENT_LIST_LIMIT, eventList -> {
            Log.d(TAG, "loadEvents.onReceived() size: " + eventList.getList().size());
            EventGroupListModel groups = new EventGroupListModel();
            for (EventModel event : eventList.getList()) {
                groups.add(event);
            }
            // LiveData allows setValue only on the main thread, so this relies on the handler
            // delivering its callback there.
            eventGroups.setValue(groups);
        });
    }
}
