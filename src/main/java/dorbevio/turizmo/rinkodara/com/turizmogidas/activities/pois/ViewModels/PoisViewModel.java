/*
 * Keeps the POI screen state and hands it to views through LiveData. A cached base list is run
 * through the filter. The filter's change listener reposts both the filtered POI list and the
 * available category IDs, and setLocation passes the new location to every base POI and then
 * reposts the list. The filtered list LiveData exists only after getFilteredPoiList is first
 * called, so list updates before then are skipped and that first call computes the current result.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.location.Location;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoisnewFilter;

import java.util.ArrayList;

public class PoisViewModel extends ViewModel {
    private static final String TAG = PoisViewModel.class.getSimpleName();
    private ArrayList<PoiModel2> basePoiList = null;
    private MutableLiveData<ArrayList<PoiModel2>> filteredPois = null;
    private MutableLiveData<String> filterType;
    private PoisnewFilter filter;
    private MutableLiveData<PoiModel2> activePoi;
    private boolean isDetailOnlyWindow = false;
    private MutableLiveData<ArrayList<Integer>> filteredCats = null;

    public PoisViewModel() {
        filteredPois = null;
        filteredCats = null;
        activePoi = new MutableLiveData<>();
        filterType = new MutableLiveData<>();
        // Runs on each change the filter reports: the list is reposted first, then the category
        // IDs are set.
        filter = new PoisnewFilter(changedFilter -> {
            Log.d(TAG, "filter updated()");
            updateFilteredList();
            updateFilteredCats();
        });
    }

    public MutableLiveData<ArrayList<PoiModel2>> getFilteredPoiList() {
        // Lazy creation: the first call builds the list from the current filter, but because
        // postValue delivers later, getValue may still be null right after this call.
        if (filteredPois == null) {
            filteredPois = new MutableLiveData<>();
            updateFilteredList();
        }
        return filteredPois;
    }

    public MutableLiveData<ArrayList<Integer>> getFilteredCatList() {
        if (filteredCats == null) {
            filteredCats = new MutableLiveData<>();
            updateFilteredCats();
        }
        return filteredCats;
    }

    public MutableLiveData<PoiModel2> getActivePoi() {
        return activePoi;
    }

    public MutableLiveData<String> getType() {
        return filterType;
    }

    public PoiModel2 getFilteredPoiAt(int pos) {
        // Guard if no returned list
        if (getFilteredPoiList().getValue() == null) return null;

        return getFilteredPoiList().getValue().get(pos);
    }

    private ArrayList<PoiModel2> getBasePoiList(){
        // Loaded once from PoiModel2.getPoiList() and reused; later calls never reload it.
        if (basePoiList == null) basePoiList = PoiModel2.getPoiList();
        return basePoiList;
    }

    public PoisnewFilter getFilter() {
        return filter;
    }

    public void setLocation(Location fromLocation) {
        Log.d(TAG, "updateDistances()");
        // Each base POI gets the new location, not only the filtered ones; the call's return value
        // is ignored before the list is rebuilt.
        for (PoiModel2 model : getBasePoiList()) {
            model.getDistanceToUser(fromLocation);
        }
        updateFilteredList();
    }

    private void updateFilteredList() {
        Log.d(TAG, "updateFilteredList()");
        // Only post the list if it is already observed
        if (filteredPois != null) {
            filteredPois.postValue(filter.filterList(getBasePoiList()));
        }
        filterType.setValue(filter.getFilterType());
    }

    private void updateFilteredCats() {
        // Unlike the list, the category LiveData is created here if missing, so every filter
        // change stores the categories.
        if (filteredCats == null) filteredCats = new MutableLiveData<>();
        final ArrayList<Integer> availableCats = getFilter().getAvailableCats();
        filteredCats.setValue(availableCats);
    }

    public void setActivePoi(Integer poiId) {
        Log.d(TAG, "setActivePoi(): " + poiId);
        if (poiId == 0) {
            // If 0 send nothing
            activePoi.postValue(null);
        } else {
            // Get POI by this ID
            activePoi.postValue(new PoiModel2(poiId));
        }
    }

    public void setIsDetailOnlyWindow(boolean isDetailOnlyWindow) {
        this.isDetailOnlyWindow = isDetailOnlyWindow;
    }
}
